/*
 * A single shared scheduler for delayed background work.
 */
package com.qc.app.library.utils.other;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 在后台线程延时（毫秒）执行任务。
 */
public class ThreadTask {

    private static final ThreadTask INSTANCE = new ThreadTask();

    /**
     * One daemon thread runs every task in turn, so a slow task delays the tasks due after it, and
     * the thread never keeps the process from exiting.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ThreadTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadTask() {
    }

    public static ThreadTask getInstance() {
        return INSTANCE;
    }

    public void executorOtherThread(Runnable runnable, int delayMillis) {
        // A delay of 0 or less runs the task as soon as the thread is free.
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
