/*
 * Declares per-batch callbacks: progress in bytes, and the ending states completed, paused,
 * canceled and failed.
 */
package com.nortetia.roav.downloader.batch;

import com.nortetia.roav.downloader.error.DownloadException;

/**
 * 批次任务事件，id 为批次 ID
 */
public interface BatchLoadListener {

    void onLoadCompleted(int id);

    void onLoadProgress(int id, long finished, long length);

    void onLoadPaused(int id);

    void onLoadCanceled(int id);

    void onLoadFailed(int id, DownloadException e);
}
