/*
 * Holds one range of a download: the task key, batch id, URL, start and end byte, and the changing
 * count of bytes fetched so far.
 */
package com.nortetia.roav.downloader.batch;

/**
 * 批次下载任务信息
 */
public class BatchInfo {

    //下载任务的key
    private final String mKey;
    //每批次的ID
    private final int mId;
    //下载地址
    private final String mUrl;
    //批次起点
    private final long mStart;
    //批次的终点
    private final long mEnd;
    //批次已经下载的进度
    private long mFinished;

    public BatchInfo(String key, int id, String url, long finished) {
        // This form leaves start and end at 0, so such a record adds 0 to the length summed in
        // LoaderExecutor.getDownloadInfo.
        this(key, id, url, 0, 0, finished);
    }

    public BatchInfo(String key, int id, String url, long start, long end, long finished) {
        mKey = key;
        mId = id;
        mUrl = url;
        mStart = start;
        mEnd = end;
        mFinished = finished;
    }

    public String getKey() {
        return mKey;
    }

    public int getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }

    public long getFinished() {
        return mFinished;
    }

    /**
     * This is the only field that changes after construction; BatchLoadTaskImpl adds each chunk's
     * length here without locking.
     */
    public void setFinished(long finished) {
        this.mFinished = finished;
    }
}
