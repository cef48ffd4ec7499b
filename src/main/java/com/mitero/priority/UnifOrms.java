/*
 * Wires a refresh-rate spinner to device display settings. setup fills the spinner from a
 * string-array resource, restores the last choice from SharedPreferences and attaches a listener.
 * The listener skips the first selection callback, saves each later choice, maps it to a rate and
 * mode pair, and starts a thread that runs settings commands, through Shizuku when permitted and
 * otherwise through su, then posts a toast back to the UI thread. Command output and failures are
 * appended to a log file, and an exception caught in applyRefreshRate posts a blocking dialog that
 * finishes the activity.
 */
package com.mitero.priority;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import rikka.shizuku.Shizuku;

/**
 * Utilitas untuk mengelola pengaturan refresh rate.
 */
public class UnifOrms {
    
    /**
     * Shares the one-element isInitialSelection array with setup, so the flag can be flipped from
     * inside the listener.
     */
    private static class RefreshRateSelectionListener implements AdapterView.OnItemSelectedListener {
        private final boolean[] isInitialSelection;
        private final SharedPreferences prefs;
        private final Activity activity;
        
        RefreshRateSelectionListener(boolean[] isInitialSelection, SharedPreferences prefs, Activity activity) {
            this.isInitialSelection = isInitialSelection;
            this.prefs = prefs;
            this.activity = activity;
        }
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner reports a selection once after the listener is attached, including when
            // setup restored a saved position. Skipping that first callback keeps the rate from
            // being reapplied just by opening the screen.
            if (isInitialSelection[0]) {
                isInitialSelection[0] = false; // onItemSelected terpanggil saat inisialisasi pertama
                return;
            }
            
            String selected = parent.getItemAtPosition(position).toString();
            // Tulis SharedPreferences secara asinkron
            prefs.edit().putString("refresh_rate", selected).apply();
            
            final String rate;
            final String mode;
            
            // Substrings are tested in order: 60, then 90, then 120. For example, "90 Hz" fails
            // the first test and yields rate 90 with mode 2, while "120 Hz" contains neither "60"
            // nor "90" and yields rate 120 with mode 3.
            if (selected.contains("60")) {
                rate = "60";
                mode = "1";
            } else if (selected.contains("90")) {
                rate = "90";
                mode = "2";
            } else if (selected.contains("120")) {
                rate = "120";
                mode = "3";
            } else {
                rate = "";
                mode = "";
            }
            
            // Jalankan perintah di thread latar belakang
            if (!rate.equals("")) {
                // The shell commands block while their output is read, so they run off the UI
                // thread. A new thread is created for each change.
                new Thread(new ApplyRefreshRateTask(activity, rate, mode)).start();
            }
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
        
        class ApplyRefreshRateTask implements Runnable {
            private final Activity activity;
            private final String rate;
            private final String mode;
            
            ApplyRefreshRateTask(Activity activity, String rate, String mode) {
                this.activity = activity;
                this.rate = rate;
                this.mode = mode;
            }
            
            @Override
            public void run() {
                // applyRefreshRate catches its own exceptions, so the toast is posted after it
                // returns whether or not the commands took effect. Failures show only in the log
                // or the error dialog.
                applyRefreshRate(activity, rate, mode);
                // Tampilkan Toast di UI thread
                activity.runOnUiThread(new ShowRateToastTask(activity, rate));
            }
            
            class ShowRateToastTask implements Runnable {
                private final Activity activity;
                private final String rate;
                
                ShowRateToastTask(Activity activity, String rate) {
                    this.activity = activity;
                    this.rate = rate;
                }
                
                @Override
                public void run() {
                    Toast.makeText(activity, "Refresh rate diatur ke " + rate + "Hz", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Menyiapkan pemilih kecepatan refresh.
     * @param activity Aktivitas di mana pemilih akan disiapkan.
     */
    public static void setup(Activity activity) {
        Spinner spinner = activity.findViewById(R.id.refresh_rate_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                activity,
                R.array.refresh_rate_options,
                android.R.layout.simple_spinner_item
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        SharedPreferences prefs = activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        String savedRate = prefs.getString("refresh_rate", null);
        // Gunakan boolean[] untuk mengelola state yang dapat diubah di dalam listener
        boolean[] isInitialSelection = {true};
        
        if (savedRate != null) {
            // getPosition matches the stored label against the adapter items. If the resource no
            // longer lists it, the result is -1 and the spinner stays on its first item.
            int position = adapter.getPosition(savedRate);
            if (position >= 0) {
                // Runs before the listener is set; the selection event this leads to is the one
                // the isInitialSelection flag absorbs.
                spinner.setSelection(position);
            }
        }
        
        spinner.setOnItemSelectedListener(new RefreshRateSelectionListener(isInitialSelection, prefs, activity));
    }
    
    private static void applyRefreshRate(Activity activity, String rate, String mode) {
        try {
            // Each command runs as its own process and probes for access again. The same rate is
            // written to several system and secure keys, and refresh_rate_mode receives the 1, 2
            // or 3 chosen by the listener.
            runShellCommand(activity, "settings put system peak_refresh_rate " + rate);
            runShellCommand(activity, "settings put system user_refresh_rate " + rate);
            runShellCommand(activity, "settings put system min_refresh_rate " + rate);
            runShellCommand(activity, "settings put secure miui_refresh_rate " + rate);
            runShellCommand(activity, "settings put secure user_refresh_rate " + rate);
            runShellCommand(activity, "settings put secure refresh_rate_mode " + mode);
            runShellCommand(activity, "sync");
        } catch (Exception e) {
            logToFile(activity, "Gagal menerapkan refresh rate: " + e.getMessage());
            showDialogAndExit(activity, "Error", "Gagal menerapkan refresh rate.");
        }
    }
    
    private static void runShellCommand(Activity activity, String command) {
        BufferedReader reader = null;
        Process process = null;
        try {
            // Shizuku is tried first; su is probed only when the Shizuku permission isn't granted.
            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                process = Shizuku.newProcess(new String[]{"sh", "-c", command}, null, null);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            } else if (hasRootAccess()) {
                process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            } else {
                // With neither route, the command is skipped and only this log line records it; no
                // exception reaches applyRefreshRate.
                logToFile(activity, "Tidak ada akses Shizuku atau root");
                return;
            }
            
            // Baca output perintah untuk logging
            StringBuilder output = new StringBuilder();
            String line;
            // Reads standard output until the process closes it, which blocks the worker thread
            // until the command ends. Standard error is not read.
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            logToFile(activity, "Command output: " + output.toString());
            
        } catch (Exception e) {
            logToFile(activity, "Perintah gagal: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {}
            }
            // Cleanup runs for all three outcomes. process stays null on the early return, so only
            // a process that was started gets destroyed.
            if (process != null) process.destroy();
        }
    }
    
    private static boolean hasRootAccess() {
        Process process = null;
        try {
            // Probes by starting su and sending exit on its standard input; an exit status of 0 is
            // taken as root. A missing su binary throws, which counts as no root.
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
    
    private static void showDialogAndExit(Activity activity, String title, String message) {
        // The AlertDialog has to be built on the UI thread, while this is called from the worker
        // thread, so the work is posted there.
        activity.runOnUiThread(new ErrorDialogTask(activity, title, message));
    }
    
    static class ErrorDialogTask implements Runnable {
        private final Activity activity;
        private final String title;
        private final String message;
        
        ErrorDialogTask(Activity activity, String title, String message) {
            this.activity = activity;
            this.title = title;
            this.message = message;
        }
        
        @Override
        public void run() {
            // The dialog is not cancelable, so the back key and outside taps don't close it. The
            // only way out is the button, which finishes the activity.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Tutup", new DialogDismissListener(activity))
                    .show();
        }
        
        class DialogDismissListener implements DialogInterface.OnClickListener {
            private final Activity activity;
            
            DialogDismissListener(Activity activity) {
                this.activity = activity;
            }
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }
    }
    
    private static void logToFile(Activity activity, String message) {
        try {
            // Appends to error.log in the app-specific external directory. If getExternalFilesDir
            // returns null, File treats the null parent as absent and the path becomes relative. A
            // null activity falls back to a fixed shared-storage path.
            File logFile = activity != null
                    ? new File(activity.getExternalFilesDir(null), "error.log")
                    : new File("/sdcard/error.log");
            FileWriter fw = new FileWriter(logFile, true);
            // Each entry is one line: a millisecond count from currentTimeMillis, " : ", then the
            // message, e.g. "<millis> : Tidak ada akses Shizuku atau root".
            fw.write(System.currentTimeMillis() + " : " + message + "\n");
            fw.close();
        } catch (IOException ignored) {}
    }
}
