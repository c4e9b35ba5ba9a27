/*
 * Turns keyed DownloaderResponse events into url-only LoaderListener calls, posting every call
 * through the given Handler. For the four ending events, IOver.onOver receives the key inside the
 * same posted runnable, just before the listener. So by the time the listener reacts, IOver has
 * already handled that key. The key is dropped for the other events.
 */
package com.nortetia.roav.downloader.callback;

import android.os.Handler;

import com.nortetia.roav.downloader.LoaderListener;
import com.nortetia.roav.downloader.download.DownloaderResponse;
import com.nortetia.roav.downloader.error.DownloadException;

/**
 * 把下载事件转到主线程交给 LoaderListener；结束事件之后通知 IOver 释放该下载
 */
public class DownloaderHandler implements DownloaderResponse {

    private final Handler mHandler;
    private final IOver mOver;
    private final LoaderListener mListener;

    public DownloaderHandler(Handler handler, IOver over, LoaderListener listener) {
        mHandler = handler;
        mOver = over;
        mListener = listener;
    }

    @Override
    public void onStarted(String key, final String url) {
        // Posting instead of calling directly runs the listener on the handler's thread, in the
        // order events were posted.
        mHandler.post(() -> mListener.onStarted(url));
    }

    @Override
    public void onConnecting(String key, final String url) {
        mHandler.post(() -> mListener.onConnecting(url));
    }

    @Override
    public void onConnected(String key, final String url, final long time, final long length, final boolean isAcceptRanges) {
        mHandler.post(() -> mListener.onConnected(url, time, length, isAcceptRanges));
    }

    @Override
    public void onDownloading(String key, final String url, final long finished, final long length) {
        // Computed on the calling thread; an unknown or zero length gives 0, and 3 MB of 12 MB
        // gives 3 * 100 / 12 = 25.
        final int percent = length > 0 ? (int) (finished * 100 / length) : 0;
        mHandler.post(() -> mListener.onDownloading(url, finished, length, percent));
    }

    @Override
    public void onCompleted(final String key, final String url, final String path) {
        mHandler.post(() -> {
            // Called before the listener, so IOver has handled the key before the app reacts to
            // the end.
            mOver.onOver(key);
            mListener.onCompleted(url, path);
        });
    }

    @Override
    public void onPaused(final String key, final String url) {
        mHandler.post(() -> {
            mOver.onOver(key);
            mListener.onPaused(url);
        });
    }

    @Override
    public void onCanceled(final String key, final String url) {
        mHandler.post(() -> {
            mOver.onOver(key);
            mListener.onCanceled(url);
        });
    }

    @Override
    public void onFailed(final String key, final String url, final DownloadException e) {
        mHandler.post(() -> {
            mOver.onOver(key);
            mListener.onFailed(url, e);
        });
    }
}
