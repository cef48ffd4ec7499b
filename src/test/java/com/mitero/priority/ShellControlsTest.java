/*
 * Each test calls Device.reset and, in most cases, start(), which attaches a ShizukuServer(true,
 * true) before building MainActivity. A test then taps a switch or picks a spinner item and waits
 * on the call log and on toasts, because the commands run off the main thread. select idles the
 * main looper so the spinner's listener runs, and has matches logged calls by their prefix.
 */
package com.mitero.priority;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's shell-driven controls, run through the Shizuku server stand-in and the
 * stand-in phone shell.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellControlsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    private MainActivity start() {
        // The server is attached before the activity is built, so the start-up permission check
        // and every later command find it.
        new ShizukuServer(true, true).attach();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void select(MainActivity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // setSelection only queues the selection callback on the main looper, and idling runs it
        // before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean has(List<String> calls, String prefix) {
        for (String call : calls) {
            if (call.startsWith(prefix)) return true;
        }
        return false;
    }

    @Test
    public void switchesRunTheirCommandsSaveToastAndNotify() throws Exception {
        MainActivity activity = start();
        int[] switches = {R.id.switch_lite_mode, R.id.switch_kill_logger, R.id.switch_ioince};
        String[] keys = {"is_daily_mode_enabled", "is_logger_mode_enabled", "is_ionice_mode_enabled"};
        String[][] on = {
            {"cmd power set-adaptive-power-saver-enabled true", "cmd deviceidle force-idle deep", "am kill-all"},
            {"device_config put telephony max_logcat_lines 0", "pkill -f logcat", "logcat -c"},
            {"cmd device_config put runtime_native_boot iorap_readahead_enable true"}};
        String[][] off = {
            {"cmd power set-adaptive-power-saver-enabled false", "sm idle-maint abort"},
            {"device_config delete telephony max_logcat_lines", "sm idle-maint abort"},
            {"cmd device_config put runtime_native_boot iorap_readahead_enable false"}};
        String[][] toasts = {
            {"Mode daily diaktifkan", "Mode daily dimatikan"},
            {"Logger dimatikan", "Logger diaktifkan kembali"},
            {"Brecer I/O aktif", "Brecer I/O dinonaktifkan"}};
        String[][] notices = {
            {"Daily mode enabled", "Daily mode disabled"},
            {"Logger disabled", "Logger enabled"},
            {"Brecer I/O enable", "infoIonice disable"}};
        SharedPreferences prefs = activity.getSharedPreferences("mode_prefs", Context.MODE_PRIVATE);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each switch is tapped twice, first on and then off. The default passed to getBoolean is
        // the opposite of the expected value. For example, at state 0 true is expected with a
        // default of false, so the test passes only if the key was written.
        for (int i = 0; i < switches.length; i++) {
            for (int state = 0; state < 2; state++) {
                String[] expected = state == 0 ? on[i] : off[i];
                activity.findViewById(switches[i]).performClick();
                Device.await(expected);
                assertEquals(state == 0, prefs.getBoolean(keys[i], state != 0));
                assertTrue(Device.awaitToast(toasts[i][state]));
                // Every notice is posted under id 1001, so the latest text replaces the previous
                // one.
                Notification notice = shadowOf(manager).getNotification(1001);
                assertEquals(notices[i][state], notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            }
        }
        // The logger's commands reach the stand-in tools, never this machine's own pkill.
        assertTrue(Device.settle().contains("pkill -f logcat"));
    }

    @Test
    public void refreshRateSpinnerSavesAndAppliesTheChosenRateButNotTheFirstSelection() throws Exception {
        MainActivity activity = start();
        // The spinner's first selection when the screen starts must not send any settings command.
        assertFalse(has(Device.settle(), "settings"));

        // Position 1 is 90Hz. Choosing it saves "90Hz" and sends the four settings commands, each
        // ending in 90.
        select(activity, R.id.refresh_rate_spinner, 1);
        assertEquals("90Hz", activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("refresh_rate", null));
        String[] expected = {"settings put system peak_refresh_rate 90", "settings put system min_refresh_rate 90",
            "settings put secure user_refresh_rate 90", "settings put secure refresh_rate_mode 2"};
        Device.await(expected);
        assertTrue(Device.awaitToast("Refresh rate diatur ke 90Hz"));
    }

    @Test
    public void rendererSpinnerSetsTheRenderer() throws Exception {
        MainActivity activity = start();
        // Position 1 of this spinner is Vulkan. It sets the renderer property, shows a toast and
        // saves the option.
        select(activity, R.id.power_mode_spinner, 1);
        Device.await("setprop debug.hwui.renderer vulkan");
        assertTrue(Device.awaitToast("Renderer diatur ke Vulkan"));
        assertEquals("Vulkan", activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("renderer_option", null));
    }

    @Test
    public void rendererSpinnerWithoutShizukuShowsTheErrorDialogThatClosesTheActivity() throws Exception {
        // No server is attached here, so applying the renderer fails. Tapping the dialog's
        // positive button then finishes the activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(activity, R.id.power_mode_spinner, 2);
        assertTrue(Device.awaitToast("Gagal mengatur renderer."));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gagal menerapkan renderer.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modeSpinnerAppliesOncePerListedGameAndResetsForOtherApps() throws Exception {
        Device.gameList(app, "com.game.one\n");
        Device.write("packages", "com.game.one\ncom.other.app\n");
        Device.write("foreground", "com.game.one\n");
        MainActivity activity = start();

        // Performance with the listed game in front sends the game commands and priority
        // do-not-disturb for that package, and records it in lastResetPkg.
        select(activity, R.id.Mode_settings, 1);
        assertEquals("Current Choice: Performance", ShadowToast.getTextOfLatestToast());
        String[] performance = {"cmd device_config put game android.os.adpf_hwui_gpu false",
            "cmd settings put global battery_saver_device_specific_constants cpufreq-i=0:0,cpufreq-n=0:0",
            "cmd notification set_dnd priority com.game.one"};
        Device.await(performance);
        assertEquals("com.game.one", CurrentSettings.lastResetPkg);

        Device.settle();
        Device.write("calls", "");
        // A new mode while the same game is still in front only looks up the foreground window.
        // Nothing is applied again, so it runs once per game.
        select(activity, R.id.Mode_settings, 2);
        List<String> calls = Device.settle();
        assertTrue(has(calls, "dumpsys SurfaceFlinger"));
        assertFalse(has(calls, "cmd device_config put game"));

        Device.write("foreground", "com.other.app\n");
        // When an unlisted app is in front, the reset commands run and lastResetPkg returns to the
        // string "null".
        select(activity, R.id.Mode_settings, 3);
        String[] reset = {"cmd device_config delete game android.os.adpf_hwui_gpu", "cmd notification set_dnd off"};
        Device.await(reset);
        assertEquals("null", CurrentSettings.lastResetPkg);
    }

    @Test
    public void managerSetupReplaysOnlyTheEnabledModesWhenActivated() throws Exception {
        new ShizukuServer(true, true).attach();
        app.getSharedPreferences("mode_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("is_daily_mode_enabled", true)
                .putBoolean("is_ionice_mode_enabled", true)
                .commit();
        // With false nothing is sent. With true, only the modes whose keys are saved as true are
        // replayed, so the logger's pkill is never sent.
        Manager.setup(app, false);
        assertTrue(Device.settle().isEmpty());

        Manager.setup(app, true);
        String[] replay = {"cmd power set-adaptive-power-saver-enabled true",
            "cmd device_config put runtime_native_boot iorap_readahead_enable true"};
        Device.await(replay);
        assertFalse(Device.settle().contains("pkill -f logcat"));
    }

    @Test
    public void aksesPermisienReportsEachAnswerOfTheServer() {
        // Each pair sets up a server, and the toast depends only on the first value: {true, false}
        // still gives "granted" and {false, true} still gives "denied".
        boolean[][] servers = {{true, true}, {false, true}, {true, false}, {false, false}};
        String[] toasts = {"Izin Shizuku diberikan", "Izin Shizuku ditolak", "Izin Shizuku diberikan", "Izin Shizuku ditolak"};
        for (int i = 0; i < servers.length; i++) {
            ShizukuServer server = new ShizukuServer(servers[i][0], servers[i][1]).attach();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // A fresh request is put to the user, whose answer the server then keeps.
            assertEquals(servers[i][0], server.checkSelfPermission());
        }
    }
}
