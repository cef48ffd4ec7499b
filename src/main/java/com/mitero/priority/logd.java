package com.mitero.priority;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The on/off switch of the main screen. A tap flips it, and its listener hears every change,
 * setChecked's too.
 */
public class logd extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public logd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) return;
        this.checked = checked;
        invalidate();
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        // On: a brown track with a light knob on the right. Off: a grey track, knob on the left.
        paint.setColor(checked ? Color.parseColor("#67361B") : Color.parseColor("#4A4642"));
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(checked ? Color.parseColor("#FFF0D1") : Color.LTGRAY);
        canvas.drawCircle(checked ? getWidth() - radius : radius, radius, radius - 4, paint);
    }
}
