/*
 * Writes string, byte or object content to one fixed path through the wrapped IWriter on
 * sAsyncThreadPool, a field inherited from IAsyncOp. The caller returns at once and learns the
 * wrapped writer's boolean result only through Callback.
 */
package com.nortetia.roav.cache.op.async;

import com.nortetia.roav.cache.op.IWriter;

import java.lang.reflect.Type;

/**
 * 异步写入实体类
 */
public class AsyncWriter implements IAsyncOp {

    private IWriter mWriter;
    private String mPath;

    public AsyncWriter(IWriter writer, String path) {
        mWriter = writer;
        mPath = path;
    }

    public void writeString(final String content, final Callback callback) {
        // The callback runs on a pool thread. A null callback only skips the notification.
        sAsyncThreadPool.execute(() -> {
            boolean success = mWriter.writeString(mPath, content);
            if (callback != null)
                callback.onWriteFinish(success);
        });
    }

    public void writeBytes(final byte[] content, final Callback callback) {
        sAsyncThreadPool.execute(() -> {
            // The array is captured by reference, so changing it before the pool thread runs the
            // task can change what is written.
            boolean success = mWriter.writeBytes(mPath, content);
            if (callback != null)
                callback.onWriteFinish(success);
        });
    }

    public void writeObject(final Object content, final Type type, final Callback callback) {
        sAsyncThreadPool.execute(() -> {
            // type is passed through unchanged: JsonCache uses it to build the JSON, while
            // ObjectCache ignores it.
            boolean success = mWriter.writeObject(mPath, content, type);
            if (callback != null)
                callback.onWriteFinish(success);
        });
    }

    public interface Callback {
        void onWriteFinish(boolean success);
    }
}
