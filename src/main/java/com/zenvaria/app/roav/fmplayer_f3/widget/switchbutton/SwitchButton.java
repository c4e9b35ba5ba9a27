/*
 * Draws its own track and thumb instead of a button drawable, and sizes itself to 48 by 28 dp plus
 * padding unless the parent dictates otherwise. It keeps its own copy of the checked-change
 * listener so that setCheckedNoEvent can unhook it from CompoundButton for one setChecked and then
 * put it back.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a track with a round thumb, turquoise with the thumb at the right when
 * checked, grey with the thumb at the left when not. A tap toggles it and tells the
 * OnCheckedChangeListener; {@link #setCheckedNoEvent(boolean)} sets it without telling.
 */
public class SwitchButton extends CompoundButton {

    private static final int ON_COLOR = Color.parseColor("#1DC9B7");
    private static final int OFF_COLOR = Color.parseColor("#CCCCCC");
    private static final int THUMB_COLOR = Color.WHITE;
    private static final int WIDTH_DP = 48;
    private static final int HEIGHT_DP = 28;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    /**
     * Copy of the listener given to CompoundButton, kept here so setCheckedNoEvent can restore it.
     */
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Removes the default check mark drawable so only what onDraw paints is seen.
        setButtonDrawable(null);
        setClickable(true);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        onCheckedChangeListener = listener;
    }

    /**
     * Sets the state without calling the OnCheckedChangeListener (e.g. when showing a stored
     * value).
     */
    public void setCheckedNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        // Putting the same listener back means later taps report again.
        super.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the wanted size unless the parent's spec caps or fixes it; at density
        // 2 with no padding the view asks for 96 by 56 px.
        setMeasuredDimension(
                resolveSize((int) (WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        trackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // Half the track height gives fully round ends. The thumb is 15% smaller than that radius
        // so a ring of track shows around it: a 56 px track gives radius 28 and a thumb of radius
        // 23.8.
        float radius = trackRect.height() / 2;
        paint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(trackRect, radius, radius, paint);
        float inset = radius * 0.15f;
        // The thumb's centre is one radius in from the matching end, so it sits inside that end
        // cap.
        float cx = isChecked() ? trackRect.right - radius : trackRect.left + radius;
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(cx, trackRect.centerY(), radius - inset, paint);
    }
}
