/*
 * Holds one playable address; buildFromRaw turns a raw resource id into the rawresource url that
 * AudioDataSourceFactory opens.
 */
package com.nortetia.roav.player;

import com.nortetia.roav.player.v2.AudioDataSourceFactory;

/**
 * 一个可播放的地址
 */
public class PlayItem {

    public String url;

    public static PlayItem buildFromRaw(int rawId) {
        PlayItem item = new PlayItem();
        item.url = AudioDataSourceFactory.rawUrl(rawId);
        return item;
    }
}
