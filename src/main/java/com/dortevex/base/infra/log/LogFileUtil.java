/*
 * Offers two static checks made before log files are written: whether shared external storage is
 * mounted, and whether a directory exists or can be made.
 */
package com.dortevex.base.infra.log;

import android.os.Environment;

import java.io.File;

/**
 * File checks for the log file printer.
 */
public class LogFileUtil {

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // Returns false when a plain file already sits at the path, because isDirectory and mkdirs
        // both fail then.
        return dir.isDirectory() || dir.mkdirs();
    }
}
