package com.mitero.priority;

import android.app.Activity;
import android.widget.Toast;

/**
 * Checks Shizuku access at start-up and tells the user each outcome in a toast.
 */
public class AksesPermisien implements ShizukuHelper.PermissionCallback {

    private final Activity activity;

    AksesPermisien(Activity activity) {
        this.activity = activity;
    }

    public static void setup(Activity activity) {
        ShizukuHelper.init(activity, new AksesPermisien(activity));
    }

    @Override
    public void onGranted() {
        showToast("Izin Shizuku diberikan");
    }

    @Override
    public void onDenied() {
        showToast("Izin Shizuku ditolak");
    }

    @Override
    public void onUnsupported() {
        showToast("Versi Shizuku tidak didukung");
    }

    @Override
    public void onNotRunning() {
        showToast("Shizuku tidak berjalan");
    }

    /**
     * Shizuku answers a new request on the main thread, so every outcome can toast directly.
     */
    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
