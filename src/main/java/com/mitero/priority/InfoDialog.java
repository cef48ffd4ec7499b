/*
 * Shows a title-and-message dialog on a plain Dialog. The dialog is a rounded dark card inside a
 * ScrollView, with a white close icon over the top-right corner, in a transparent window 90% of
 * the screen width wide. A runnable posted to the root view later caps the scroll area at 340 dp,
 * so a long message scrolls instead of growing the dialog. The class extends ImageView and its
 * constructors call an empty init, but show is static and creates no instance.
 */
package com.mitero.priority;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class InfoDialog extends ImageView {

	public InfoDialog(Context context) {
		super(context);
		init();
	}

	public InfoDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InfoDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
	}

	public static void show(Context context, String title, String message) {
		final Dialog dialog = new Dialog(context);
		// The no-title feature must be requested before setContentView, because Android rejects
		// feature requests once content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout rootLayout = new FrameLayout(context);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		ScrollView sv = new ScrollView(context);
		sv.setFillViewport(true);
		sv.setOverScrollMode(ScrollView.OVER_SCROLL_IF_CONTENT_SCROLLS);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 24 dp of padding on every side is converted to pixels, so the spacing scales with screen
		// density.
		layout.setPadding(dpToPixels(context, 24), dpToPixels(context, 24),
				dpToPixels(context, 24), dpToPixels(context, 24));
		layout.setBackground(createRoundedBackground(Color.parseColor("#3A232F")));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		layout.setLayoutParams(layoutParams);
		// Judul
		TextView titleText = new TextView(context);
		titleText.setText(title);
		titleText.setTextSize(20);
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleText.setTextColor(Color.WHITE);
		titleText.setPadding(0, 0, 0, dpToPixels(context, 12));
		layout.addView(titleText);
		// Pesan
		TextView messageText = new TextView(context);
		messageText.setText(message);
		messageText.setTextSize(17);
		messageText.setLineSpacing(0, 1.3f);
		// The grey message text under the white title sets the two apart, and the 1.3 line
		// multiplier loosens long paragraphs.
		messageText.setTextColor(Color.parseColor("#CCCCCC"));
		layout.addView(messageText);
		sv.addView(layout);
		// Tombol Close
		ImageView closeBtn = new ImageView(context);
		closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeBtn.setColorFilter(Color.WHITE);
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
				dpToPixels(context, 32), dpToPixels(context, 32));
		closeParams.gravity = Gravity.END | Gravity.TOP;
		closeParams.setMargins(0, dpToPixels(context, 14), dpToPixels(context, 14), 0);
		closeBtn.setLayoutParams(closeParams);
		// The ScrollView is added before the close icon, so the icon is drawn above the card.
		rootLayout.addView(sv);
		rootLayout.addView(closeBtn);
		dialog.setContentView(rootLayout);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams wlp = window.getAttributes();
			// Worked example: a 1080 px wide screen gives 972 px. The cast drops any fraction.
			wlp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
			wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wlp.gravity = Gravity.CENTER;
			window.setAttributes(wlp);
		}
		// Worked example: at density 2.0, 340 dp is 680 px.
		final int maxHeight = dpToPixels(context, 340);
		// The check is posted to run later on the UI thread, after show, rather than now, when
		// getHeight() is still 0 before any layout.
		rootLayout.post(new ScrollHeightLimiter(sv, maxHeight));
		closeBtn.setOnClickListener(new CloseClickListener(dialog));
		dialog.show();
	}

	private static GradientDrawable createRoundedBackground(int color) {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(color);
		bg.setCornerRadius(34f);
		return bg;
	}

	/**
	 * Worked example: 24 dp at density 3.0 gives 72 px, while at 1.33 it gives 31.92, which the
	 * int cast truncates to 31.
	 */
	private static int dpToPixels(Context context, int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				context.getResources().getDisplayMetrics());
	}

	private static class ScrollHeightLimiter implements Runnable {
		private final ScrollView scrollView;
		private final int maxHeight;

		ScrollHeightLimiter(ScrollView scrollView, int maxHeight) {
			this.scrollView = scrollView;
			this.maxHeight = maxHeight;
		}

		@Override
		public void run() {
			// The limiter only ever shrinks the ScrollView, so shorter content keeps its natural
			// height. It runs once, so content that grows later is not rechecked.
			if (scrollView.getHeight() > maxHeight) {
				ViewGroup.LayoutParams svParams = scrollView.getLayoutParams();
				svParams.height = maxHeight;
				// Reassigning the params with a fixed height asks for a new layout, after which
				// the ScrollView scrolls its content within maxHeight.
				scrollView.setLayoutParams(svParams);
			}
		}
	}

	private static class CloseClickListener implements View.OnClickListener {
		private final Dialog dialog;

		CloseClickListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
}
