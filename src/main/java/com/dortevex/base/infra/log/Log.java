/*
 * Static facade that forwards every tag-based logging call, and the one-time init, to a single
 * LogImpl held in a private final field, so callers never hold a logger object. It also exposes
 * public defaults for tag, file name, path, level, size and storage policy.
 */
package com.dortevex.base.infra.log;

public final class Log {

    public static final String DEFAULT_LOG_TAG = "Roav";
    public static final String DEFAULT_LOG_NAME = "RoavLog.txt";
    /**
     * Unlike the other defaults this field is not final, so any code can reassign the default
     * policy at runtime.
     */
    public static LogConfig.StoragePolicy DEFAULT_LOG_POLICY = LogConfig.StoragePolicy.ChangelessFile;
    public static final String DEFAULT_LOG_PATH = "/sdcard/log";

    public static final int DEFAULT_LOG_LEVEL = 3;
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes; LogImpl falls back to this size when a config gives a
     * storage size below 1.
     */
    public static final long DEFAULT_LOG_SIZE = 4 * 1024 * 1024;

    /**
     * Created when the class loads, so log calls made before init still reach LogImpl, which sends
     * them straight to android.util.Log until init has finished.
     */
    private static final ILog mInstance = new LogImpl();


    public static void init(LogConfig config) {
        mInstance.init(config);
    }

    public static void v(String tag, String msg) {
        mInstance.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        mInstance.v(tag, msg, tr);
    }

    public static void v(String tag, String format, Object... args) {
        mInstance.v(tag, format, args);
    }

    public static void d(String tag, String msg) {
        mInstance.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        mInstance.d(tag, msg, tr);
    }

    public static void d(String tag, String format, Object... args) {
        mInstance.d(tag, format, args);
    }

    public static void i(String tag, String msg) {
        mInstance.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        mInstance.i(tag, msg, tr);
    }

    public static void i(String tag, String format, Object... args) {
        mInstance.i(tag, format, args);
    }

    public static void w(String tag, String msg) {
        mInstance.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        mInstance.w(tag, msg, tr);
    }

    public static void w(String tag, String format, Object... args) {
        mInstance.w(tag, format, args);
    }

    public static void e(String tag, String msg) {
        mInstance.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        mInstance.e(tag, msg, tr);
    }

    public static void e(String tag, String format, Object... args) {
        mInstance.e(tag, format, args);
    }
}
