/*
 * Static helpers for reading and writing whole files as bytes or UTF-8 text, plus recursive
 * deletion.
 */
package com.nortetia.roav.utils.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /**
     * Replaces the file's content; false when it cannot be written.
     */
    public static boolean saveFile(String path, byte[] content) {
        // FileOutputStream truncates an existing file and creates a missing one, but not missing
        // parent folders; that case ends in false.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content);
            return true;
        } catch (IOException e) {
            // The failure is only printed, so callers learn of it only from the false result.
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveFile(String path, String content) {
        return saveFile(path, content.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] readBytes(String path) throws IOException {
        // Reads the whole file into memory; a missing or unreadable file throws rather than
        // returning null.
        return Files.readAllBytes(new File(path).toPath());
    }

    public static String readString(String path) throws IOException {
        return new String(readBytes(path), StandardCharsets.UTF_8);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFiles(File file) {
        if (file == null) {
            return;
        }
        // listFiles gives null for a plain file or an unreadable folder, so such a file goes
        // straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        // Children are removed first because a folder can be deleted only when it is empty; a
        // failed delete is ignored.
        file.delete();
    }
}
