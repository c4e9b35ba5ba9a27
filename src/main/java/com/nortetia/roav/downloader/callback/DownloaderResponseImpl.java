/*
 * Front of the callback chain. It forwards each keyed event to a DownloaderHandler unchanged,
 * except progress calls, which may be dropped. Only one last-report time is kept per instance, so
 * every key sharing an instance shares the same throttle.
 */
package com.nortetia.roav.downloader.callback;

import android.os.SystemClock;

import com.nortetia.roav.downloader.LoaderConfig;
import com.nortetia.roav.downloader.download.DownloaderResponse;
import com.nortetia.roav.downloader.error.DownloadException;

/**
 * 进度按 LoaderConfig 的汇报时长节流（最后一次进度总会汇报），其余事件直接交给 DownloaderHandler
 */
public class DownloaderResponseImpl implements DownloaderResponse {

    private final DownloaderHandler mHandler;
    private final LoaderConfig mConfig;
    /**
     * Time of the last forwarded progress, in elapsedRealtime milliseconds; it starts at 0, so the
     * first progress call passes.
     */
    private long mLastReport;

    public DownloaderResponseImpl(DownloaderHandler handler, LoaderConfig config) {
        mHandler = handler;
        mConfig = config;
    }

    @Override
    public void onStarted(String key, String url) {
        mHandler.onStarted(key, url);
    }

    @Override
    public void onConnecting(String key, String url) {
        mHandler.onConnecting(key, url);
    }

    @Override
    public void onConnected(String key, String url, long time, long length, boolean isAcceptRanges) {
        mHandler.onConnected(key, url, time, length, isAcceptRanges);
    }

    @Override
    public void onDownloading(String key, String url, long finished, long length) {
        // elapsedRealtime is monotonic, so wall-clock changes neither stall nor flood reports.
        long now = SystemClock.elapsedRealtime();
        // With a report space of 500, calls 200 and 600 ms after the last forwarded one send only
        // the second; a call with finished equal to length always passes, so the final 100% is
        // never dropped.
        if (now - mLastReport >= mConfig.getReportSpace() || finished == length) {
            mLastReport = now;
            mHandler.onDownloading(key, url, finished, length);
        }
    }

    @Override
    public void onCompleted(String key, String url, String path) {
        mHandler.onCompleted(key, url, path);
    }

    @Override
    public void onPaused(String key, String url) {
        mHandler.onPaused(key, url);
    }

    @Override
    public void onCanceled(String key, String url) {
        mHandler.onCanceled(key, url);
    }

    @Override
    public void onFailed(String key, String url, DownloadException e) {
        mHandler.onFailed(key, url, e);
    }
}
