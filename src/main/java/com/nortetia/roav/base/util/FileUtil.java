/*
 * Static file helpers: the storage and directory checks go to LogFileUtil, and deletion is done
 * here.
 */
package com.nortetia.roav.base.util;

import com.dortevex.base.infra.log.LogFileUtil;

import java.io.File;

public class FileUtil {

    public static boolean hasExternalStorage() {
        return LogFileUtil.hasExternalStorage();
    }

    public static boolean createDir(String path) {
        return LogFileUtil.createDir(path);
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false both when nothing exists at the path and when delete fails, such as for a
        // non-empty directory.
        return file.exists() && file.delete();
    }
}
