/*
 * Sends window events to the accessibility service with "Power Save" saved as the mode. The game
 * list names com.game.one, and files written through Device set the installed packages and the app
 * in front. The mode is applied when the listed game comes to the front, only checked again for
 * the same game, and reset when another app takes the front.
 */
package com.mitero.priority;

import android.app.Application;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.reset();
        new ShizukuServer(true, true).attach();
    }

    @Test
    public void windowChangesApplyTheSavedModeOncePerGameAndResetForOtherApps() throws Exception {
        // The service returns at once when "selected_mode" is missing, so the mode must be saved
        // before any event is sent.
        app.getSharedPreferences("mode_prefs", Context.MODE_PRIVATE).edit()
                .putString("selected_mode", "Power Save").commit();
        Device.gameList(app, "com.game.one\n");
        Device.write("packages", "com.game.one\ncom.other.app\n");
        Device.write("foreground", "com.game.one\n");
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);

        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        Device.await("cmd device_config put game android.os.adpf_prefer_power_efficiency true",
                "cmd notification set_dnd priority com.game.one");

        // Waiting for the log to settle and then emptying it means the next check sees only the
        // calls made by the events that follow.
        Device.settle();
        Device.write("calls", "");
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        // onAccessibilityEvent ignores everything but window-state changes, so this click event
        // triggers no work.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
        List<String> calls = Device.settle();
        // One shell pipeline makes both calls, so either may be logged first.
        Collections.sort(calls);
        // With the same game still in front, the events only look up the packages and the
        // foreground window, and apply no mode commands again.
        assertEquals("[cmd package list packages, dumpsys SurfaceFlinger]", calls.toString());

        Device.write("foreground", "com.other.app\n");
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        Device.await("cmd device_config delete game android.os.adpf_prefer_power_efficiency",
                "cmd notification set_dnd off");
        // The log was emptied earlier, so this shows the priority do-not-disturb command was not
        // sent again when the game left the front.
        assertFalse(Device.calls().contains("cmd notification set_dnd priority com.game.one"));
    }
}
