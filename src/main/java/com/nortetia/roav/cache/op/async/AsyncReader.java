/*
 * Reads one fixed path through the wrapped IReader on sAsyncThreadPool, a field inherited from
 * IAsyncOp, and gives the result to a Callback on that pool thread; the caller gets nothing back
 * directly.
 */
package com.nortetia.roav.cache.op.async;

import com.nortetia.roav.cache.op.IReader;

import java.lang.reflect.Type;

/**
 * 异步读取的实体类
 */
public class AsyncReader implements IAsyncOp {

    private IReader mReader;
    private String mPath;

    public AsyncReader(IReader reader, String path) {
        mReader = reader;
        mPath = path;
    }

    public void readString (final Callback callback) {
        sAsyncThreadPool.execute(() -> {
            // The read sits inside the null check, so a null callback skips the read entirely,
            // unlike the writer and deleter.
            if (callback != null)
                callback.onReadFinish(mReader.readString(mPath));
        });
    }

    public void readBytes(final Callback callback) {
        sAsyncThreadPool.execute(() -> {
            if (callback != null)
                callback.onReadFinish(mReader.readBytes(mPath));
        });
    }

    public void readObject(final Type type, final Callback callback) {
        sAsyncThreadPool.execute(() -> {
            if (callback != null) {
                callback.onReadFinish(mReader.readObject(mPath, type));
            }
        });
    }

    /**
     * The methods take the raw Callback, so the result reaches onReadFinish unchecked; a caller
     * declaring Callback<Foo> must ask for a matching type.
     */
    public interface Callback<T> {
        void onReadFinish(T result);
    }
}
