/*
 * Holds the download settings read by LoaderExecutor: the thread-pool size, the per-download
 * thread count, and the report interval passed on to each downloader and response.
 */
package com.nortetia.roav.downloader;

public class LoaderConfig {
    //默认线程池最大线程数量
    private static final int DEFAULT_MAX_THREAD_NUM = 16;

    //默认下载线程数量
    private static final int DEFAULT_THREAD_NUM = 3;

    //默认汇报时长
    private static final int DEFAULT_REPORT_SPACE = 500;

    /**
     * Only the private setter changes this, so callers outside the class always get 16.
     */
    private int mMaxThreadNum = DEFAULT_MAX_THREAD_NUM;

    private int mSettingThreadNum = DEFAULT_THREAD_NUM;

    private int mReportSpace = DEFAULT_REPORT_SPACE;

    //设置最大线程数
    private void setMaxThreadNum(int num) {
        mMaxThreadNum = num;
    }

    //获取最大线程数
    public int getMaxThreadNum() {
        return mMaxThreadNum;
    }

    //设置下载线程数，只接受1到5
    public void setThreadNum(int num) {
        // Values outside 1 to 5 are ignored without notice, and the previous count stays (3 by
        // default).
        if (num > 0 && num <= 5) {
            mSettingThreadNum = num;
        }
    }

    //获取下载线程数
    public int getThreadNum() {
        return mSettingThreadNum;
    }

    //设置汇报时长
    public void setReportSpace(int reportSpace) {
        mReportSpace = reportSpace;
    }

    //获取汇报时长
    public int getReportSpace() {
        return mReportSpace;
    }

}
