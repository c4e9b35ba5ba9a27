/*
 * Adds object storage to BaseCache by converting objects to JSON text with one shared Gson
 * instance and reusing the string read and write paths.
 */
package com.nortetia.roav.cache.op.process;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * 读取和写入到Flash flash 写数据
 */
public class JsonCache extends BaseCache {

    /**
     * Built once and shared by every instance; with HTML escaping off, characters such as < > & =
     * are stored as written instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public JsonCache() {
        super();
    }

    @Override
    public <T> T readObject(String path, Type type) {
        T result = null;
        String content = readString(path);
        if (null != content) {
            try {
                // Malformed JSON is swallowed and gives null, the same as a missing file.
                result = GSON.fromJson(content, type);
            } catch (JsonSyntaxException e) {
            }
        }
        return result;
    }

    @Override
    public boolean writeObject(String path, Object content, Type type) {
        boolean result = false;
        try {
            String jsonStr = GSON.toJson(content, type);
            // The result is whatever the string write reports, so it fails when the path is empty
            // or the save fails.
            result = writeString(path, jsonStr);
        } catch (JsonSyntaxException e) {
        }
        return result;
    }

}
