/*
 * Reads and writes keep-alive timestamps in one shared-preferences file opened in multi-process
 * mode, so every process sees the same values. Each save stores the current time and commits with
 * apply, which writes asynchronously. The first-activity time reads 0 when it was never saved.
 */
package com.nortetia.roav.keepalive;

import android.content.Context;

import com.nortetia.roav.utils.storage.SPHelper;

/**
 * The keep-alive times in the shared multi-process file, all in System.currentTimeMillis() so
 * KeepAliveManager can compare them with one another.
 */
class KeepAliveUtils {

    private static SPHelper sp(Context context) {
        // The helper is looked up on every call rather than cached.
        return SPHelper.get(context, KeepAliveConstant.SP_FILE_MULTI, Context.MODE_MULTI_PROCESS);
    }

    static long getFirstActivityCreateTime(Context context) {
        return sp(context).getLong(KeepAliveConstant.FIRST_ACTIVITY_START_TIME, 0L);
    }

    static void saveMainApplicationStartTime(Context context) {
        sp(context).putLong(KeepAliveConstant.APPLICATION_START_TIME, System.currentTimeMillis()).apply();
    }

    static void saveFirstActivityCreateTime(Context context) {
        sp(context).putLong(KeepAliveConstant.FIRST_ACTIVITY_START_TIME, System.currentTimeMillis()).apply();
    }

    static void saveJobScheduleTime(Context context) {
        sp(context).putLong(KeepAliveConstant.SCHEDULE_START_TIME, System.currentTimeMillis()).apply();
    }

    static void deleteJobScheduleTime(Context context) {
        sp(context).remove(KeepAliveConstant.SCHEDULE_START_TIME).apply();
    }
}
