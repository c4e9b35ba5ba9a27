/*
 * Wraps a LoaderInfo for the URL, directory, file name and splitter, and holds the download's
 * total length and finished byte count, which DownloaderImpl sets after connecting and when
 * resuming stored batches.
 */
package com.nortetia.roav.downloader.download;

import com.nortetia.roav.downloader.LoaderInfo;

/**
 * 一个下载的总进度，finished 由各批次任务在监听器锁内累加
 */
public class DownloaderInfo {

    private final LoaderInfo mLoaderInfo;
    private long mFinished;
    private long mLength;

    public DownloaderInfo(LoaderInfo loaderInfo) {
        mLoaderInfo = loaderInfo;
    }

    public String getUrl() {
        return mLoaderInfo.url();
    }

    public String getDir() {
        return mLoaderInfo.dir();
    }

    public String getName() {
        return mLoaderInfo.name();
    }

    public int getSplitter() {
        return mLoaderInfo.splitter();
    }

    public long getFinished() {
        return mFinished;
    }

    public void setFinished(long finished) {
        mFinished = finished;
    }

    public long getLength() {
        return mLength;
    }

    public void setLength(long length) {
        mLength = length;
    }
}
