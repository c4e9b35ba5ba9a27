package com.nortetia.roav.spectrum.f3interaction;

import com.qc.app.common.event.AppLogs;

/**
 * Log of the parking-spot recording, kept apart from the other logs by its tag.
 */
public class LocatingLogs {
    private static final String PREFIX = "Locating_";

    public static void d(String tag, String msg) {
        AppLogs.d(PREFIX + tag, msg);
    }
}
