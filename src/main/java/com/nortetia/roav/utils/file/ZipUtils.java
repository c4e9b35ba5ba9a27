/*
 * Extracts a zip stream entry by entry into a folder and refuses any entry whose resolved path
 * would land outside that folder.
 */
package com.nortetia.roav.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts every entry of the zip into dir, keeping the entries' folders.
     */
    public static void unzip(String zipPath, String dir) throws IOException {
        File root = new File(dir);
        // The canonical form resolves .. and links, so the containment check compares real paths.
        String rootPath = root.getCanonicalPath();
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                String outPath = out.getCanonicalPath();
                // Adding the separator keeps a sibling such as /data/out2 from passing as inside
                // /data/out. An entry ../x resolves to /data/x and throws, and files written
                // before it stay on disk.
                if (!outPath.equals(rootPath) && !outPath.startsWith(rootPath + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry can come before any entry for its folder, so its parents are
                // created here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int read;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // this loop copies just one entry.
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
