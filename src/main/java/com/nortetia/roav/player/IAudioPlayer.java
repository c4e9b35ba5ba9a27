/*
 * Controls audio playback: play a uri from a start position, pause, resume, stop and release, with
 * State telling where it stands.
 */
package com.nortetia.roav.player;

/**
 * 音频播放器
 */
public interface IAudioPlayer {

    enum State {
        STOPPED, IN_READY, PLAYING, PAUSED
    }

    void setAudioPlayerListener(AudioPlayerListener listener);

    void play(String uri, long fromPos);

    void pause();

    void resume();

    void stop();

    State getState();

    void release();

    void setVolume(float volume);
}
