/*
 * Events DownloaderImpl reports in order: started, connecting, connected, any number of
 * downloading updates, then one of completed, paused, canceled or failed; a failure while
 * connecting skips connected.
 */
package com.nortetia.roav.downloader.download;

import com.nortetia.roav.downloader.error.DownloadException;

/**
 * 下载器向外汇报的事件，key 为下载的键，url 为下载地址
 */
public interface DownloaderResponse {

    /**
     * 下载结束（完成、暂停、取消或失败）后调用
     */
    interface IOver {
        void onOver(String key);
    }

    void onStarted(String key, String url);

    void onConnecting(String key, String url);

    /**
     * time is the connect duration in milliseconds, and length is -1 when the server gave none.
     */
    void onConnected(String key, String url, long time, long length, boolean isAcceptRanges);

    void onDownloading(String key, String url, long finished, long length);

    void onCompleted(String key, String url, String path);

    void onPaused(String key, String url);

    void onCanceled(String key, String url);

    void onFailed(String key, String url, DownloadException e);
}
