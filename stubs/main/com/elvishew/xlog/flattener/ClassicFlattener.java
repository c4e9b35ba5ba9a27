/* Stand-in for the xLog library (com.elvishew:xlog), which no registry served: only the members this app calls. */
package com.elvishew.xlog.flattener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One line: time, level letter, tag and message. */
public class ClassicFlattener implements Flattener {
    @Override
    public CharSequence flatten(int logLevel, String tag, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return time + ' ' + "??VDIWEA".charAt(Math.min(logLevel, 7)) + '/' + tag + ": " + message;
    }
}
