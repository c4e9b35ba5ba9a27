/*
 * Declares the controls for a download: start it, pause it or cancel it.
 */
package com.nortetia.roav.downloader.download;

/**
 * 一个地址的下载
 */
public interface Downloader {

    void start();

    void pause();

    void cancel();
}
