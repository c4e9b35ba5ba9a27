/*
 * Implements LoaderListener with empty bodies, so a caller can pass an anonymous subclass that
 * overrides only the events it needs, such as onDownloading or onFailed.
 */
package com.nortetia.roav.downloader;

import com.nortetia.roav.downloader.error.DownloadException;

/**
 * 实现了接口方便子类重写自身需要的方法
 */
public class LoaderCallback implements LoaderListener {
    @Override
    public void onStarted(String url) {

    }

    @Override
    public void onConnecting(String url) {

    }

    @Override
    public void onConnected(String url, long time, long length, boolean isAcceptRanges) {

    }

    @Override
    public void onDownloading(String url, long finished, long length, int percent) {

    }

    @Override
    public void onCompleted(String url, String path) {

    }

    @Override
    public void onPaused(String url) {

    }

    @Override
    public void onCanceled(String url) {

    }

    @Override
    public void onFailed(String url, DownloadException e) {

    }
}
