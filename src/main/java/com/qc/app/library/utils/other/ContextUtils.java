/*
 * An eagerly created singleton that holds the application context; getContext returns null until
 * setContext runs.
 */
package com.qc.app.library.utils.other;

import android.content.Context;

/**
 * 保存全局 Application Context。
 */
public class ContextUtils {

    private static final ContextUtils INSTANCE = new ContextUtils();

    private Context context;

    private ContextUtils() {
    }

    public static ContextUtils getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Storing the application context keeps no activity alive; a null argument throws.
        this.context = context.getApplicationContext();
    }
}
