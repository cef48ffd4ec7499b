/*
 * Uses the main screen's gamelist editor and accessibility dialog the way a user would, tapping
 * buttons that are found by their visible text. Save should write the edited list both to
 * gamelist.txt and to the "game_list" preference and show a toast. Cancel should leave both
 * unchanged. Enable and Disable should edit the secure list of enabled accessibility services when
 * WRITE_SECURE_SETTINGS is granted, and open the accessibility settings screen when it is not.
 */
package com.mitero.priority;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EndTest {

    /**
     * This is how the service appears in ENABLED_ACCESSIBILITY_SERVICES, a list whose entries are
     * separated by ':'.
     */
    private static final String SERVICE = "com.mitero.priority/com.mitero.priority.MyAccessibilityService";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // The reset runs before the activity is built, so start-up sees a cleared first-run flag
        // and opens its access screens, which the loop below then discards.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the special-access screens that the first run opens.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    private Dialog open(int button) {
        activity.findViewById(button).performClick();
        // Returns the most recently shown dialog, which is taken to be the one this click opened.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Searches the tree depth-first and returns the first EditText found, or null if the tree has
     * none.
     */
    private static EditText editor(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editor(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void editGamelistSavesOnSaveAndNothingOnCancel() throws Exception {
        File file = new File(activity.getExternalFilesDir(null), "gamelist.txt");
        Dialog dialog = open(R.id.btn_edit_gamelist);
        editor(dialog.getWindow().getDecorView()).setText("com.game.one\ncom.game.two");
        assertTrue(Device.click(dialog.getWindow().getDecorView(), "Save Changes"));
        assertEquals("com.game.one\ncom.game.two", new String(Files.readAllBytes(file.toPath())));
        assertEquals("com.game.one\ncom.game.two",
                activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("game_list", null));
        assertEquals("Gamelist updated", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        dialog = open(R.id.btn_edit_gamelist);
        // Reopening the dialog shows the saved text, so it loads from saved state and not from the
        // last input typed.
        assertEquals("com.game.one\ncom.game.two", editor(dialog.getWindow().getDecorView()).getText().toString());
        editor(dialog.getWindow().getDecorView()).setText("com.other");
        // Tapping the Cancel button after editing must leave both the file and the preference as
        // they were saved above.
        assertTrue(Device.click(dialog.getWindow().getDecorView(), "Cancle Changes"));
        assertEquals("com.game.one\ncom.game.two", new String(Files.readAllBytes(file.toPath())));
        assertEquals("com.game.one\ncom.game.two",
                activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("game_list", null));
    }

    /**
     * Opens the dialog behind btn_Current_logs, taps the named button, checks that the dialog has
     * closed and returns the text of the latest toast.
     */
    private String tap(String button) {
        Dialog dialog = open(R.id.btn_Current_logs);
        assertTrue(Device.click(dialog.getWindow().getDecorView(), button));
        assertFalse(dialog.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    private String enabled() {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    }

    @Test
    public void accessibilityDialogEnablesAndDisablesTheService() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        // Seeding another entry, "a/.X", shows that Enable appends ":" plus the service and that
        // Disable removes only that entry.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a/.X");

        assertEquals("Service diaktifkan langsung", tap("Enable"));
        assertEquals("a/.X:" + SERVICE, enabled());
        // A second Enable while the service is already listed leaves the list unchanged and gives
        // its own toast. Disable behaves the same way below.
        assertEquals("Service sudah aktif", tap("Enable"));

        assertEquals("Service dinonaktifkan", tap("Disable"));
        assertEquals("a/.X", enabled());
        assertEquals("Service sudah nonaktif", tap("Disable"));
    }

    @Test
    public void accessibilityDialogOpensTheSettingsWithoutWriteSecureSettings() {
        assertEquals("Mohon aktifkan secara manual", tap("Enable"));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Without the permission the secure setting is never written, so it stays null.
        assertEquals(null, enabled());
    }
}
