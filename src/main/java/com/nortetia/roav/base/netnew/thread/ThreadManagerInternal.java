/*
 * Keeps one executor per requested thread count in a process-wide singleton, creating it on the
 * first request and returning that same instance afterwards. A count of 1 gets a single-thread
 * executor and any other count gets a fixed pool of that size.
 */
package com.nortetia.roav.base.netnew.thread;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ThreadManagerInternal {

    //线程池存放的桶
    private SparseArray<ExecutorService> threadCache = new SparseArray<>();

    /**
     * volatile makes a fully built instance visible to threads that pass the unsynchronized null
     * check in getInstance.
     */
    private volatile static ThreadManagerInternal instance = null;

    private ThreadManagerInternal() {

    }

    public static ThreadManagerInternal getInstance() {
        if (instance == null) {
            synchronized (ThreadManagerInternal.class) {
                if (instance == null) {
                    instance = new ThreadManagerInternal();
                }
            }
        }
        return instance;
    }


    /**
     * 获取线程池
     * 三种情况，es = 1 单线程  es = 2 双线程  es = n n线程
     *
     * @param es 拿到有几个线程的线程池
     * @return 对应线程数的线程池，按线程数缓存
     */
    public synchronized ExecutorService getThreadPoll(int es) {

        ExecutorService executorService = threadCache.get(es);

        if (executorService == null) {
            if (es == 1) {
                executorService = Executors.newSingleThreadExecutor();
            } else {
                // A count of zero or below makes newFixedThreadPool throw
                // IllegalArgumentException, so nothing is cached for it.
                executorService = Executors.newFixedThreadPool(es);
            }
            threadCache.put(es, executorService);
        }
        return executorService;
    }
}
