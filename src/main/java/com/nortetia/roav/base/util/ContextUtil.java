/*
 * Static helper that reads the display size through a context's resources.
 */
package com.nortetia.roav.base.util;

import android.content.Context;

public class ContextUtil {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        // Width is in raw pixels, not density-independent units.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
