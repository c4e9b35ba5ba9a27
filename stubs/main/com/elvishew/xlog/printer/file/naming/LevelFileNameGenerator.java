/* Stand-in for the xLog library (com.elvishew:xlog), which no registry served: only the members this app calls. */
package com.elvishew.xlog.printer.file.naming;

/** Errors, warnings and the rest in three files. */
public class LevelFileNameGenerator implements FileNameGenerator {
    @Override
    public String generateFileName(int logLevel, long timestamp) {
        return logLevel >= android.util.Log.ERROR ? "ERROR" : logLevel == android.util.Log.WARN ? "WARN" : "INFO";
    }
}
