/*
 * Checks whether Shizuku is available and permitted, and reports one outcome per init call through
 * PermissionCallback. If permission must be asked for, it requests it from Shizuku and reports
 * later through a listener. Only one listener is kept at a time, and it stays registered until
 * unregisterListener runs or the next request replaces it.
 */
package com.mitero.priority;

import android.content.Context;
import android.content.pm.PackageManager;

import rikka.shizuku.Shizuku;

public class ShizukuHelper {

    private static int REQUEST_CODE = 1234;
    private static Shizuku.OnRequestPermissionResultListener listener;

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
        void onUnsupported();
        void onNotRunning();
    }

    /**
     * Checks run in order: service reachable, then API version, then permission. When Shizuku says
     * a rationale should be shown, the result is reported as denied without asking again.
     */
    public static void init(Context context, PermissionCallback callback) {
        if (!Shizuku.pingBinder()) {
            callback.onNotRunning();
            return;
        }

        if (Shizuku.isPreV11()) {
            callback.onUnsupported();
            return;
        }

        if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else if (Shizuku.shouldShowRequestPermissionRationale()) {
            callback.onDenied();
        } else {
            registerListener(callback);
            Shizuku.requestPermission(REQUEST_CODE);
        }
    }

    private static void registerListener(PermissionCallback callback) {
        unregisterListener();
        listener = new ShizukuPermissionListener(callback);
        Shizuku.addRequestPermissionResultListener(listener);
    }

    public static void unregisterListener() {
        if (listener != null) {
            Shizuku.removeRequestPermissionResultListener(listener);
            listener = null;
        }
    }

    private static class ShizukuPermissionListener implements Shizuku.OnRequestPermissionResultListener {

        private final PermissionCallback callback;

        ShizukuPermissionListener(PermissionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onRequestPermissionResult(int requestCode, int grantResult) {
            // Results carrying any other request code are ignored, so requests made elsewhere do
            // not reach this callback.
            if (requestCode == REQUEST_CODE) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            }
        }
    }
}
