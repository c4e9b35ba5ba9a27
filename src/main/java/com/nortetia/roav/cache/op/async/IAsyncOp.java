/*
 * Gives every implementer one shared single-thread executor, so queued async cache operations run
 * one at a time, in order.
 */
package com.nortetia.roav.cache.op.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步操作共用的线程池
 */
public interface IAsyncOp {

    ExecutorService sAsyncThreadPool = Executors.newSingleThreadExecutor();
}
