/*
 * Checks the main screen's start-up info, language toggle, dialogs, first-run access screens, the
 * logd switch and the auto-start intents. Each test starts a fresh MainActivity after
 * Device.reset, with no ShizukuServer attached. Results are read from the views, from
 * Robolectric's shadows of toasts, dialogs, the clipboard and started intents, and, for the kernel
 * line, from running uname on the host.
 */
package com.mitero.priority;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitero.priority.databinding.MainBinding;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsTheDeviceAndBindsTheLayout() throws Exception {
        MainActivity activity = start();
        // The screen's kernel text is expected to contain this machine's own "uname -r" release,
        // so the test reads it the same way.
        Process uname = Runtime.getRuntime().exec("uname -r");
        String release = new BufferedReader(new InputStreamReader(uname.getInputStream())).readLine();

        assertEquals(Build.HARDWARE, Device.text(activity, R.id.Chipset_value));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), Device.text(activity, R.id.Andro_value));
        assertTrue(Device.text(activity, R.id.kernel_value).startsWith("Linux "));
        assertTrue(Device.text(activity, R.id.kernel_value).contains(release));
        assertEquals("Daemon PID: " + android.os.Process.myPid(), Device.text(activity, R.id.pid_text));
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // MainBinding.bind over the root gives a binding whose switch is the very view found by
        // id. This shows that the screen shows this layout itself.
        assertSame(activity.findViewById(R.id.switch_ioince), MainBinding.bind(root).switchIoince);
        // With no Shizuku server, AksesPermisien says so.
        assertTrue(ShadowToast.showedToast("Shizuku tidak berjalan"));
    }

    @Test
    public void languageToggleTranslatesAndMovesTheSelection() {
        MainActivity activity = start();
        TextView si = activity.findViewById(R.id.btn_si);
        TextView iec = activity.findViewById(R.id.btn_iec);

        // Tapping btn_si switches the texts to Indonesian. The chosen button gets #FFF0D1 and the
        // other gets #4A4642, and the tap on iec below swaps them back.
        si.performClick();
        assertEquals("Bekerja  \u2728", Device.text(activity, R.id.daemon_status_text));
        assertEquals("Kredit\ufe0f", Device.text(activity, R.id.support_title));
        assertEquals(Color.parseColor("#FFF0D1"), si.getCurrentTextColor());
        assertEquals(Color.parseColor("#4A4642"), iec.getCurrentTextColor());
        // The PID line keeps the prefix "Daemon PID: " after the language changes.
        assertTrue(Device.text(activity, R.id.pid_text).startsWith("Daemon PID: "));

        iec.performClick();
        assertEquals("Working \u2728", Device.text(activity, R.id.daemon_status_text));
        assertEquals(Color.parseColor("#4A4642"), si.getCurrentTextColor());
        assertEquals(Color.parseColor("#FFF0D1"), iec.getCurrentTextColor());
    }

    @Test
    public void infoIconsShowTheirTitlesInTheCurrentLanguage() {
        MainActivity activity = start();
        int[] icons = {R.id.info_logger, R.id.info_lite, R.id.info_ionice};
        String[] english = {"Disable logcat Window", "Reduce Mode", "Brecer I/O"};
        // Each info icon opens a dialog whose first text is its title, shown in English by
        // default, for example info_lite gives "Reduce Mode".
        for (int i = 0; i < icons.length; i++) {
            activity.findViewById(icons[i]).performClick();
            assertEquals(english[i], Device.texts(ShadowDialog.getLatestDialog()).get(0));
        }
        activity.findViewById(R.id.btn_si).performClick();
        activity.findViewById(R.id.info_logger).performClick();
        List<String> texts = Device.texts(ShadowDialog.getLatestDialog());
        assertEquals("Matikan logcat Window", texts.get(0));
        // After the switch to Indonesian, both the title and the body of the dialog are
        // translated.
        assertTrue(texts.get(1).startsWith("Fitur ini akan menonaktifkan"));
    }

    @Test
    public void autoFeatureCommandBlockCopiesItsCommand() {
        MainActivity activity = start();
        activity.findViewById(R.id.info_loop).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Device.texts(dialog).contains("Auto Feature (Experimental)"));

        String command = "appops set com.mitero.priority ACCESS_RESTRICTED_SETTINGS allow";
        // Tapping the command's own text, not a separate button, copies it to the clipboard and
        // shows a toast.
        assertTrue(Device.click(dialog.getWindow().getDecorView(), command));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(command, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Disalin ke clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionSetupOpensTheMissingScreensOnTheFirstRunOnly() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off and both app-ops set to ignored, those access screens count as
        // not yet granted, so the first start opens them.
        shadowOf(notifications).setNotificationsEnabled(false);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        for (String op : new String[] {AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.OPSTR_WRITE_SETTINGS}) {
            shadowOf(appOps).setMode(op, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        }
        start();
        List<String> opened = startedActions();
        assertTrue(opened.contains("android.settings.APP_NOTIFICATION_SETTINGS"));
        assertTrue(opened.contains(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        assertTrue(opened.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        assertTrue(opened.contains(Settings.ACTION_MANAGE_WRITE_SETTINGS));

        // The second start opens nothing, because the first run left the setup flag set.
        start();
        assertEquals("[]", startedActions().toString());

        // Clearing the flag makes the next start behave as a first run again.
        Permission.resetSetupFlag(app);
        start();
        assertTrue(startedActions().contains(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    private List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        // Drains every queued started intent, so each call sees only the activities started since
        // the previous call.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void logdFlipsOnATapAndTellsItsListener() {
        // The logd switch is built in code with the activity as its context and a null
        // AttributeSet, so it is not attached to any layout.
        logd view = new logd(start(), null);
        final List<Boolean> heard = new ArrayList<>();
        view.setOnCheckedChangeListener(new Recorder(heard));
        view.performClick();
        view.performClick();
        // The two taps report true and then false. setChecked(false) then matches the current
        // state and returns early, so only two changes are heard.
        view.setChecked(false);
        assertEquals(2, heard.size());
        assertTrue(heard.get(0));
        assertFalse(heard.get(1));
    }

    static class Recorder implements logd.OnCheckedChangeListener {
        private final List<Boolean> heard;

        Recorder(List<Boolean> heard) {
            this.heard = heard;
        }

        @Override
        public void onCheckedChanged(View view, boolean isChecked) {
            heard.add(isChecked);
        }
    }

    @Test
    public void autoStartSettingsOpenAKnownMakersScreenOrTheAppDetails() {
        // Build.MANUFACTURER is replaced through reflection. A known maker gets that maker's
        // auto-start component, and any other maker gets the app-details screen for this package.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        MainActivity.openAutoStartSettings(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", intent.getComponent().getClassName());

        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Google");
        MainActivity.openAutoStartSettings(app);
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.mitero.priority", intent.getDataString());
    }
}
