/* Stand-in for the xLog library (com.elvishew:xlog), which no registry served: only the members this app calls. */
package com.elvishew.xlog.flattener;

public interface Flattener {
    CharSequence flatten(int logLevel, String tag, String message);
}
