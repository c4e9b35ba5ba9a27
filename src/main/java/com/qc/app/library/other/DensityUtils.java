/*
 * Reads the screen size in pixels and converts dp to pixels using the context's display metrics.
 */
package com.qc.app.library.other;

import android.content.Context;
import android.util.TypedValue;

/**
 * 屏幕尺寸与 dp 换算。
 */
public class DensityUtils {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp 值换成像素。
     */
    public static float getMetricSize(Context context, float dp) {
        // Returns an unrounded float equal to dp times density; 10 dp at density 2.0 gives 20.0
        // px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
