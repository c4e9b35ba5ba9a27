/*
 * Turns each write into a fire-and-forget task on one static single-thread pool shared by every
 * instance, so writes from all WriteQueues run one at a time in the order they were submitted.
 * Each method returns true once the task is queued. The wrapped writer's result is thrown away, so
 * a later failure is never reported.
 */
package com.nortetia.roav.cache.op.process;

import com.nortetia.roav.cache.op.IWriter;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 写操作的队列，线程池为1
 */
public class WriteQueue implements IWriter {
    private static final ExecutorService sWriteThreadPool = Executors.newFixedThreadPool(1);
    private final IWriter mWriter;

    public WriteQueue(IWriter writer) {
        mWriter = writer;
    }

    @Override
    public boolean writeString(final String path, final String content) {
        // A null wrapped writer is the only case that returns false, at once and without queuing.
        if (mWriter == null)
            return false;

        sWriteThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                mWriter.writeString(path, content);
            }
        });
        return true;
    }

    @Override
    public boolean writeBytes(final String path, final byte[] content) {
        if (mWriter == null)
            return false;

        sWriteThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The array is captured by reference, so changing it before the queued task runs
                // changes what is written.
                mWriter.writeBytes(path, content);
            }
        });
        return true;
    }

    @Override
    public boolean writeObject(final String path, final Object content, final Type type) {
        if (mWriter == null)
            return false;

        sWriteThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // type and content reach the wrapped writer exactly as given, with no copy made
                // here.
                mWriter.writeObject(path, content, type);
            }
        });
        return true;
    }
}
