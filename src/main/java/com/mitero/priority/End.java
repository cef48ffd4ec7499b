/*
 * Wires two buttons on the activity to dialogs built entirely in code. The first dialog edits a
 * free-text game list: it opens with the text stored under "game_list" in the "my_prefs"
 * preferences, and saving writes the editor's text to gamelist.txt in the app's external files
 * directory and then to that preference. The second dialog offers Enable and Disable actions.
 * These add or remove this app's accessibility service component in the colon-separated
 * Settings.Secure enabled-services list. When WRITE_SECURE_SETTINGS is not granted, they open the
 * system accessibility settings instead. setup must run after the activity's layout is set,
 * because it looks up both buttons by id.
 */
package com.mitero.priority;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;

public class End {

    /**
     * Both lookups must find views in the current layout; a missing id makes findViewById return
     * null and the following setOnClickListener throw a NullPointerException. The button found by
     * btn_Current_logs is the one that opens the accessibility-service dialog.
     */
    public static void setup(Activity activity) {
        Button btnEditGameList = activity.findViewById(R.id.btn_edit_gamelist);
        Button btnAccessibility = activity.findViewById(R.id.btn_Current_logs);

        btnEditGameList.setOnClickListener(new OpenEditGameListListener(activity));
        btnAccessibility.setOnClickListener(new OpenAccessibilityListener(activity));
    }

    /**
     * The editor opens with the stored list; saving replaces it with whatever the editor holds.
     */
    static class OpenEditGameListListener implements View.OnClickListener {
        /**
         * Used as the context for the dialog, so it must stay a live, non-finished activity while
         * the button can be clicked.
         */
        private final Activity activity;

        OpenEditGameListListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            showEditGameListDialog(activity);
        }
    }

    /**
     * Each click builds and shows a brand-new dialog; nothing is reused between clicks.
     */
    static class OpenAccessibilityListener implements View.OnClickListener {
        private final Activity activity;

        OpenAccessibilityListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            showAccessibilityServiceDialog(activity);
        }
    }

    /**
     * The Enable and Disable controls are TextViews with rounded backgrounds rather than Button
     * widgets. Both of their listeners receive this same Dialog so they can dismiss it after
     * acting. The dialog is cancelable, so back or an outside tap closes it without touching
     * settings.
     */
    private static void showAccessibilityServiceDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding, corner radii and the spacer height in these dialogs are raw pixels, not dp, so
        // they appear smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#1F1B25"));
        background.setCornerRadius(40);
        layout.setBackgroundDrawable(background);

        TextView titleView = new TextView(activity);
        titleView.setText("Accessibility Service");
        titleView.setTextSize(18);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(Color.WHITE);
        layout.addView(titleView);

        TextView descView = new TextView(activity);
        descView.setText("Enable or disable the performance logging service.");
        descView.setTextSize(14);
        descView.setTextColor(Color.LTGRAY);
        descView.setPadding(0, 10, 0, 20);
        layout.addView(descView);

        LinearLayout buttonGroup = new LinearLayout(activity);
        buttonGroup.setOrientation(LinearLayout.VERTICAL);
        buttonGroup.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonGroup.setPadding(0, 20, 0, 0);

        TextView enableBtn = new TextView(activity);
        enableBtn.setText("Enable");
        enableBtn.setTextColor(Color.WHITE);
        enableBtn.setTextSize(14);
        enableBtn.setPadding(40, 20, 40, 20);
        GradientDrawable enableBg = new GradientDrawable();
        enableBg.setColor(Color.parseColor("#4CAF50"));
        enableBg.setCornerRadius(20);
        enableBtn.setBackgroundDrawable(enableBg);
        // The listener calls enableAccessibilityService and then dismisses the dialog, whatever
        // the outcome.
        enableBtn.setOnClickListener(new EnableServiceListener(activity, dialog));
        buttonGroup.addView(enableBtn);

        // Gives a fixed 20-pixel gap between the two vertically stacked controls.
        Space space = new Space(activity);
        space.setMinimumHeight(20);
        buttonGroup.addView(space);

        TextView disableBtn = new TextView(activity);
        disableBtn.setText("Disable");
        disableBtn.setTextColor(Color.WHITE);
        disableBtn.setTextSize(14);
        disableBtn.setPadding(40, 20, 40, 20);
        GradientDrawable disableBg = new GradientDrawable();
        disableBg.setColor(Color.parseColor("#F44336"));
        disableBg.setCornerRadius(20);
        disableBtn.setBackgroundDrawable(disableBg);
        disableBtn.setOnClickListener(new DisableServiceListener(activity, dialog));
        buttonGroup.addView(disableBtn);

        layout.addView(buttonGroup);

        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background lets the rounded corners of the layout's own
            // background show instead of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Sizes the dialog to 90% of the screen width, truncated to int; for example, 1080
            // pixels gives 972.
            int width = (int)(activity.getResources().getDisplayMetrics().widthPixels * 0.9);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    static class EnableServiceListener implements View.OnClickListener {
        private final Activity activity;
        private final Dialog dialog;
        EnableServiceListener(Activity activity, Dialog dialog) { this.activity = activity; this.dialog = dialog; }
        @Override public void onClick(View v) {
            enableAccessibilityService(activity);
            dialog.dismiss();
        }
    }

    static class DisableServiceListener implements View.OnClickListener {
        private final Activity activity;
        private final Dialog dialog;
        DisableServiceListener(Activity activity, Dialog dialog) { this.activity = activity; this.dialog = dialog; }
        @Override public void onClick(View v) {
            disableAccessibilityService(activity);
            dialog.dismiss();
        }
    }

    /**
     * The component is built as this package plus "/com.mitero.priority.MyAccessibilityService".
     * Presence is decided by a substring test on the whole enabled-services string, not by
     * splitting it on colons. Each outcome (written, sent to settings, already present, exception)
     * ends with its own toast.
     */
    private static void enableAccessibilityService(Activity activity) {
        String service = activity.getPackageName() + "/com.mitero.priority.MyAccessibilityService";

        String enabledServices = Settings.Secure.getString(
                activity.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        );

        if (enabledServices == null || !enabledServices.contains(service)) {
            // A null or empty setting gets the component alone, so the list never starts with a
            // colon. Otherwise it is appended, e.g. "a/.X" becomes
            // "a/.X:<pkg>/com.mitero.priority.MyAccessibilityService".
            if (enabledServices == null || enabledServices.isEmpty()) {
                enabledServices = service;
            } else {
                enabledServices += ":" + service;
            }

            // Writing Settings.Secure needs WRITE_SECURE_SETTINGS; without that grant the code
            // cannot write and instead opens the accessibility settings screen so the user can
            // switch the service on there.
            try {
                if (ContextCompat.checkSelfPermission(activity,
                        android.Manifest.permission.WRITE_SECURE_SETTINGS)
                        == PackageManager.PERMISSION_GRANTED) {

                    Settings.Secure.putString(
                            activity.getContentResolver(),
                            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                            enabledServices
                    );
                    // Written after the service list so that accessibility as a whole is switched
                    // on together with the newly listed component.
                    Settings.Secure.putInt(
                            activity.getContentResolver(),
                            Settings.Secure.ACCESSIBILITY_ENABLED,
                            1
                    );
                    Toast.makeText(activity, "Service diaktifkan langsung", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    activity.startActivity(intent);
                    Toast.makeText(activity, "Mohon aktifkan secara manual", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "Gagal mengaktifkan service", Toast.LENGTH_LONG).show();
            }
        } else {
            // The component is already listed, so nothing is written; only a toast is shown.
            Toast.makeText(activity, "Service sudah aktif", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors enableAccessibilityService, but acts only when the component string is present. When
     * the setting is null or lacks the component, it shows a toast and writes nothing.
     */
    private static void disableAccessibilityService(Activity activity) {
        String service = activity.getPackageName() + "/com.mitero.priority.MyAccessibilityService";

        String enabledServices = Settings.Secure.getString(
                activity.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        );

        // A worked example with S as this service: "a/.X:S:b/.Y" becomes "a/.X::b/.Y" after the
        // replace. Collapsing repeated colons gives "a/.X:b/.Y". When S is the only entry, the
        // result is the empty string.
        if (enabledServices != null && enabledServices.contains(service)) {
            // Remove this service and tidy up leftover separators
            String updated = enabledServices
                    .replace(service, "")
                    .replaceAll(":+", ":")
                    .replaceAll("^:|:$", "");

            try {
                if (ContextCompat.checkSelfPermission(activity,
                        android.Manifest.permission.WRITE_SECURE_SETTINGS)
                        == PackageManager.PERMISSION_GRANTED) {

                    // Only the service list is rewritten; unlike the enable path,
                    // ACCESSIBILITY_ENABLED is left as it was.
                    Settings.Secure.putString(
                            activity.getContentResolver(),
                            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                            updated
                    );
                    Toast.makeText(activity, "Service dinonaktifkan", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    activity.startActivity(intent);
                    Toast.makeText(activity, "Mohon nonaktifkan secara manual", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "Gagal menonaktifkan service", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, "Service sudah nonaktif", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds the game-list editor. The close glyph and the cancel control both dismiss without
     * saving, as do back and an outside tap, since the dialog is cancelable. Only the save control
     * persists anything.
     */
    private static void showEditGameListDialog(final Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(40, 40, 40, 40);

        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        mainParams.setMargins(40, 40, 40, 40);
        mainLayout.setLayoutParams(mainParams);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#1F1B25"));
        bg.setCornerRadius(40);
        mainLayout.setBackgroundDrawable(bg);

        FrameLayout headerLayout = new FrameLayout(activity);

        TextView closeBtn = new TextView(activity);
        closeBtn.setText("\u2715");
        closeBtn.setTextSize(18);
        closeBtn.setTextColor(Color.LTGRAY);
        closeBtn.setPadding(10, 10, 10, 10);
        closeBtn.setGravity(Gravity.END);
        // Dismisses only; any text typed so far is discarded.
        closeBtn.setOnClickListener(new CloseDialogListener(dialog));

        headerLayout.addView(closeBtn);
        mainLayout.addView(headerLayout);

        TextView titleView = new TextView(activity);
        titleView.setText("Edit Gamelist");
        titleView.setTextSize(18);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(Color.WHITE);
        mainLayout.addView(titleView);

        TextView descView = new TextView(activity);
        descView.setText("Any apps and games listed here will trigger performance profile.");
        descView.setTextSize(14);
        descView.setTextColor(Color.LTGRAY);
        descView.setPadding(0, 10, 0, 20);
        mainLayout.addView(descView);

        EditText editText = new EditText(activity);
        editText.setHint("org.example.app\ncom.game.id");
        // The preference is read on every open, so the editor shows the last saved text. With
        // nothing saved, the "" default leaves the field empty and the hint visible.
        editText.setText(activity.getSharedPreferences("my_prefs", Activity.MODE_PRIVATE).getString("game_list", ""));
        editText.setMinHeight(400);
        editText.setGravity(Gravity.TOP);
        // The multi-line flag lets Enter insert newlines. The text is kept exactly as typed, with
        // no splitting, trimming or validation of entries.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setTextColor(Color.WHITE);
        editText.setHintTextColor(Color.GRAY);
        editText.setBackgroundResource(android.R.color.transparent);

        GradientDrawable editBg = new GradientDrawable();
        editBg.setStroke(2, Color.parseColor("#67361B"));
        editBg.setCornerRadius(20);
        editText.setBackgroundDrawable(editBg);
        editText.setPadding(24, 24, 24, 24);
        mainLayout.addView(editText);

        LinearLayout btnLayout = new LinearLayout(activity);
        btnLayout.setOrientation(LinearLayout.VERTICAL);
        btnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        btnLayout.setPadding(0, 40, 0, 0);

        TextView saveBtn = new TextView(activity);
        saveBtn.setText("Save Changes");
        saveBtn.setTextColor(Color.WHITE);
        saveBtn.setTextSize(14);
        saveBtn.setPadding(40, 20, 40, 20);

        GradientDrawable saveBg = new GradientDrawable();
        saveBg.setColor(Color.parseColor("#67361B"));
        saveBg.setCornerRadius(20);
        saveBtn.setBackgroundDrawable(saveBg);

        // The listener reads the editor at click time, so it saves whatever the field holds then,
        // including an empty string.
        saveBtn.setOnClickListener(new SaveGameListListener(editText, activity, dialog));
        btnLayout.addView(saveBtn);

        Space space = new Space(activity);
        space.setMinimumHeight(20);
        btnLayout.addView(space);

        TextView cancelBtn = new TextView(activity);
        cancelBtn.setText("Cancle Changes");
        cancelBtn.setTextColor(Color.WHITE);
        cancelBtn.setTextSize(14);
        cancelBtn.setPadding(40, 20, 40, 20);

        GradientDrawable cancelBg = new GradientDrawable();
        cancelBg.setColor(Color.parseColor("#2B2735"));
        cancelBg.setCornerRadius(20);
        cancelBtn.setBackgroundDrawable(cancelBg);

        // Same effect as the close glyph: the dialog closes and unsaved edits are dropped.
        cancelBtn.setOnClickListener(new CancelDialogListener(dialog));
        btnLayout.addView(cancelBtn);

        mainLayout.addView(btnLayout);

        dialog.setContentView(mainLayout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int)(activity.getResources().getDisplayMetrics().widthPixels * 0.9);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        dialog.show();
    }

    static class CloseDialogListener implements View.OnClickListener {
        private final Dialog dialog;
        CloseDialogListener(Dialog dialog) { this.dialog = dialog; }
        @Override public void onClick(View v) { dialog.dismiss(); }
    }

    /**
     * The file is written before the preference. The preference therefore changes only when the
     * file write finished without an exception, and both then hold the same text.
     */
    static class SaveGameListListener implements View.OnClickListener {
        private final EditText editText;
        private final Activity activity;
        private final Dialog dialog;
        SaveGameListListener(EditText editText, Activity activity, Dialog dialog) {
            this.editText = editText;
            this.activity = activity;
            this.dialog = dialog;
        }
        @Override public void onClick(View v) {
            String text = editText.getText().toString();
            SharedPreferences prefs = activity.getSharedPreferences("my_prefs", Activity.MODE_PRIVATE);
            try {
                // The file is overwritten, not appended; an empty editor yields an empty file. On a
                // failure the preference keeps the old list too, a toast says so, and the dialog
                // still closes.
                File file = new File(activity.getExternalFilesDir(null), "gamelist.txt");
                FileOutputStream os = new FileOutputStream(file);
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                os.write(text.getBytes());
                os.close();
                // apply() stores the value in memory at once and writes to disk asynchronously, so
                // the next open of the editor already sees the new text.
                prefs.edit().putString("game_list", text).apply();
                Toast.makeText(activity, "Gamelist updated", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "Gagal menyimpan gamelist", Toast.LENGTH_LONG).show();
            }
            // Runs after both the success and the failure branch, so the dialog always closes on
            // save.
            dialog.dismiss();
        }
    }

    static class CancelDialogListener implements View.OnClickListener {
        private final Dialog dialog;
        CancelDialogListener(Dialog dialog) { this.dialog = dialog; }
        @Override public void onClick(View v) { dialog.dismiss(); }
    }

}
