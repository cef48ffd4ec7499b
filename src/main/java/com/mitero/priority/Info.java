/*
 * Builds and shows an AlertDialog entirely in code: a padded root frame holds a rounded dark card,
 * and the card holds a scrollable column with the title, a caller-supplied content view and a
 * light warning box showing messageText. A "✕" label sits over the card's top-right corner and
 * dismisses the dialog. makeCommandView builds monospace, rounded chips that copy their text to
 * the clipboard and show a toast when tapped. Their LinearLayout params match the vertical column
 * that show places content in. makeRoundedBackground supplies every rounded colour fill.
 */
package com.mitero.priority;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class Info {

    /**
     * content goes straight into the inner column, so it must not already have a parent, because
     * addView throws IllegalStateException for a view that is attached elsewhere.
     */
    public static void show(Context context, String title, View content, String messageText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        FrameLayout root = new FrameLayout(context);
        // These padding values are raw pixels, not dp. Once the window background is cleared, this
        // outer padding becomes the visible margin around the card.
        root.setPadding(50, 100, 50, 100);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 70, 50, 70);
        // The 650 px minimum keeps the card tall even when the title, content and warning are
        // short.
        layout.setMinimumHeight(650);
        layout.setBackgroundDrawable(makeRoundedBackground("#3A232F", 20));
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // A ScrollView takes a single child, so every row is first gathered into innerLayout.
        ScrollView scrollView = new ScrollView(context);

        LinearLayout innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        // Judul
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(21);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(0, 0, 0, 25);

        // ⚠️ Peringatan
        LinearLayout warningLayout = new LinearLayout(context);
        warningLayout.setOrientation(LinearLayout.VERTICAL);
        warningLayout.setPadding(30, 30, 30, 30);
        // The light fill pairs with the icon and text colour, which reuse the card's dark shade so
        // they read against it.
        warningLayout.setBackgroundDrawable(makeRoundedBackground("#FFF0D1", 12));
        warningLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // ikon peringatan kecil di atas
        TextView warnIcon = new TextView(context);
        warnIcon.setText("⚠️");
        warnIcon.setTextSize(28);
        warnIcon.setGravity(Gravity.CENTER);
        warnIcon.setTypeface(Typeface.DEFAULT_BOLD);
        warnIcon.setTextColor(Color.parseColor("#3A232F"));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.setMargins(0, 0, 0, 15);
        warnIcon.setLayoutParams(iconParams);
        warningLayout.addView(warnIcon);

        // teks peringatan
        TextView warningText = new TextView(context);
        warningText.setText(messageText);
        warningText.setTextSize(15);
        warningText.setTextColor(Color.parseColor("#3A232F"));
        warningText.setTypeface(Typeface.DEFAULT_BOLD);
        warningText.setGravity(Gravity.CENTER);
        // Adds 8 px to each line and then scales by 1.1, which spaces out multi-line warnings.
        warningText.setLineSpacing(8, 1.1f);
        warningLayout.addView(warningText);

        // Susun semua ke layout utama
        innerLayout.addView(titleView);
        // The order of these addView calls fixes the top-to-bottom order: title, caller content,
        // then warning.
        innerLayout.addView(content);
        innerLayout.addView(warningLayout);
        scrollView.addView(innerLayout);
        layout.addView(scrollView);

        root.addView(layout);

        TextView close = new TextView(context);
        close.setText("✕");
        close.setTextSize(22);
        close.setTypeface(Typeface.DEFAULT_BOLD);
        close.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        closeParams.setMargins(0, 15, 25, 0);
        close.setLayoutParams(closeParams);
        // The close label is added after the card, so the FrameLayout draws it on top of the
        // card's corner.
        root.addView(close);

        // The dialog is created before the listener is wired because the listener needs the dialog
        // instance to dismiss it.
        AlertDialog dialog = builder.setView(root).create();
        close.setOnClickListener(new DismissClickListener(dialog));

        dialog.show();
        // Clearing the window's default background leaves only the rounded card and the
        // transparent padding visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static View makeCommandView(Context context, String command) {
        TextView view = new TextView(context);
        view.setText(command);
        view.setTextSize(14);
        view.setTypeface(Typeface.MONOSPACE);
        view.setTextColor(Color.WHITE);
        view.setPadding(35, 22, 35, 22);
        view.setFocusable(true);
        view.setClickable(true);
        view.setBackgroundDrawable(makeRoundedBackground("#67361B", 12));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 25);
        view.setLayoutParams(params);

        // Each chip gets its own listener holding the same command string it displays, so tapping
        // copies exactly the shown text.
        view.setOnClickListener(new CopyCommandClickListener(context, command));

        return view;
    }

    /**
     * hex must be a format Color.parseColor accepts; any other string throws
     * IllegalArgumentException. radius is in pixels.
     */
    private static GradientDrawable makeRoundedBackground(String hex, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor(hex));
        shape.setCornerRadius(radius);
        return shape;
    }

    private static class DismissClickListener implements View.OnClickListener {

        private final AlertDialog dialog;

        DismissClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    private static class CopyCommandClickListener implements View.OnClickListener {

        private final Context context;
        private final String command;

        CopyCommandClickListener(Context context, String command) {
            this.context = context;
            this.command = command;
        }

        @Override
        public void onClick(View v) {
            ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is labelled "command" and carries the raw command text as plain text.
            clip.setPrimaryClip(ClipData.newPlainText("command", command));
            Toast.makeText(context, "Disalin ke clipboard", Toast.LENGTH_SHORT).show();
        }
    }
}
