/*
 * The default audio player: AudioPlayer2 unchanged, built with the caller's context and
 * streamType.
 */
package com.nortetia.roav.player;

import android.content.Context;

import com.nortetia.roav.player.v2.AudioPlayer2;

/**
 * 默认的音频播放器，即 AudioPlayer2
 */
public class AudioPlayer extends AudioPlayer2 {

    public AudioPlayer(Context context, int streamType) {
        super(context, streamType);
    }
}
