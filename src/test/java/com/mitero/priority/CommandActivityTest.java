/*
 * Opens the terminal from the main screen's button and checks that it shows a command's normal
 * output and its error text. Both commands run with a ShizukuServer(true, true) attached in setUp.
 */
package com.mitero.priority;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommandActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
        new ShizukuServer(true, true).attach();
    }

    private static String run(CommandActivity terminal, String command) throws Exception {
        TextView output = terminal.findViewById(R.id.output_text);
        // Clearing the output first lets the loop below treat any text at all as the sign that the
        // command has finished.
        output.setText("");
        ((EditText) terminal.findViewById(R.id.input_command)).setText(command);
        terminal.findViewById(R.id.btn_run_command).performClick();
        long end = System.currentTimeMillis() + 20000;
        // The command runs on the activity's worker thread and its result is posted to the main
        // looper. The loop idles that looper every 50 ms until text appears, giving up after 20
        // seconds.
        while (output.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return output.getText().toString();
    }

    @Test
    public void terminalButtonOpensTheTerminalThatShowsOutputAndErrors() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_tr).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Other screens may have been started before the terminal, so started intents are skipped
        // until one names CommandActivity.
        while (!CommandActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        CommandActivity terminal = Robolectric.buildActivity(CommandActivity.class, intent).setup().get();

        // The exact match shows that each output line keeps its trailing "\n".
        assertEquals("hello terminal\n", run(terminal, "echo hello terminal"));
        assertTrue(run(terminal, "ls /no-such-folder").contains("No such file or directory"));
    }
}
