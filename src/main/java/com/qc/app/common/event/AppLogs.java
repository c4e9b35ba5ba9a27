/*
 * Thin wrapper over android.util.Log that always logs. The one-argument forms use the "AppLogs"
 * tag. Every message goes through String.valueOf, so a null is logged as "null" instead of making
 * Log throw.
 */
package com.qc.app.common.event;

import android.util.Log;

/**
 * App 日志：一个参数时用默认 tag。
 */
public class AppLogs {

    private static final String TAG = "AppLogs";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
