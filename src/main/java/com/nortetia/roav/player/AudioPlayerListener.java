/*
 * Callbacks on a player's playback, each naming the url it concerns; onPlay also carries duration,
 * position and buffered percent.
 */
package com.nortetia.roav.player;

/**
 * 播放事件，url 为正在播放的地址
 */
public interface AudioPlayerListener {

    void onPlayPrepare(String url);

    void onPlayStart(String url);

    void onPlayError(String url, Exception e);

    void onPlay(String url, long duration, long pos, int bufferPercent);

    void onPlayStop(String url);

    void onPlayPause(String url);

    void onPlayResume(String url);
}
