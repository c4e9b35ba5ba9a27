/*
 * Saves, loads and deletes objects as named files through Cache and CacheHandler in inner storage.
 * The overloads without a path use the CONNECTIONF2/ folder.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.cache.Cache;
import com.nortetia.roav.cache.CacheHandler;

import java.lang.reflect.Type;

public class ObjectStorageUtil {

    public static <T> T readObject(String fileName, Type type) {
        return readObject("CONNECTIONF2/", fileName, type);
    }

    /**
     * Takes a java.lang.reflect.Type rather than a Class, so a parameterized type can be passed
     * for the stored object.
     */
    public static <T> T readObject(String path, String fileName, Type type) {
        return getCacheHandler(path,fileName).readObject(type);
    }

    public static <T> void writeObject(String fileName, T t) {
        writeObject("CONNECTIONF2/", fileName, t);
    }

    public static <T> void writeObject(String path, String fileName, T t) {
        // A null object is ignored, so writing null never removes an existing file; clear does
        // that.
        if (t != null){
            getCacheHandler(path,fileName).writeObject(t);
        }

    }

    public static void clear(String fileName){
        getCacheHandler("CONNECTIONF2/",fileName).delete();
    }
    public static void clear(String path,String fileName){
        getCacheHandler(path,fileName).delete();
    }

    /**
     * Builds a new handler on every call from the context held by ContextUtils, addressing inner
     * storage at path plus fileName.
     */
    private static CacheHandler getCacheHandler(String path,String fileName){
        return  Cache.with(ContextUtils.getInstance().getContext()).load().useInner().path(path, fileName);
    }
}
