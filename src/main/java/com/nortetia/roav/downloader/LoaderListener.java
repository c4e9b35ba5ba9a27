/*
 * Declares download events keyed by url. They cover start, connecting, and connected with time,
 * length and range support. They also cover progress with a percent and the ending events
 * completed, paused, canceled and failed.
 */
package com.nortetia.roav.downloader;

import com.nortetia.roav.downloader.error.DownloadException;

/**
 * 下载事件，均在主线程回调
 */
public interface LoaderListener {

    void onStarted(String url);

    void onConnecting(String url);

    void onConnected(String url, long time, long length, boolean isAcceptRanges);

    void onDownloading(String url, long finished, long length, int percent);

    void onCompleted(String url, String path);

    void onPaused(String url);

    void onCanceled(String url);

    void onFailed(String url, DownloadException e);
}
