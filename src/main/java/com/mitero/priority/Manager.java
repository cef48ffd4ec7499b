/*
 * Switches three device modes by queueing shell commands that run through Shizuku or root, then
 * saves each mode's state in shared preferences and reports it with a toast and a notification.
 * Each public toggle passes its command strings to runShellAsync, which queues a ShellCommandTask
 * on the single executor thread. runShell then uses Shizuku if its permission is granted, else su,
 * and reads the output until the process ends. The preference write, toast and notification happen
 * on the caller's thread right after queueing, so they report the new state before the commands
 * have finished or even started. setup replays the saved modes by re-running each enabled toggle.
 */
package com.mitero.priority;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rikka.shizuku.Shizuku;

public class Manager {

    private static final String PREF_NAME = "mode_prefs";
    /**
     * Each flag defaults to false when absent, so a fresh install reads every mode as off.
     */
    private static final String KEY_DAILY_MODE = "is_daily_mode_enabled";
    private static final String KEY_LOGGER_MODE = "is_logger_mode_enabled";
    private static final String KEY_IONICE = "is_ionice_mode_enabled";
    /**
     * One thread: commands run one at a time in the order they are submitted, so a toggle's
     * commands finish before those of the toggle that undoes it start.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    
     /**
      * Turns daily mode on. The flag is saved as true whether or not the queued commands later
      * find Shizuku or root access and run.
      */
     public static void execute(Context context) {
        applyDailyMode(context);
        savePref(context, KEY_DAILY_MODE, true);
        showToast(context, "Mode daily diaktifkan");
        createNotification(context, "Daily mode enabled");
    }

    /**
     * Queues five separate tasks that run in this order on the executor thread. The last task
     * joins several commands with semicolons, so each one runs even if an earlier one fails, and
     * several are silenced with > /dev/null 2>&1.
     */
    private static void applyDailyMode(Context context) {
        runShellAsync(context, "cmd power set-adaptive-power-saver-enabled true");
        runShellAsync(context, "cmd activity idle-maintenance > /dev/null 2>&1");
        runShellAsync(context, "cmd deviceidle sys-whitelist -com.google.android.gms");
        runShellAsync(context, "cmd deviceidle whitelist -com.google.android.gms");
        runShellAsync(context,"cmd activity set-stop-user-on-switch false; " +
        "cmd deviceidle enable deep > /dev/null 2>&1; " +
        "cmd deviceidle enabled deep > /dev/null 2>&1; " +
        "cmd deviceidle force-idle deep > /dev/null 2>&1; " +
        "cmd deviceidle force-inactive > /dev/null 2>&1; " +
        "am kill-all; sync");
    }
    
     /**
      * Reverses execute by queueing the performance commands and saving the daily flag as false.
      */
     public static void disable(Context context) {
        applyPerformanceMode(context);
        savePref(context, KEY_DAILY_MODE, false);
        showToast(context, "Mode daily dimatikan");
        createNotification(context, "Daily mode disabled");
    }

    /**
     * Mirrors applyDailyMode step for step, with the same queue order, true and false swapped and
     * the +/- package prefixes flipped. The final chained command lists different deviceidle and
     * sm steps.
     */
    private static void applyPerformanceMode(Context context) {
        runShellAsync(context, "cmd power set-adaptive-power-saver-enabled false");
        runShellAsync(context, "cmd activity idle-maintenance > /dev/null 2>&1");
        runShellAsync(context, "cmd deviceidle sys-whitelist +com.google.android.gms");
        runShellAsync(context, "cmd deviceidle whitelist +com.google.android.gms");
        runShellAsync(context,"cmd activity set-stop-user-on-switch true; " +
        "cmd deviceidle unforce > /dev/null 2>&1; " +
        "cmd deviceidle disable all > /dev/null 2>&1; " +
        "cmd deviceidle except-idle-whitelist reset > /dev/null 2>&1; " +
        "sm idle-maint abort > /dev/null 2>&1; " +
        "am kill-all; sync");
    }
    
     public static boolean isDailyModeEnabled(Context context) {
        return getPref(context).getBoolean(KEY_DAILY_MODE, false);
    }
    
     /**
      * Sends the whole sequence as one shell string, so its for loops run inside one sh or su
      * process and the $(...) lists are built only when that shell runs. Loop bodies are separated
      * by semicolons, so one failing package or window does not stop the rest.
      */
     public static void killLogcat(Context context) {
        runShellAsync(context, "for a in logcat_read_timeout_millis dumpsys_read_timeout_millis logcat_proc_timeout_millis "
                    + "dumpsys_proc_timeout_millis max_logcat_lines_low_mem max_logcat_lines; do "
                    + "device_config put telephony $a 0; done; "
                + "for pkg in $(pm list packages -3 | sed 's/package://'); do "
                    + "cmd activity profile stop --user 0 \"$pkg\" --streaming; done; "
                + "for win in $(dumpsys window | grep WM_DEBUG | grep -E 'Proto|Logcat' | cut -d ':' -f2); do "
                    + "cmd window logging disable \"$win\"; "
                    + "cmd window logging disable-text \"$win\"; "
                    + "cmd window logging stop; done; "
                + "dumpsys media.metrics --clear; "
                + "dumpsys procstats --stop-testing; "
                + "dumpsys procstats --clear; "
                + "sm idle-maint run;"
                + "pkill -f logcat; logcat -c;");
        // Here true means logging has been turned off, so the flag reads as "logger killed" rather
        // than "logger on"; setup relies on this meaning to re-run killLogcat.
        savePref(context, KEY_LOGGER_MODE, true);
        showToast(context, "Logger dimatikan");
        createNotification(context, "Logger disabled");
    }
    
     /**
      * Uses the same three loops as killLogcat, but deletes the config keys instead of writing 0
      * and starts profiling instead of stopping it. It then clears the flag so setup no longer
      * replays the kill.
      */
     public static void restoreLogcat(Context context) {
        runShellAsync(context, "for a in logcat_read_timeout_millis dumpsys_read_timeout_millis logcat_proc_timeout_millis "
                    + "dumpsys_proc_timeout_millis max_logcat_lines_low_mem max_logcat_lines; do "
                    + "device_config delete telephony $a; done; "
                + "for pkg in $(pm list packages -3 | sed 's/package://'); do "
                    + "cmd activity profile start --user 0 \"$pkg\" --streaming; done; "
                + "for win in $(dumpsys window | grep WM_DEBUG | grep -E 'Proto|Logcat' | cut -d ':' -f2); do "
                    + "cmd window logging enable \"$win\"; "
                    + "cmd window logging enable-text \"$win\"; done; "
                + "sm idle-maint abort; "
                + "logcat -c;");
        savePref(context, KEY_LOGGER_MODE, false);
        showToast(context, "Logger diaktifkan kembali");
        createNotification(context, "Logger enabled");
    }

     public static boolean isLoggerModeEnabled(Context context) {
        return getPref(context).getBoolean(KEY_LOGGER_MODE, false);
    }
    
     /**
      * Writes four device_config values in one shell string. ioniceDisable writes the same keys
      * with false, so the two methods must list the same keys to stay paired.
      */
     public static void ionice(Context context) {
        runShellAsync(context, "cmd device_config put runtime_native_boot iorap_perfetto_enable true; "
        +"cmd device_config put runtime_native use_app_image_startup_cache true; "
            + "cmd device_config put runtime_native_boot enable_uffd_gc_2 true; "
            + "cmd device_config put runtime_native_boot iorap_readahead_enable true");
        savePref(context, KEY_IONICE, true);
        showToast(context, "Brecer I/O aktif");
        createNotification(context, "Brecer I/O enable");
    }
    
     public static void ioniceDisable(Context context) {
        runShellAsync(context, "cmd device_config put runtime_native_boot iorap_perfetto_enable false; "
        +"cmd device_config put runtime_native use_app_image_startup_cache false; "
            + "cmd device_config put runtime_native_boot enable_uffd_gc_2 false; "
            + "cmd device_config put runtime_native_boot iorap_readahead_enable false");
        savePref(context, KEY_IONICE, false);
        showToast(context, "Brecer I/O dinonaktifkan");
        createNotification(context, "infoIonice disable");
    }

     public static boolean isIoniceEnabled(Context context) {
        return getPref(context).getBoolean(KEY_IONICE, false);
    }
    
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Runs one command to completion on the executor thread. Shizuku is tried first, and su is
     * used only when Shizuku permission is missing and hasRootAccess succeeds. With neither, a
     * toast is the only report and the command is dropped. Any exception is printed and swallowed,
     * so callers never learn whether a command ran.
     */
    private static void runShell(Context context, String command) {
        BufferedReader reader = null;
        Process process = null;
        try {
            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                process = Shizuku.newProcess(new String[] { "sh", "-c", command }, null, null);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            } else if (hasRootAccess()) {
                process = Runtime.getRuntime().exec(new String[] { "su", "-c", command });
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            } else {
                showToast(context, "Tidak ada akses Shizuku atau root");
                return;
            }

            // Reads and discards stdout until end of stream, so the process cannot stall on a full
            // output pipe before waitFor returns.
            while (reader.readLine() != null) {}
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (Exception e) {}
            }
            // destroy is in finally so that a process still running after an exception is ended
            // too.
            if (process != null) process.destroy();
        }
    }

    /**
     * Returns at once. The task holds the given Context until the executor reaches it.
     */
    private static void runShellAsync(Context context, String command) {
        executor.execute(new ShellCommandTask(context, command));
    }

    /**
     * Probes for root by starting su, sending it exit and treating exit code 0 as granted; any
     * failure to start or write counts as no root. It runs for every command while Shizuku is not
     * granted, so each such command starts two su processes.
     */
    private static boolean hasRootAccess() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            process.getOutputStream().write("exit\n".getBytes());
            process.getOutputStream().flush();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * apply writes to disk in the background, but later getPref reads in the same process see the
     * new value at once.
     */
    private static void savePref(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Posts to the main looper because runShell calls this from the executor thread, where a Toast
     * cannot be shown directly.
     */
    private static void showToast(Context context, String msg) {
        new Handler(Looper.getMainLooper()).post(new ToastTask(context, msg));
    }

    /**
     * Creates the low-importance channel only when it does not exist yet. Every message is then
     * posted under the fixed id 1001, so each one replaces the previous notification instead of
     * stacking.
     */
    private static void createNotification(Context context, String message) {
        String channelId = "mode_channel_id";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, "Mode Notification", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Mitero Priority")
            .setContentText(message)
            .setAutoCancel(true);

        manager.notify(1001, builder.build());
    }

    /**
     * Carries the captured Context and command so the executor can call runShell later.
     */
    private static class ShellCommandTask implements Runnable {
        private final Context context;
        private final String command;

        ShellCommandTask(Context context, String command) {
            this.context = context;
            this.command = command;
        }

        @Override
        public void run() {
            Manager.runShell(context, command);
        }
    }

    private static class ToastTask implements Runnable {
        private final Context context;
        private final String message;

        ToastTask(Context context, String message) {
            this.context = context;
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
    
	/**
	 * Does nothing unless isActivated is true. Each enabled mode re-runs its full toggle, so its
	 * commands are queued again and its toast and notification are shown again; modes that are off
	 * get no commands. With all three on, the notifications replace each other and the I/O one is
	 * left showing.
	 */
	public static void setup(Context context, boolean isActivated) {
		if (!isActivated) return;
		if (isDailyModeEnabled(context)) execute(context);  
        if (isLoggerModeEnabled(context)) killLogcat(context); 
        if (isIoniceEnabled(context)) ionice(context); 
	}
}
