/* Stand-in for the xLog library (com.elvishew:xlog), which no registry served: only the members this app calls. */
package com.elvishew.xlog;

import com.elvishew.xlog.printer.Printer;

/** Formats each call and hands it to every printer given to init, from the configured level up. */
public class XLog {
    private static LogConfiguration sConfig = new LogConfiguration.Builder().build();
    private static Printer[] sPrinters = new Printer[0];

    public static void init(LogConfiguration config, Printer... printers) {
        sConfig = config;
        sPrinters = printers;
    }

    private static void print(int level, String msg, Throwable tr) {
        if (level < sConfig.logLevel) {
            return;
        }
        String text = tr == null ? msg : msg + '\n' + android.util.Log.getStackTraceString(tr);
        for (Printer p : sPrinters) {
            p.println(level, sConfig.tag, text);
        }
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static void v(String msg) { print(android.util.Log.VERBOSE, msg, null); }
    public static void v(String msg, Throwable tr) { print(android.util.Log.VERBOSE, msg, tr); }
    public static void v(String format, Object... args) { print(android.util.Log.VERBOSE, format(format, args), null); }
    public static void d(String msg) { print(android.util.Log.DEBUG, msg, null); }
    public static void d(String msg, Throwable tr) { print(android.util.Log.DEBUG, msg, tr); }
    public static void d(String format, Object... args) { print(android.util.Log.DEBUG, format(format, args), null); }
    public static void i(String msg) { print(android.util.Log.INFO, msg, null); }
    public static void i(String msg, Throwable tr) { print(android.util.Log.INFO, msg, tr); }
    public static void i(String format, Object... args) { print(android.util.Log.INFO, format(format, args), null); }
    public static void w(String msg) { print(android.util.Log.WARN, msg, null); }
    public static void w(String msg, Throwable tr) { print(android.util.Log.WARN, msg, tr); }
    public static void w(String format, Object... args) { print(android.util.Log.WARN, format(format, args), null); }
    public static void e(String msg) { print(android.util.Log.ERROR, msg, null); }
    public static void e(String msg, Throwable tr) { print(android.util.Log.ERROR, msg, tr); }
    public static void e(String format, Object... args) { print(android.util.Log.ERROR, format(format, args), null); }
}
