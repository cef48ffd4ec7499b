/*
 * Fills a renderer spinner from the power_mode_options array and restores the last choice saved
 * under "renderer_option" in the "app_settings" preferences. On each later user pick, it saves the
 * choice, maps it to a lower-case renderer name, and queues a task on one shared background
 * thread. That task runs a fixed sequence of setprop shell commands, through Shizuku when its
 * permission is granted and otherwise through su. Command output and failures are appended to
 * error.log. The result reaches the UI thread as a toast; a failure also raises a non-cancelable
 * dialog whose button finishes the activity.
 */
package com.mitero.priority;

import android.app.Activity;
import android.app.AlertDialog;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rikka.shizuku.Shizuku;

public class ForceCompat {

    /**
     * A single-thread executor shared by every call, so command batches from quick successive
     * selections run one after another in order, never concurrently. Being static, it outlives any
     * one activity instance.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void setup(Activity activity) {
        Spinner spinner = activity.findViewById(R.id.power_mode_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                activity,
                R.array.power_mode_options,
                android.R.layout.simple_spinner_item
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        SharedPreferences prefs = activity.getSharedPreferences("app_settings", Activity.MODE_PRIVATE);
        // Null until the user has picked something once; the spinner then stays at its default
        // first item.
        String savedRenderer = prefs.getString("renderer_option", null);

        // A one-element array so the listener can flip the flag. The spinner delivers an
        // onItemSelected callback when it first lays out its selection, and this flag swallows
        // that call so restoring the saved choice does not re-run the shell commands at launch.
        final boolean[] isSpinnerInitial = {true}; // Untuk menghindari toast pertama kali

        if (savedRenderer != null) {
            // getPosition compares the items with equals; a saved string no longer in the array
            // gives -1, and the selection is left alone.
            int position = adapter.getPosition(savedRenderer);
            if (position >= 0) {
                spinner.setSelection(position);
            }
        }

        spinner.setOnItemSelectedListener(new RendererSelectedListener(isSpinnerInitial, prefs, activity));
    }

    static class RendererSelectedListener implements AdapterView.OnItemSelectedListener {
        private final boolean[] isSpinnerInitial;
        private final SharedPreferences prefs;
        private final Activity activity;

        RendererSelectedListener(boolean[] isSpinnerInitial, SharedPreferences prefs, Activity activity) {
            this.isSpinnerInitial = isSpinnerInitial;
            this.prefs = prefs;
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first callback is skipped whatever position it reports. Renderer settings are
            // therefore applied only on a later pick by the user, not from the restored value.
            if (isSpinnerInitial[0]) {
                isSpinnerInitial[0] = false;
                return;
            }

            String selected = parent.getItemAtPosition(position).toString();
            // Saved before mapping, so even a choice that maps to no renderer name is remembered
            // and restored next time.
            prefs.edit().putString("renderer_option", selected).apply();

            // Matching ignores case; for example, "Vulkan" yields "vulkan". Any other option
            // leaves value empty, and the first command then ends in an empty argument.
            String value = "";
            if ("OpenGL".equalsIgnoreCase(selected)) {
                value = "opengl";
            } else if ("Vulkan".equalsIgnoreCase(selected)) {
                value = "vulkan";
            } else if ("SkiaGL".equalsIgnoreCase(selected)) {
                value = "skiagl";
            }

            // Runs off the UI thread because the shell processes are started and read
            // synchronously.
            executor.execute(new ApplyRendererTask(activity, value, selected));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        class ApplyRendererTask implements Runnable {
            private final Activity activity;
            private final String value;
            private final String selected;

            ApplyRendererTask(Activity activity, String value, String selected) {
                this.activity = activity;
                this.value = value;
                this.selected = selected;
            }

            @Override
            public void run() {
                boolean success = applyRenderer(activity, value);
                String message = success ? "Renderer diatur ke " + selected : "Gagal mengatur renderer.";

                // Toasts must be shown from the UI thread, so the message is posted there from the
                // executor thread.
                activity.runOnUiThread(new ShowToastTask(activity, message));
            }

            class ShowToastTask implements Runnable {
                private final Activity activity;
                private final String message;

                ShowToastTask(Activity activity, String message) {
                    this.activity = activity;
                    this.message = message;
                }

                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Runs six commands in order. The first one that throws stops the rest, but any earlier
     * commands have already taken effect. On failure it logs, posts the error dialog, and returns
     * false, so the caller also shows a failure toast alongside that dialog.
     */
    private static boolean applyRenderer(Activity activity, String renderer) {
        try {
            runShellCommand(activity, "setprop debug.hwui.renderer " + renderer);

            runShellCommand(activity, "setprop debug.hwui.use_partial_updates true");
            runShellCommand(activity, "setprop debug.hwui.render_dirty_regions true");
            runShellCommand(activity, "setprop debug.hwc.dynThreshold 2.50");
            runShellCommand(activity, "setprop debug.composition.type dyn");
            runShellCommand(activity, "sync");
            return true;
        } catch (Exception e) {
            logToFile(activity, "Gagal menerapkan renderer: " + e.getMessage());

            showDialogAndExit(activity, "Error", "Gagal menerapkan renderer.");
            return false;
        }
    }

    /**
     * Prefers Shizuku and falls back to su; with neither, it logs and throws a SecurityException
     * that applyRenderer catches. Only the process's standard output is read, to its end, and
     * appended to the log. The finally block destroys the process and closes the reader even when
     * reading throws.
     */
    private static void runShellCommand(Activity activity, String command) throws Exception {
        BufferedReader reader = null;
        Process process = null;
        try {
            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                // "sh -c" hands the whole string to the shell as one command line, so the setprop
                // name and value can be passed as a single string.
                process = Shizuku.newProcess(new String[]{"sh", "-c", command}, null, null);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            } else if (ForceCompat.hasRootAccess()) {
                process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            } else {
                logToFile(activity, "Tidak ada akses Shizuku atau root.");
                throw new SecurityException("Akses ditolak.");
            }

            StringBuilder output = new StringBuilder();
            String line;
            // Blocks the executor thread until the process closes its output.
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }

            logToFile(activity, "Output command: " + output);
        } finally {
            if (process != null) process.destroy();
            if (reader != null) reader.close();
        }
    }

    /**
     * Starts a bare su shell, tells it to exit, and treats exit status 0 as root being available.
     * Any exception, such as a missing su binary, yields false. waitFor blocks until su finishes,
     * including any time it spends waiting for the user to allow it.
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
     * Called from the executor thread, so the dialog is posted to the UI thread rather than built
     * here.
     */
    private static void showDialogAndExit(final Activity activity, final String title, final String message) {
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
            // Not cancelable, so the only way out is the button, which finishes the activity.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Tutup", new FinishActivityListener(activity))
                    .show();
        }
        class FinishActivityListener implements DialogInterface.OnClickListener {
            private final Activity activity;

            FinishActivityListener(Activity activity) {
                this.activity = activity;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }
    }

    /**
     * Appends one line per call in the form "<epoch millis> : <message>". IOExceptions are
     * swallowed so logging can never make the caller fail. A null activity falls back to a fixed
     * path on shared storage.
     */
    private static void logToFile(Activity activity, String message) {
        try {
            File logFile;
            if (activity != null) {
                File dir = activity.getExternalFilesDir(null);
                logFile = new File(dir, "error.log");
            } else {
                logFile = new File("/sdcard/error.log");
            }

            // The true argument opens the file in append mode, so earlier entries are kept across
            // calls and launches.
            FileWriter fw = new FileWriter(logFile, true);
            fw.write(System.currentTimeMillis() + " : " + message + "\n");
            fw.close();
        } catch (IOException ignored) {}
    }
}
