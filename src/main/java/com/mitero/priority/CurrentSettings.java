/*
 * Lets a user pick a tuning mode from a spinner, saves the choice, and applies it whenever a
 * package listed in the app's gamelist.txt is in the foreground. setup fills the spinner and
 * attaches ModeSelectionListener, which runs ModeExecutionTask on its own single-thread executor
 * for each selection. The task reads the game list, finds the foreground package through a Shizuku
 * shell pipeline, then calls one of the three mode methods or resetAllSettings. Each of these
 * builds shell command strings and hands them to runCommands, which starts each command on its own
 * thread through Shizuku or su. The static lastResetPkg is shared state across these threads, and
 * every step logs to error.log.
 */
package com.mitero.priority;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import rikka.shizuku.Shizuku;

public class CurrentSettings {
    /**
     * SharedPreferences file name that setup and ModeSelectionListener both use to store the
     * chosen mode.
     */
    static final String PREF_NAME = "mode_prefs";
    static String KEY_SELECTED_MODE = "selected_mode";
    /**
     * Package the current mode was last applied for. The four-character string "null" marks that
     * none is applied, and it is distinct from a null reference. ModeExecutionTask reads it and
     * updates it to avoid reapplying a mode for the same game.
     */
    public static String lastResetPkg = "null";
    /**
     * Matches one or more runs of letters, digits or underscores joined by single dots. For
     * example, "com.example.game" matches, while "com example" or a name ending in a dot does not.
     */
    private static final Pattern PACKAGE_NAME = Pattern.compile("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)*");

    /**
     * A null input returns false before the regex is used, so callers can pass getForegroundApp's
     * possibly-null result directly.
     */
    private static boolean isPackageName(String pkg) {
        return pkg != null && PACKAGE_NAME.matcher(pkg).matches();
    }

    /**
     * Only an Activity has a view tree to search, so any other Context, or a layout without the
     * spinner, leaves setup with nothing to do.
     */
    public static void setup(final Context context) {
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        Spinner spinner = activity.findViewById(R.id.Mode_settings);
        if (spinner == null) return;

        // The adapter makes position 0 a disabled header, so the real modes start at index 1.
        String[] items = context.getResources().getStringArray(R.array.mode_settings_list);
        ArrayAdapter<String> adapter = new ModeSpinnerAdapter(
            context,
            R.layout.spinner_centered_item,
            R.id.spinner_item_text,
            items
        );
        spinner.setAdapter(adapter);

        // Restores the saved mode by text rather than by index, so reordering the array resource
        // still selects the right entry. If no saved entry matches, the spinner keeps its default
        // position.
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String savedMode = prefs.getString(KEY_SELECTED_MODE, null);
        if (savedMode != null) {
            // Starts at 1 to skip the header. For example, a saved value equal to items[2] selects
            // position 2 and stops the loop.
            for (int i = 1; i < items.length; i++) {
                if (items[i].equals(savedMode)) {
                    spinner.setSelection(i);
                    break;
                }
            }
            spinner.setTag("initialized");
        }

        // The listener is attached after the restored selection is set, and it receives the same
        // prefs so later choices overwrite KEY_SELECTED_MODE.
        spinner.setOnItemSelectedListener(new ModeSelectionListener(prefs, activity, context));
    }

    // The first entry is a header and cannot be selected
    private static class ModeSpinnerAdapter extends ArrayAdapter<String> {
        ModeSpinnerAdapter(Context context,
                           int resource,
                           int textViewResourceId,
                           String[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public boolean isEnabled(int position) {
            // Position 0 is the header, so it is shown but cannot be picked from the dropdown.
            return position != 0;
        }
    }

    /**
     * Saves and announces each real selection, then does the foreground check and shell work off
     * the UI thread.
     */
    static class ModeSelectionListener implements AdapterView.OnItemSelectedListener {
        private final SharedPreferences prefs;
        private final Activity activity;
        private final Context context;

        ModeSelectionListener(SharedPreferences prefs,
                              Activity activity,
                              Context context) {
            this.prefs = prefs;
            this.activity = activity;
            this.context = context;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The header can still arrive here as the spinner's initial or default position, so it
            // is ignored instead of being stored as a mode.
            if (position == 0) return;

            String selected = (String) parent.getItemAtPosition(position);
            // apply() writes asynchronously, so the UI thread is not blocked. The value is the
            // visible item text, which setup later matches against the array.
            prefs.edit().putString(KEY_SELECTED_MODE, selected).apply();
            Toast.makeText(activity, "Current Choice: " + selected, Toast.LENGTH_SHORT).show();

            // A fresh executor is used per selection. The task shuts it down in its finally block,
            // so the thread ends after that single run.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new ModeExecutionTask(context, selected, executor));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        /**
         * Applies the selected mode once per foreground game and undoes it once the foreground is
         * no longer a listed game.
         */
        static class ModeExecutionTask implements Runnable {
            private final Context context;
            private final String selected;
            private final ExecutorService executor;

            ModeExecutionTask(Context context,
                              String selected,
                              ExecutorService executor) {
                this.context = context;
                this.selected = selected;
                this.executor = executor;
            }

            @Override
            public void run() {
                try {
                    // Both the list and the foreground package are read again on every selection,
                    // so edits to gamelist.txt take effect without restarting the app.
                    Set<String> gameSet = readGameList(context.getApplicationContext());
                    String currentPkg = getForegroundApp();

                    logToFile(context, "Selected: " + selected + ", Foreground: " + currentPkg);

                    // Trace starting from lastResetPkg "null": with "com.a.game" listed and in
                    // front and "Normal" selected, executeNormalMode runs and lastResetPkg becomes
                    // "com.a.game". Choosing another mode while that game stays in front changes
                    // nothing here. When a non-listed package is in front, the settings are reset
                    // and the marker returns to "null".
                    if (currentPkg != null && gameSet.contains(currentPkg)) {
                        // The marker is updated before the switch, so a selected value matching
                        // none of the three cases still counts as applied for this package.
                        if (!currentPkg.equals(lastResetPkg)) {
                            lastResetPkg = currentPkg;
                            switch (selected) {
                                case "Performance": executePerformanceMode(context); break;
                                case "Normal": executeNormalMode(context); break;
                                case "Power Save": executePowerSaveMode(context); break;
                            }
                        }
                    } else if (!"null".equals(lastResetPkg)) {
                        // This branch is also reached when getForegroundApp returns null, so a
                        // failed lookup after a game was handled triggers a reset.
                        resetAllSettings(context);
                        lastResetPkg = "null";
                    }
                } catch (Exception e) {
                    logToFile(context, "Error in mode execution: " + e.getMessage());
                } finally {
                    // Runs even after an exception, so the executor's thread does not stay alive
                    // waiting for more work.
                    executor.shutdown();
                }
            }
        }
    }

    /**
     * Returns one entry per line of gamelist.txt in the app's external files directory, trimmed of
     * surrounding whitespace. Duplicates collapse, and a blank line adds the empty string. A
     * missing or unreadable file gives an empty or partial set, so no package counts as a game.
     */
    public static Set<String> readGameList(Context context) {
        Set<String> gameSet = new HashSet<>();
        File file = new File(context.getExternalFilesDir(null), "gamelist.txt");

        if (!file.exists()) {
            logToFile(context, "Game list file not found.");
            return gameSet;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                gameSet.add(line.trim());
            }
            logToFile(context, "Game list loaded: " + gameSet.toString());
        } catch (IOException e) {
            logToFile(context, "Error reading gamelist.txt: " + e.getMessage());
        } finally {
            try {
                // Close errors are ignored so that the lines already read are still returned.
                if (reader != null) reader.close();
            } catch (IOException e) {
            }
        }
        return gameSet;
    }

    /**
     * Returns the first installed package name found in SurfaceFlinger output, or null when
     * Shizuku permission is missing, nothing matches, or the command fails. Logging passes a null
     * context, so these messages go to /sdcard/error.log.
     */
    public static String getForegroundApp() {
        if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
            logToFile(null, "Shizuku permission not granted in getForegroundApp()");
            return null;
        }

        BufferedReader br = null;
        Process process = null;
        try {
            // First installed package name found in SurfaceFlinger's output lines
            String cmd = "dumpsys SurfaceFlinger | grep Output | grep -Eo \"$(cmd package list packages | cut -f2 -d:)\" | head -n1";
            process = Shizuku.newProcess(new String[]{"sh", "-c", cmd}, null, null);
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Because of head -n1 at most one line is expected. Blank lines are skipped, and the
            // first non-blank trimmed line is returned.
            while ((line = br.readLine()) != null) {
                logToFile(null, "SurfaceFlinger Output Line: " + line);
                line = line.trim();
                if (!line.isEmpty()) {
                    logToFile(null, "Detected foreground via SurfaceFlinger: " + line);
                    return line;
                }
            }
        } catch (Exception e) {
            logToFile(null, "Error via Shizuku in getForegroundApp: " + e.getMessage());
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException e) {
            }
            // The process is destroyed in every path, including the early return inside the read
            // loop.
            if (process != null) process.destroy();
        }
        return null;
    }

    /**
     * Removes the same sixteen game-namespace device_config keys that the mode methods set,
     * deletes the global battery saver constants, and turns Do Not Disturb off. That is eighteen
     * commands, all started concurrently by runCommands.
     */
    public static void resetAllSettings(Context context) {
        String[] disableGameCmds = {
            "cmd device_config delete game android.os.adpf_fmq_eager_send",
            "cmd device_config delete game android.os.adpf_gpu_report_actual_work_duration",
            "cmd device_config delete game android.os.adpf_hwui_gpu",
            "cmd device_config delete game android.os.adpf_measure_during_input_event_boost",
            "cmd device_config delete game android.os.adpf_obtainview_boost",
            "cmd device_config delete game android.os.adpf_platform_power_efficiency",
            "cmd device_config delete game android.os.adpf_prefer_power_efficiency",
            "cmd device_config delete game android.os.adpf_use_fmq_channel",
            "cmd device_config delete game android.os.adpf_use_fmq_channel_fixed",
            "cmd device_config delete game android.os.allow_thermal_headroom_thresholds",
            "cmd device_config delete game android.server.app.disable_game_mode_when_app_top",
            "cmd device_config delete game com.android.graphics.surfaceflinger.flags.adpf_gpu_sf",
            "cmd device_config delete game android.server.app.game_default_frame_rate",
            "cmd device_config delete game com.android.graphics.surfaceflinger.flags.game_default_frame_rate",
            "cmd device_config delete game com.android.server.power.hint.adpf_session_tag",
            "cmd device_config delete game com.android.server.power.hint.powerhint_thread_cleanup",
            "settings delete global battery_saver_device_specific_constants",
            "cmd notification set_dnd off"
        };
        runCommands(context, disableGameCmds);
    }

    /**
     * Sets the sixteen flags to the inverse of executeNormalMode's values, plus a battery saver
     * constants string, then appends a Do Not Disturb priority command for the current game.
     */
    public static void executePerformanceMode(Context context) {
        List<String> tuningCmds = new ArrayList<>();
        tuningCmds.add("cmd device_config put game android.os.adpf_fmq_eager_send true");
        tuningCmds.add("cmd device_config put game android.os.adpf_gpu_report_actual_work_duration true");
        tuningCmds.add("cmd device_config put game android.os.adpf_hwui_gpu false");
        tuningCmds.add("cmd device_config put game android.os.adpf_measure_during_input_event_boost true");
        tuningCmds.add("cmd device_config put game android.os.adpf_obtainview_boost true");
        tuningCmds.add("cmd device_config put game android.os.adpf_platform_power_efficiency false");
        tuningCmds.add("cmd device_config put game android.os.adpf_prefer_power_efficiency true");
        tuningCmds.add("cmd device_config put game android.os.adpf_use_fmq_channel true");
        tuningCmds.add("cmd device_config put game android.os.adpf_use_fmq_channel_fixed true");
        tuningCmds.add("cmd device_config put game android.os.allow_thermal_headroom_thresholds false");
        tuningCmds.add("cmd device_config put game android.server.app.disable_game_mode_when_app_top false");
        tuningCmds.add("cmd device_config put game com.android.graphics.surfaceflinger.flags.adpf_gpu_sf true");
        tuningCmds.add("cmd device_config put game android.server.app.game_default_frame_rate false");
        tuningCmds.add("cmd device_config put game com.android.graphics.surfaceflinger.flags.game_default_frame_rate true");
        tuningCmds.add("cmd device_config put game com.android.server.power.hint.adpf_session_tag true");
        tuningCmds.add("cmd device_config put game com.android.server.power.hint.powerhint_thread_cleanup true");
        // The cpufreq values are the main difference between the three modes' settings commands.
        tuningCmds.add("cmd settings put global battery_saver_device_specific_constants cpufreq-i=0:0,cpufreq-n=0:0");

        // The foreground package and game list are looked up again here rather than taken from the
        // caller, so the result can differ from what ModeExecutionTask saw.
        String currentPkg = getForegroundApp();
        Set<String> gameSet = readGameList(context);

        // The pattern check means only dot-joined identifiers are appended to the command string,
        // so spaces or shell characters from the pipeline's output never reach the shell.
        if (isPackageName(currentPkg) && gameSet.contains(currentPkg)) {
            tuningCmds.add("cmd notification set_dnd priority " + currentPkg);
        }

        runCommands(context, tuningCmds.toArray(new String[0]));
    }

    /**
     * Shares the flag layout of the other modes. Differences from Power Save are limited to
     * adpf_prefer_power_efficiency, which is false here, and the cpufreq ranges.
     */
    public static void executeNormalMode(Context context) {
        List<String> tuningCmds = new ArrayList<>();
        tuningCmds.add("cmd device_config put game android.os.adpf_fmq_eager_send false");
        tuningCmds.add("cmd device_config put game android.os.adpf_gpu_report_actual_work_duration false");
        tuningCmds.add("cmd device_config put game android.os.adpf_hwui_gpu true");
        tuningCmds.add("cmd device_config put game android.os.adpf_measure_during_input_event_boost false");
        tuningCmds.add("cmd device_config put game android.os.adpf_obtainview_boost false");
        tuningCmds.add("cmd device_config put game android.os.adpf_platform_power_efficiency true");
        tuningCmds.add("cmd device_config put game android.os.adpf_prefer_power_efficiency false");
        tuningCmds.add("cmd device_config put game android.os.adpf_use_fmq_channel false");
        tuningCmds.add("cmd device_config put game android.os.adpf_use_fmq_channel_fixed false");
        tuningCmds.add("cmd device_config put game android.os.allow_thermal_headroom_thresholds true");
        tuningCmds.add("cmd device_config put game android.server.app.disable_game_mode_when_app_top true");
        tuningCmds.add("cmd device_config put game com.android.graphics.surfaceflinger.flags.adpf_gpu_sf false");
        tuningCmds.add("cmd device_config put game android.server.app.game_default_frame_rate true");
        tuningCmds.add("cmd device_config put game com.android.graphics.surfaceflinger.flags.game_default_frame_rate false");
        tuningCmds.add("cmd device_config put game com.android.server.power.hint.adpf_session_tag false");
        tuningCmds.add("cmd device_config put game com.android.server.power.hint.powerhint_thread_cleanup false");
        tuningCmds.add("cmd settings put global battery_saver_device_specific_constants cpufreq-i=1000000:1500000,cpufreq-n=300000:900000");

        String currentPkg = getForegroundApp();
        Set<String> gameSet = readGameList(context);

        if (isPackageName(currentPkg) && gameSet.contains(currentPkg)) {
            tuningCmds.add("cmd notification set_dnd priority " + currentPkg);
        }

        runCommands(context, tuningCmds.toArray(new String[0]));
    }

    /**
     * Identical to executeNormalMode except for adpf_prefer_power_efficiency set to true and lower
     * cpufreq ranges in the battery saver constants.
     */
    public static void executePowerSaveMode(Context context) {
        List<String> tuningCmds = new ArrayList<>();
        tuningCmds.add("cmd device_config put game android.os.adpf_fmq_eager_send false");
        tuningCmds.add("cmd device_config put game android.os.adpf_gpu_report_actual_work_duration false");
        tuningCmds.add("cmd device_config put game android.os.adpf_hwui_gpu true");
        tuningCmds.add("cmd device_config put game android.os.adpf_measure_during_input_event_boost false");
        tuningCmds.add("cmd device_config put game android.os.adpf_obtainview_boost false");
        tuningCmds.add("cmd device_config put game android.os.adpf_platform_power_efficiency true");
        tuningCmds.add("cmd device_config put game android.os.adpf_prefer_power_efficiency true");
        tuningCmds.add("cmd device_config put game android.os.adpf_use_fmq_channel false");
        tuningCmds.add("cmd device_config put game android.os.adpf_use_fmq_channel_fixed false");
        tuningCmds.add("cmd device_config put game android.os.allow_thermal_headroom_thresholds true");
        tuningCmds.add("cmd device_config put game android.server.app.disable_game_mode_when_app_top true");
        tuningCmds.add("cmd device_config put game com.android.graphics.surfaceflinger.flags.adpf_gpu_sf false");
        tuningCmds.add("cmd device_config put game android.server.app.game_default_frame_rate true");
        tuningCmds.add("cmd device_config put game com.android.graphics.surfaceflinger.flags.game_default_frame_rate false");
        tuningCmds.add("cmd device_config put game com.android.server.power.hint.adpf_session_tag false");
        tuningCmds.add("cmd device_config put game com.android.server.power.hint.powerhint_thread_cleanup false");
        tuningCmds.add("cmd settings put global battery_saver_device_specific_constants cpufreq-i=800000:1200000,cpufreq-n=200000:600000");

        String currentPkg = getForegroundApp();
        Set<String> gameSet = readGameList(context);

        if (isPackageName(currentPkg) && gameSet.contains(currentPkg)) {
            tuningCmds.add("cmd notification set_dnd priority " + currentPkg);
        }

        runCommands(context, tuningCmds.toArray(new String[0]));
    }

    /**
     * Each call creates its own single-thread executor, so commands passed together run in
     * parallel with no fixed order of completion. The task shuts the executor down after its one
     * command.
     */
    private static void runShellAsync(Context context, String cmd) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new ShellCommandTask(context, cmd, executor));
    }

    private static class ShellCommandTask implements Runnable {
        private final Context context;
        private final String cmd;
        private final ExecutorService executor;

        ShellCommandTask(Context context,
                         String cmd,
                         ExecutorService executor) {
            this.context = context;
            this.cmd = cmd;
            this.executor = executor;
        }

        @Override
        public void run() {
            BufferedReader stdInput = null;
            try {
                Process process;
                // Shizuku is used when its permission is granted; otherwise the command is passed
                // to su. Either way it runs through a shell so pipes and quoting work.
                if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                    logToFile(context, "Running with Shizuku: " + cmd);
                    process = Shizuku.newProcess(new String[]{"sh", "-c", cmd}, null, null);
                    stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
                } else {
                    logToFile(context, "Running with root: " + cmd);
                    process = Runtime.getRuntime().exec(new String[]{"su", "-c", cmd});
                    stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
                }

                StringBuilder output = new StringBuilder();
                String s;
                // Only standard output is read, until the process closes it, so the log holds the
                // command's full stdout in one entry.
                while ((s = stdInput.readLine()) != null) {
                    output.append(s).append("\n");
                }
                logToFile(context, "Command output: " + output.toString());

                if (null != process) {
                    process.destroy();
                }
            } catch (Exception e) {
                logToFile(context, "Command failed: " + e.getMessage());
            } finally {
                try {
                    if (stdInput != null) {
                        stdInput.close();
                    }
                } catch (IOException e) {
                }
                // Placed in finally so the thread ends whether the command succeeded or threw.
                executor.shutdown();
            }
        }
    }

    /**
     * Returns as soon as every command has been submitted, not when they finish. An empty array
     * starts nothing.
     */
    public static void runCommands(Context context, String[] cmds) {
        for (int i = 0; i < cmds.length; i++) {
            runShellAsync(context, cmds[i]);
        }
    }

    /**
     * Appends one timestamped line per call. With a null context it writes to /sdcard/error.log
     * instead of the app's external files directory. IOExceptions are swallowed, so logging
     * failures never interrupt the caller.
     */
    public static void logToFile(Context context, String message) {
        File logFile = context != null ? new File(context.getExternalFilesDir(null), "error.log") : new File("/sdcard/error.log");
        BufferedWriter writer = null;
        FileWriter fileWriter = null;
        try {
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            // The true flag opens the file in append mode, so earlier entries are kept across
            // calls and runs.
            fileWriter = new FileWriter(logFile, true);
            writer = new BufferedWriter(fileWriter);
            writer.write(timestamp + " : " + message);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
        } finally {
            try {
                if (writer != null) writer.close();
                if (fileWriter != null) fileWriter.close();
            } catch (IOException e) { }
        }
    }
}
