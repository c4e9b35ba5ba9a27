/*
 * Reads, writes and deletes cached objects stored as named files through the Cache library. The
 * overloads without a directory use "CONNECTIONF3/".
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.cache.Cache;
import com.nortetia.roav.cache.CacheHandler;

import java.lang.reflect.Type;

public class ObjectStorageUtil {

    public static <T> T readObject(String fileName, Type type) {
        return readObject("CONNECTIONF3/", fileName, type);
    }

    public static <T> T readObject(String storageDir, String fileName, Type type) {
        return getCacheHandler(storageDir, fileName).readObject(type);
    }

    public static <T> void writeObject(String fileName, T object) {
        writeObject("CONNECTIONF3/", fileName, object);
    }

    /**
     * A null object returns early, so writing null leaves any existing file unchanged. Deleting a
     * file goes through clear.
     */
    public static <T> void writeObject(String dir, String fileName, T object) {
        if (object == null) {
            return;
        }
        getCacheHandler(dir, fileName).writeObject(object);
    }

    public static void clear(String fileName) {
        getCacheHandler("CONNECTIONF3/", fileName).delete();
    }

    public static void clear(String dir, String fileName) {
        getCacheHandler(dir, fileName).delete();
    }

    /**
     * Builds a new handler on every call, from the context that ContextUtils provides, using inner
     * storage at the given directory and file name.
     */
    private static CacheHandler getCacheHandler(String dir, String fileName) {
        return Cache.with(ContextUtils.getInstance().getContext()).load().useInner().path(dir, fileName);
    }
}
