/*
 * Walks the user once through four system settings screens (notifications, usage access, overlay
 * and write settings), opening each one whose permission is missing. Two guards stop repeats: a
 * static flag blocks reruns in the same process, and a saved preference blocks them across
 * restarts. resetSetupFlag clears both. The preference is marked done after the checks whether or
 * not the screens opened or anything was granted.
 */
package com.mitero.priority;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public class Permission {

    private static final String TAG = "Permission";
    private static final String PREF_NAME = "app_permissions";
    private static final String PREF_FIRST_SETUP_DONE = "first_time_permission_checked";
    /**
     * Static, so it lasts only as long as the process; the PREF_FIRST_SETUP_DONE preference is
     * what survives restarts.
     */
    private static boolean isSetupCalled = false; 

    public static void setup(Context context) {
        if (isSetupCalled) return;
        // Set before any check, so a second call in the same process returns early even if this
        // call throws partway.
        isSetupCalled = true;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(PREF_FIRST_SETUP_DONE, false)) {
            // Sudah pernah cek, jangan jalankan lagi
            return;
        }

        // The editor is committed only at the end, after all four screens have been requested.
        SharedPreferences.Editor editor = prefs.edit();

        // 1. Cek Notification
        if (!isNotificationEnabled(context)) {
            try {
                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    .putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Gagal membuka pengaturan notifikasi", e);
            }
        }

        // 2. Cek Usage Access
        if (!hasUsageAccessPermission(context)) {
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Gagal membuka Usage Access", e);
            }
        }

        // 3. Cek Overlay
        if (!Settings.canDrawOverlays(context)) {
            try {
                Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                overlayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(overlayIntent);
            } catch (Exception e) {
                Log.e(TAG, "Gagal membuka pengaturan overlay", e);
            }
        }

        // 4. Cek Write Settings
        if (!Settings.System.canWrite(context)) {
            try {
                Intent writeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                writeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(writeIntent);
            } catch (Exception e) {
                Log.e(TAG, "Gagal membuka pengaturan write settings", e);
            }
        }

        // Tandai bahwa pengecekan pertama kali sudah dilakukan
        editor.putBoolean(PREF_FIRST_SETUP_DONE, true);
        // Saved even when a launch threw, so a failed screen is not tried again unless
        // resetSetupFlag is called.
        editor.apply();
    }

    private static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager counts as disabled, which opens the settings screen.
        return manager != null && manager.areNotificationsEnabled();
    }

    private static boolean hasUsageAccessPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as access. MODE_DEFAULT, which is used here when AppOpsManager
        // is missing, is treated as no access.
        int mode = appOps != null
                ? appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName())
                : AppOpsManager.MODE_DEFAULT;
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    // Reset status cek pertama kali
    public static void resetSetupFlag(Context context) {
        // Clears the in-process guard as well, so setup can run its checks again without a
        // restart.
        isSetupCalled = false;
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_FIRST_SETUP_DONE, false)
                .apply();
    }
}
