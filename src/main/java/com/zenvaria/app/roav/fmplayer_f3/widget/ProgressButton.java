/*
 * Draws a button with centred text and, after startAnim, a 270-degree arc spinning in front of the
 * text. A ValueAnimator supplies the arc's start angle and forces each redraw. The startAnim flag
 * is all onDraw checks, so stopAnim clears it, cancels the animator and redraws without the arc
 * before running its callback. isStartAnim reports the same flag, so callers can tell whether the
 * spinner is showing.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * The connect button: its text, and while a connection is being made a turning arc in front of
 * the text. {@link #stopAnim(OnStopAnim)} ends the arc and then calls back.
 */
@SuppressLint("AppCompatCustomView")
public class ProgressButton extends TextView {

    private static final int BUTTON_COLOR = Color.parseColor("#1DC9B7");

    public interface OnStopAnim {
        void Stop();
    }

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private ValueAnimator animator;
    private float startAngle;
    private boolean startAnim;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // A background from the layout or style wins; only a view without one gets the filled
        // shape with 24dp corners.
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(BUTTON_COLOR);
            background.setCornerRadius(24 * getResources().getDisplayMetrics().density);
            setBackground(background);
        }
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setButtonText(String text) {
        setText(text);
    }

    public boolean isStartAnim() {
        return startAnim;
    }

    public void startAnim() {
        startAnim = true;
        // Each pass moves the start angle from 0 to 360 over 1000 ms, linearly and with no end, so
        // the arc turns once per second.
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Ends the turning arc (if any) and then calls {@code onStopAnim}.
     */
    public void stopAnim(OnStopAnim onStopAnim) {
        startAnim = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Redraws at once so the arc disappears, since the cancelled animator no longer calls
        // invalidate.
        invalidate();
        if (onStopAnim != null) {
            onStopAnim.Stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator when the view leaves its window, so it stops moving the angle
        // and invalidating a detached view.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!startAnim) {
            return;
        }
        float textWidth = getPaint().measureText(getText().toString());
        // The arc scales with the button height and sits two radii left of where the centred text
        // begins: a 300 by 50 px button with text 100 px wide gives radius 10 and cx = (300 - 100)
        // / 2 - 20 = 80.
        float radius = getHeight() / 5f;
        float cx = (getWidth() - textWidth) / 2 - radius * 2;
        float cy = getHeight() / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Takes the text colour on every draw, so arc and text always match.
        arcPaint.setColor(getCurrentTextColor());
        canvas.drawArc(arcRect, startAngle, 270, false, arcPaint);
    }
}
