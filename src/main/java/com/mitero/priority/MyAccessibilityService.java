package com.mitero.priority;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The automatic mode: each time a window comes to the front, the saved mode goes through the mode
 * spinner's own decision for the app in front.
 */
public class MyAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return;
        String selected = getSharedPreferences(CurrentSettings.PREF_NAME, MODE_PRIVATE)
                .getString(CurrentSettings.KEY_SELECTED_MODE, null);
        if (selected == null) return;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new CurrentSettings.ModeSelectionListener.ModeExecutionTask(this, selected, executor));
    }

    @Override
    public void onInterrupt() {
    }
}
