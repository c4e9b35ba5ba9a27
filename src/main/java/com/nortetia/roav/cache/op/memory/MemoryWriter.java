/*
 * Writes through the wrapped IWriter first. Only when that reports success does it store the
 * content with the current time in sCacheMap under the same path, replacing any earlier entry.
 */
package com.nortetia.roav.cache.op.memory;

import com.nortetia.roav.cache.op.IWriter;

import java.lang.reflect.Type;

/**
 * 提供内存写入的实体类
 */
public class MemoryWriter implements IMemoryCache, IWriter {
    private final IWriter mWriter;

    public MemoryWriter(IWriter writer) {
        mWriter = writer;
    }

    @Override
    public boolean writeString(String path, String content) {
        if (mWriter.writeString(path, content)) {
            // The map keeps the caller's reference, so later changes to the content show up in
            // MemoryReader hits. With WriteQueue below, success only means queued, so the map can
            // be ahead of the file.
            sCacheMap.put(path, new MemoryObject(System.currentTimeMillis(), content));
            return true;
        }
        return false;
    }

    @Override
    public boolean writeBytes(String path, byte[] content) {
        if (mWriter.writeBytes(path, content)) {
            sCacheMap.put(path, new MemoryObject(System.currentTimeMillis(), content));
            return true;
        }
        return false;
    }

    @Override
    public boolean writeObject(String path, Object content, Type type) {
        if (mWriter.writeObject(path, content, type)) {
            sCacheMap.put(path, new MemoryObject(System.currentTimeMillis(), content));
            return true;
        }
        return false;
    }
}
