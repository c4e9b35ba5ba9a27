package com.nortetia.roav.base.netnew.thread;

import java.util.concurrent.ExecutorService;

public class ThreadManager {

    /**
     * 获取线程池
     * 三种情况，es = 1 单线程  es = 2 双线程  es = n n线程
     * 详细调用参考ThreadManagerInternal中的介绍
     *
     * @param es 拿到有几个线程的线程池
     * @return 对应线程数的线程池
     */
    public static ExecutorService getThreadPoll(int es) {

        // Delegates to the shared instance, so every caller asking for the same thread count
        // receives the same pool.
        return ThreadManagerInternal.getInstance().getThreadPoll(es);
    }
}
