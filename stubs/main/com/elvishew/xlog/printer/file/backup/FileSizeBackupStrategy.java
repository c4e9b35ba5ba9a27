/* Stand-in for the xLog library (com.elvishew:xlog), which no registry served: only the members this app calls. */
package com.elvishew.xlog.printer.file.backup;

import java.io.File;

/** Backs a log file up once it reaches the given size. */
public class FileSizeBackupStrategy implements BackupStrategy {
    private final long maxSize;

    public FileSizeBackupStrategy(long maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean shouldBackup(File file) {
        return file.length() >= maxSize;
    }
}
