/*
 * Converts dp to whole pixels, rounded to nearest. 3 dp at density 1.5 is 4.5, and adding 0.5 then
 * truncating gives 5.
 */
package com.qc.app.library.popupdialog.util;

import android.content.Context;

public class DpUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
