/*
 * Runs a typed shell command on one background thread and shows everything it printed. A click
 * reads the input text and queues a CommandTask on the executor. The task starts the command
 * through Shizuku or su, gathers standard output and then standard error into one buffer, and
 * posts a ShowOutputTask to the UI thread. That task replaces the text and then posts a scroll to
 * the bottom.
 */
package com.mitero.priority;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.mitero.priority.databinding.ActivityCommandBinding;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rikka.shizuku.Shizuku;

/**
 * The terminal screen: runs a typed command off the UI thread and shows what it printed, errors
 * included.
 */
public class CommandActivity extends Activity {

    /**
     * With a single thread, a second click waits behind a command that is still running, so
     * results show in the order the clicks came.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ActivityCommandBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCommandBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnRunCommand.setOnClickListener(new RunCommandListener());
    }

    class RunCommandListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The text is read on the UI thread when the button is clicked, so editing the field
            // afterwards does not change a command that is already queued.
            executor.execute(new CommandTask(binding.inputCommand.getText().toString()));
        }
    }

    class CommandTask implements Runnable {
        private final String command;

        CommandTask(String command) {
            this.command = command;
        }

        @Override
        public void run() {
            StringBuilder output = new StringBuilder();
            try {
                // Shizuku first, su as the fallback, as in the app's other shell code.
                Process process;
                if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                    // Handing the whole line to "sh -c" lets a shell parse pipes, quotes and
                    // redirections, instead of the line being split into bare arguments.
                    process = Shizuku.newProcess(new String[]{"sh", "-c", command}, null, null);
                } else {
                    process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
                }
                // Standard output is read to its end before standard error is read. A mixed result
                // therefore shows all normal lines first and then all error lines.
                readAll(process.getInputStream(), output);
                readAll(process.getErrorStream(), output);
                process.destroy();
            } catch (Exception e) {
                // If starting or reading the process fails, only the exception's message reaches
                // the screen, and it replaces the old text just as normal output does.
                output.append(e.getMessage());
            }
            runOnUiThread(new ShowOutputTask(output.toString()));
        }

        private void readAll(InputStream stream, StringBuilder output) throws Exception {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            reader.close();
        }
    }

    class ShowOutputTask implements Runnable {
        private final String output;

        ShowOutputTask(String output) {
            this.output = output;
        }

        @Override
        public void run() {
            binding.outputText.setText(output);
            // Posting delays the scroll until after the new text is laid out, so fullScroll
            // measures the new height.
            binding.outputScroll.post(new ScrollToEndTask());
        }
    }

    class ScrollToEndTask implements Runnable {
        @Override
        public void run() {
            binding.outputScroll.fullScroll(View.FOCUS_DOWN);
        }
    }
}
