/*
 * Static logger whose tag and on/off switch are shared across the whole process. init sets the
 * default tag for the one-argument methods, and setDebug gates every call. Messages go through
 * String.valueOf, so null is logged as "null".
 */
package com.qc.app.library.log;

import android.util.Log;

/**
 * 日志工具：init 设置默认 tag，setDebug 打开/关闭输出。
 */
public class LogUtil {

    private static String sTag = "LogUtil";

    /**
     * Off by default, so nothing is logged until setDebug(true) is called.
     */
    private static boolean sDebug = false;

    public static void init(String tag) {
        sTag = tag;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String msg) {
        d(sTag, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(sTag, msg);
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(sTag, msg);
    }

    public static void e(String tag, String msg) {
        if (sDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
