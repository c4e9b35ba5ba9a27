/*
 * Gates another IReader by age: a read is passed on only when the path is not stale, and a stale
 * or null path gives null without asking the lower reader.
 */
package com.nortetia.roav.cache.op.process;

import com.nortetia.roav.cache.op.IReader;
import com.nortetia.roav.cache.op.memory.IMemoryCache;
import com.nortetia.roav.cache.op.memory.MemoryObject;

import java.io.File;
import java.lang.reflect.Type;

/**
 * timeout
 */
public class TimeoutReader implements IMemoryCache, IReader {
    private final IReader mReader;
    private final long mValidTime;

    public TimeoutReader(IReader reader, long validTime) {
        mReader = reader;
        mValidTime = validTime;
    }

    @Override
    public String readString(String path) {
        return (path != null && !isTimeout(path)) ? mReader.readString(path) : null;
    }

    @Override
    public byte[] readBytes(String path) {
        return (path != null && !isTimeout(path)) ? mReader.readBytes(path) : null;
    }

    @Override
    public <T> T readObject(String path, Type type) {
        return (path != null && !isTimeout(path)) ? mReader.readObject(path, type) : null;
    }

    /**
     * Stale if the sCacheMap entry or the file's last change is older than mValidTime. With
     * validTime 60000, a file changed 90000 ms ago is stale, and a missing file with lastModified
     * 0 always is. A validTime of zero or less turns off both checks.
     */
    private boolean isTimeout(String path) {
        MemoryObject obj = sCacheMap.get(path);
        if ((obj != null && obj.isTimeOut(mValidTime))
                || ((mValidTime > 0) && (mValidTime < (System.currentTimeMillis() - new File(path).lastModified())))) {
            return true;
        }
        return false;
    }
}
