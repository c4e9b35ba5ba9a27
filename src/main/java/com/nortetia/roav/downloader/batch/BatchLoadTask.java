package com.nortetia.roav.downloader.batch;

/**
 * 一个批次的下载任务
 */
public interface BatchLoadTask extends Runnable {

    void pause();

    void cancel();

    //1024 连接中，1280 完成，1536 暂停，1792 取消，2048 失败，0 未开始
    int status();
}
