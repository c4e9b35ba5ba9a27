/*
 * Places one label from the paint's font metrics and measured width, then draws it rotated about
 * its anchor. Alignment is forced to LEFT because the computed left edge already includes any
 * horizontal centring.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget.charts;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a chart text at an anchor point, placed by {@link TextAxisType} and turned by an angle
 * (degrees) about the anchor.
 */
public class GraphTextHelper {

    public void drawText(Canvas canvas, Paint paint, String text, float x, float y, float angle,
                         TextAxisType type) {
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float width = paint.measureText(text);
        float left;
        float baseline;
        switch (type) {
            case LEFT_CENTER:
                left = x;
                // Ascent is negative, so subtracting half of ascent plus descent lowers the
                // baseline until the text's middle sits on y; ascent -30 and descent 8 give a
                // baseline of y + 11.
                baseline = y - (metrics.ascent + metrics.descent) / 2;
                break;
            case CENTER_TOP:
                left = x - width / 2;
                baseline = y - metrics.ascent;
                break;
            case CENTER:
            default:
                left = x - width / 2;
                baseline = y - (metrics.ascent + metrics.descent) / 2;
                break;
        }
        canvas.save();
        // Rotating about the anchor itself keeps the anchor fixed whatever the angle.
        canvas.rotate(angle, x, y);
        canvas.drawText(text, left, baseline, paint);
        canvas.restore();
    }
}
