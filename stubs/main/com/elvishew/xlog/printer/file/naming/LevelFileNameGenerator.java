/* Stand-in for the xLog library (com.elvishew:xlog), which no registry served: only the members this app calls. */
package com.elvishew.xlog.printer.file.naming;

/** One file per level. */
public class LevelFileNameGenerator implements FileNameGenerator {
    @Override
    public String generateFileName(int logLevel, long timestamp) {
        return android.util.Log.ERROR <= logLevel ? "ERROR" : logLevel == android.util.Log.WARN ? "WARN"
                : logLevel == android.util.Log.INFO ? "INFO" : logLevel == android.util.Log.DEBUG ? "DEBUG" : "VERBOSE";
    }
}
