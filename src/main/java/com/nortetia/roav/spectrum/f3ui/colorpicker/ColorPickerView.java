/*
 * Paints a hue sweep under a white-to-transparent radial overlay and maps each touch to a colour
 * by its polar position, with value fixed at 1. The hsv array is shared: setColor and every touch
 * overwrite it, and onDraw places the marker from it, so the marker follows whichever came last.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the angle gives the hue, the distance from the centre the saturation (full
 * brightness). Touching it picks a colour and shows the picked point (the panel); a preset
 * chosen elsewhere dismisses the panel.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        /** A drag moves over the wheel. */
        void onColorChanging(int color);

        /** The finger is lifted. */
        void onColorChangeEnd(int color);

        /** The finger touches the wheel. */
        void onColorBegin(int color);
    }

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 1f, 1f};
    private OnColorChangedListener listener;
    private boolean panelShown;
    private int color = Color.RED;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelPaint.setStyle(Paint.Style.STROKE);
        panelPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        panelPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given colour's point on the wheel.
     */
    public void setColor(int color) {
        this.color = color;
        // The brightness of a dark colour lands in hsv[2], which onDraw does not use, so the
        // marker shows only hue and saturation.
        Color.colorToHSV(color, hsv);
        panelShown = true;
        invalidate();
    }

    public void disMissPanel() {
        panelShown = false;
        invalidate();
    }

    /**
     * Half the smaller side is used, so the wheel fits inside a view that is not square.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f;
        float cy = h / 2f;
        // Thirteen stops at 0, 30, ..., 330, plus 360 % 360 = 0, repeat red at the end, so the
        // sweep closes without a seam on the positive x axis.
        int[] hues = new int[13];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{(i * 30) % 360, 1f, 1f});
        }
        wheelPaint.setShader(new SweepGradient(cx, cy, hues, null));
        // RadialGradient needs a positive radius, so a zero-sized layout keeps the old shader.
        if (radius() > 0) {
            // White at the centre fading to transparent at the rim gives saturation 0 in the
            // middle and the full hue at the edge.
            saturationPaint.setShader(new RadialGradient(cx, cy, radius(), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        canvas.drawCircle(cx, cy, r, wheelPaint);
        canvas.drawCircle(cx, cy, r, saturationPaint);
        if (panelShown) {
            // Example: hue 90 with saturation 0.5 puts the marker half a radius straight below the
            // centre, because screen y grows downward.
            double angle = Math.toRadians(hsv[0]);
            float d = hsv[1] * r;
            float px = cx + (float) (Math.cos(angle) * d);
            float py = cy + (float) (Math.sin(angle) * d);
            canvas.drawCircle(px, py, r / 12, panelPaint);
        }
    }

    /**
     * The colour under the point (x, y); a point outside the wheel takes the rim's colour.
     */
    private int colorAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float r = radius();
        // atan2 on downward y turns the same way as the sweep; a point straight above gives -90,
        // which is moved into range as 270.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360;
        }
        // Saturation is clamped to 1 past the rim, and a zero radius skips the division.
        float saturation = r <= 0 ? 1f : Math.min(1f, (float) Math.hypot(dx, dy) / r);
        hsv[0] = hue;
        hsv[1] = saturation;
        hsv[2] = 1f;
        return Color.HSVToColor(hsv);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This keeps a scrolling parent from taking over the drag; the hold is released on
                // up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                color = colorAt(event.getX(), event.getY());
                panelShown = true;
                invalidate();
                if (listener != null) {
                    listener.onColorBegin(color);
                }
                // Consuming the down event is what makes the move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                color = colorAt(event.getX(), event.getY());
                invalidate();
                if (listener != null) {
                    listener.onColorChanging(color);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel is also reported as the end, with the colour under its last coordinates.
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                color = colorAt(event.getX(), event.getY());
                invalidate();
                if (listener != null) {
                    listener.onColorChangeEnd(color);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
