/*
 * Writes info-level Logcat lines, printing a null message as the text null.
 */
package com.nortetia.roav.location.output;

import android.util.Log;

/**
 * Log of the location layer.
 */
public final class LocationLogs {

    private LocationLogs() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
