/*
 * Provides plain file storage for the cache layers. Byte and string writes create missing parent
 * directories and then save through FileUtils, and reads give null on an empty path or an I/O
 * failure. Delete walks a file or a directory tree and asks an IDeleteStrategy about each entry.
 * The static helpers share getValidFile, which only rejects an empty path, and makeExecutableFile,
 * which also creates parent directories. FileCalc sums file or directory sizes in a chosen unit,
 * and object reads and writes are left to subclasses.
 */
package com.nortetia.roav.cache.op.process;

import android.text.TextUtils;
import android.util.Log;

import com.nortetia.roav.cache.op.IDeleter;
import com.nortetia.roav.cache.op.IReader;
import com.nortetia.roav.cache.op.IWriter;
import com.nortetia.roav.cache.strategy.IDeleteStrategy;
import com.nortetia.roav.utils.file.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class BaseCache implements IWriter, IReader, IDeleter {

    @Override
    public boolean writeBytes(String path, byte[] content) {
        // makeExecutableFile returns null only for a null or empty path, so the save runs for any
        // other path.
        return (null != makeExecutableFile(path)) && FileUtils.saveFile(path, content);
    }

    @Override
    public boolean writeString(String path, String content) {
        return (null != makeExecutableFile(path)) && FileUtils.saveFile(path, content);
    }

    @Override
    public byte[] readBytes(String path) {
        byte[] bytes = null;
        // The path only has to be non-empty, not existing; a missing file surfaces as an
        // IOException, which is logged, and the method returns null.
        if (null != getValidFile(path)) {
            try {
                bytes = FileUtils.readBytes(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    @Override
    public String readString(String path) {
        String content = null;
        if (null != getValidFile(path)) {
            try {
                content = FileUtils.readString(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    @Override
    public boolean delete(String path, IDeleteStrategy strategy) {
        // The result only reports that the path was an existing file or directory; it stays true
        // even when the strategy declines every deletion or a delete fails.
        boolean deleted = false;
        File file = getValidFile(path);
        if (file != null) {
            if (file.isFile()) {
                del(file, strategy);
                deleted = true;
            } else if (file.isDirectory()) {
                delDir(file, strategy);
                deleted = true;
            }
        }
        return deleted;
    }

    private void del(File file, IDeleteStrategy strategy) {
        // The strategy both filters and is notified before deletion; the log uses ASSERT priority
        // so it shows at any log level.
        if (strategy.delete(file)) {
            Log.println(Log.ASSERT, "DEL", String.format("del FILE : %s", file.getAbsoluteFile()));
            file.delete();
        }
    }

    /**
     * Depth first: each approved child directory is emptied and then offered again inside its own
     * call, so the strategy sees every subdirectory twice. A directory that still holds files the
     * strategy kept cannot be deleted by File.delete.
     */
    private void delDir(File file, IDeleteStrategy strategy) {
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (File f : fileList) {
                if (strategy.delete(f)) {
                    if (f.isDirectory()) {
                        delDir(f, strategy);
                    }
                    if (f.isFile()) {
                        // Plain files inside a directory are renamed and then deleted, without the
                        // log line that del writes.
                        rename(f.getAbsolutePath()).delete();
                    }
                }
            }
        }
        if (strategy.delete(file)) {
            rename(file.getAbsolutePath()).delete();
        }
    }

    private File rename(String path) {
        // Drops a trailing separator so the suffix attaches to the name, e.g. /a/b/ becomes /a/b
        // followed by the current milliseconds.
        if (path.endsWith(File.separator)) {
            int index = path.lastIndexOf(File.separator);
            path = path.substring(0, index);
        }
        File renamedFile = new File(path + System.currentTimeMillis());
        // If the rename fails, the returned file does not exist, so the following delete does
        // nothing and the original stays.
        new File(path).renameTo(renamedFile);
        return renamedFile;
    }

    // 以下为常用方法
    public static File[] listFiles(String path) {
        // Gives null for an empty path, and File.listFiles also gives null when the path is not a
        // readable directory.
        File destFile = getValidFile(path);
        return (null == destFile) ? null : destFile.listFiles();
    }

    public static InputStream openInputStream(String path) {
        FileInputStream fis = null;
        File destFile = getValidFile(path);
        // A stream is opened only for an existing, readable non-directory; otherwise null is
        // returned, and the caller must close any stream it gets.
        if (null != destFile && destFile.exists() && !destFile.isDirectory() && destFile.canRead()) {
            try {
                fis = new FileInputStream(destFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return fis;
    }

    public static OutputStream openOutputStream(String path, boolean isAppend) {
        File destFile = makeExecutableFile(path);
        FileOutputStream fos = null;
        if (null != destFile) {
            try {
                // Without isAppend the file is truncated as soon as it opens.
                fos = new FileOutputStream(destFile, isAppend);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return fos;
    }

    public static File create(String path) {
        File destFile = makeExecutableFile(path);
        if (null != destFile) {
            try {
                // createNewFile returning false for an existing file is ignored, so the file is
                // still returned; only an IOException turns the result into null.
                destFile.createNewFile();
            } catch (IOException e) {
                destFile = null;
            }
        }
        return destFile;
    }

    public static File getValidFile(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    public static File makeExecutableFile(String path) {
        File destFile = getValidFile(path);
        if (null != destFile) {
            // Only ancestors are created with mkdirs; the file itself is left for the writer.
            File parent = destFile.getParentFile();

            if (!parent.exists()) {
                parent.mkdirs();
            }
        }
        return destFile;
    }

    /**
     * B, KB, MB and GB are powers of two used as shift counts, e.g. KB 10 divides by 1024.
     */
    public static class FileCalc {

        public static final int B = 0;
        public static final int KB = 10;
        public static final int MB = 20;
        public static final int GB = 30;

        /**
         * A missing path falls to getFileSize, which gives 0, and any exception also leaves 0, so
         * both report 0.0.
         */
        public static double getSize(String filePath, int type) {
            File file = new File(filePath);
            long blockSize = 0;
            try {
                if (file.isDirectory()) {
                    blockSize = getFileSizes(file);
                } else {
                    blockSize = getFileSize(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return format(blockSize, type);
        }

        private static long getFileSize(File file) {
            long size = 0;
            if (file.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    // Uses the stream's channel size as the file size.
                    size = fis.getChannel().size();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != fis) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return size;
        }

        /**
         * Sums recursively; a directory that cannot be listed contributes 0.
         */
        private static long getFileSizes(File f) throws Exception {
            long size = 0;
            File flist[] = f.listFiles();
            if (null != flist) {
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory()) {
                        size = size + getFileSizes(flist[i]);
                    } else {
                        size = size + getFileSize(flist[i]);
                    }
                }
            }
            return size;
        }

        // type 为 2 的幂次，按其换算单位
        private static double format(long fileS, int type) {
            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            return Double.valueOf(df.format(fileS / Math.pow(2, type)));
        }
    }
}
