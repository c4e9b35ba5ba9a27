/* Stand-in for the xLog library (com.elvishew:xlog), which no registry served: only the members this app calls. */
package com.elvishew.xlog.printer.file;

import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.flattener.Flattener;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.backup.BackupStrategy;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Appends each flattened line to a file in the folder; a full file is renamed to NAME.bak. */
public class FilePrinter implements Printer {
    private final Builder b;

    FilePrinter(Builder b) {
        this.b = b;
    }

    @Override
    public synchronized void println(int logLevel, String tag, String msg) {
        File file = new File(b.folderPath, b.fileNameGenerator.generateFileName(logLevel, System.currentTimeMillis()));
        if (file.exists() && b.backupStrategy.shouldBackup(file)) {
            File backup = new File(file.getPath() + ".bak");
            backup.delete();
            file.renameTo(backup);
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(b.flattener.flatten(logLevel, tag, msg) + "\n");
        } catch (IOException e) {
            android.util.Log.e("FilePrinter", "write failed: " + file, e);
        }
    }

    public static class Builder {
        final String folderPath;
        FileNameGenerator fileNameGenerator = new ChangelessFileNameGenerator("log");
        Flattener flattener = new ClassicFlattener();
        BackupStrategy backupStrategy = new FileSizeBackupStrategy(1024 * 1024);

        public Builder(String folderPath) {
            this.folderPath = folderPath;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public Builder logFlattener(Flattener flattener) {
            this.flattener = flattener;
            return this;
        }

        public Builder backupStrategy(BackupStrategy strategy) {
            backupStrategy = strategy;
            return this;
        }

        public FilePrinter build() {
            return new FilePrinter(this);
        }
    }
}
