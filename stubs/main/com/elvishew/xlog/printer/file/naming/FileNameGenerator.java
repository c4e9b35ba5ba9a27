/* Stand-in for the xLog library (com.elvishew:xlog), which no registry served: only the members this app calls. */
package com.elvishew.xlog.printer.file.naming;

public interface FileNameGenerator {
    String generateFileName(int logLevel, long timestamp);
}
