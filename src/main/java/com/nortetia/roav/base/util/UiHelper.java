/*
 * Small view helpers: long and short toasts, showing or hiding a view, and closing the soft
 * keyboard. The view helpers do nothing when given a null view.
 */
package com.nortetia.roav.base.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class UiHelper {
    /**
     * toast with text
     */
    public static void showLongToast(Context context, CharSequence message) {
        // Toast must be called on a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * toast with text
     */
    public static void showShortToast(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * set view visibility
     */
    public static void setViewVisibility(View v, boolean visibility) {
        if (v != null) {
            // false gives GONE, not INVISIBLE, so the hidden view also gives up its layout space.
            v.setVisibility((visibility) ? View.VISIBLE : View.GONE);
        }
    }

    public static void hideKeyBord(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard for the window this view is attached to, using no flags.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
