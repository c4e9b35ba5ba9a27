/*
 * Static wrapper over android.util.Log for Bluetooth messages, using a fixed tag unless a tag is
 * passed.
 */
package com.nortetia.roav.bluetooth.util;

import android.util.Log;

/**
 * Log of the Bluetooth layer, written through android.util.Log under one tag.
 */
public final class BTLog {

    private static final String TAG = "BTLog";

    /**
     * Private constructor, since the class has only static methods.
     */
    private BTLog() {
    }

    public static void i(String msg) {
        // String.valueOf turns a null message into "null", because Log rejects a null message.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void wtf(Throwable tr) {
        Log.wtf(TAG, tr);
    }
}
