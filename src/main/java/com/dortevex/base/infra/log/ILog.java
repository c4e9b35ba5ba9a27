/*
 * Declares the contract for a logging backend: one setup call that takes a LogConfig, then five
 * severity levels, each offered as a plain message, a message with a throwable, and a format
 * string with arguments.
 */
package com.dortevex.base.infra.log;

/**
 * What Log hands each call to: init once, then v/d/i/w/e.
 */
interface ILog {

    /**
     * Receives the tag, minimum level and file storage settings gathered in LogConfig.
     */
    void init(LogConfig config);

    void v(String tag, String msg);

    void v(String tag, String msg, Throwable tr);

    void v(String tag, String format, Object... args);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void d(String tag, String format, Object... args);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void i(String tag, String format, Object... args);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);

    void w(String tag, String format, Object... args);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    void e(String tag, String format, Object... args);
}
