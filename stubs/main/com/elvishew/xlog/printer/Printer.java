/* Stand-in for the xLog library (com.elvishew:xlog), which no registry served: only the members this app calls. */
package com.elvishew.xlog.printer;

public interface Printer {
    void println(int logLevel, String tag, String msg);
}
