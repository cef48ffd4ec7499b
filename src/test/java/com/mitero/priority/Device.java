package com.mitero.priority;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rikka.shizuku.Shizuku;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in phone's state folder, which stubs/device writes and answers from, and the resets of
 * the app's static state between tests.
 */
final class Device {

    static final File STATE = new File("target/device");

    static void reset() throws Exception {
        Permission.resetSetupFlag(RuntimeEnvironment.getApplication());
        CurrentSettings.lastResetPkg = "null";
        Shizuku.onBinderReceived(null, "com.mitero.priority");
        STATE.mkdirs();
        for (File file : STATE.listFiles()) {
            file.delete();
        }
    }

    static void write(String name, String text) throws Exception {
        Files.write(new File(STATE, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static void gameList(Context context, String text) throws Exception {
        Files.write(new File(context.getExternalFilesDir(null), "gamelist.txt").toPath(),
                text.getBytes(StandardCharsets.UTF_8));
    }

    static List<String> calls() throws Exception {
        File calls = new File(STATE, "calls");
        return calls.exists() ? Files.readAllLines(calls.toPath()) : Collections.<String>emptyList();
    }

    /** Waits until every expected call is logged, and fails with the log when one never is. */
    static void await(String... expected) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!calls().containsAll(Arrays.asList(expected)) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(calls().toString(), calls().containsAll(Arrays.asList(expected)));
    }

    /** Waits until the log has stopped growing for a second, then returns it. */
    static List<String> settle() throws Exception {
        int size = -1;
        while (size != calls().size()) {
            size = calls().size();
            Thread.sleep(1000);
        }
        return calls();
    }

    /** Runs the main looper until the toast shows, for toasts posted from worker threads. */
    static boolean awaitToast(String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!ShadowToast.showedToast(text) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return ShadowToast.showedToast(text);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        } else if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** Taps the view in the tree whose text is exactly this one. */
    static boolean click(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        } else if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        return false;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
