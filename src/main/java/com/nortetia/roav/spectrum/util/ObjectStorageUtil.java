/*
 * Reads, writes and deletes stored objects through the Cache library, with one cache entry per
 * path and file name. The overloads without a path use the directory "CONNECTIONF1/". Every call
 * builds a fresh handler on inner storage from the context held by ContextUtils.
 */
package com.nortetia.roav.spectrum.util;

import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.cache.Cache;
import com.nortetia.roav.cache.CacheHandler;

import java.lang.reflect.Type;

public class ObjectStorageUtil {

    public static <T> T readObject(String filename, Type type) {
        return readObject("CONNECTIONF1/", filename, type);
    }

    public static <T> T readObject(String path, String filename, Type type) {
        return getCacheHandler(path, filename).readObject(type);
    }

    public static <T> void writeObject(String filename, T data) {
        writeObject("CONNECTIONF1/", filename, data);
    }

    public static <T> void writeObject(String path, String filename, T data) {
        // Null data is skipped, so writing null never clears an entry; clear does that.
        if(data != null)
            getCacheHandler(path, filename).writeObject(data);
    }

    public static void clear(String filename){
        getCacheHandler("CONNECTIONF1/", filename).delete();
    }
    public static void clear(String path, String filename){
        getCacheHandler(path, filename).delete();
    }

    private static CacheHandler getCacheHandler(String path, String filename){
        return Cache.with(ContextUtils.getInstance().getContext()).load().useInner().path(path, filename);
    }
}
