/*
 * Shows short toasts from anywhere using the stored application context; before setContext has
 * run, showShortToast silently does nothing.
 */
package com.qc.app.library.utils.other;

import android.content.Context;
import android.widget.Toast;

/**
 * 短 Toast，Context 由 Application 设置。
 */
public class ToastUtils {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showShortToast(int resId) {
        if (sContext != null) {
            Toast.makeText(sContext, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
