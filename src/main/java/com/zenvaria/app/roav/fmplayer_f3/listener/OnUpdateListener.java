package com.zenvaria.app.roav.fmplayer_f3.listener;

import com.zenvaria.app.roav.fmplayer_f3.bean.UpdateInfo;

/**
 * Callbacks for a version check followed by a download. onDownloading receives progress as a
 * percent and onRemainingTime a preformatted string.
 */
public interface OnUpdateListener {
    /**
     * 开始检查版本
     */
    void onStartCheck();

    /**
     * 完成检查版本
     *
     * @param info 升级的信息
     */
    void onFinishCheck(UpdateInfo info);


    /**
     * 开始下载
     */
    void onStartDownload();


    /**
     * 正在下载
     * @param percent 当前下载进度
     */
    void onDownloading(int percent);


    /**
     * 下载完成
     */
    void onFinishDownload();


    /**
     * 下载出错
     */
    void onDownloadError();

    /**
     * 剩余时间
     */
    void onRemainingTime(String s);
}
