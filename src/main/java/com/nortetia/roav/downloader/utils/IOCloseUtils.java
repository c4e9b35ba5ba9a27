/*
 * Closes a Closeable inside finally blocks, skipping null and printing any close failure instead
 * of throwing it.
 */
package com.nortetia.roav.downloader.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOCloseUtils {

    //关闭时的异常被忽略
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
