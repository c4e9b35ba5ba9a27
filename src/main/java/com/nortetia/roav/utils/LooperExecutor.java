/*
 * Runs submitted tasks one at a time on its own looper thread. Tasks given to execute before the
 * looper is ready are held in a list; once onLooperPrepared creates the Handler, it posts them in
 * submission order, and later tasks are posted directly. Both methods are synchronized, so no task
 * slips between the two paths. Call requestStart before expecting any task to run.
 */
package com.nortetia.roav.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * SingleThreadExecutor
 */

public class LooperExecutor extends HandlerThread implements Executor {

    private static final String TAG = LooperExecutor.class.getSimpleName();

    private Handler mHandler;

    private final List<Runnable> mPendingTasks = new CopyOnWriteArrayList<>();

    public LooperExecutor() {
        this(TAG);
    }

    public LooperExecutor(String name) {
        super(name);
    }

    @Override
    protected synchronized void onLooperPrepared() {
        mHandler = new Handler(getLooper());
        List<Runnable> pendingTasks = new ArrayList<>(mPendingTasks);
        while (!pendingTasks.isEmpty()) {
            mHandler.post(pendingTasks.remove(0));
        }
    }

    @Override
    public synchronized void execute(@NonNull Runnable r) {
        // A null handler means the looper is not ready yet, so the task waits in the pending list
        // until onLooperPrepared posts it.
        if (mHandler == null) {
            mPendingTasks.add(r);
        } else {
            mHandler.post(r);
        }
    }

    public synchronized void requestStart() {
        start();
    }

    public synchronized void requestStop() {
        quit();
    }

    public boolean isInLooperThread() {
        return Thread.currentThread() == this;
    }

    @Override
    public boolean quit() {
        // Drops tasks still waiting for the looper before stopping it.
        mPendingTasks.clear();
        return super.quit();
    }

    @Override
    public boolean quitSafely() {
        mPendingTasks.clear();
        return super.quitSafely();
    }

}
