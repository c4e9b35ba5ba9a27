/*
 * Immutable holder of one on/off flag, fixed at construction and read with isModeOn.
 */
package com.qc.app.bt.bean;

/**
 * 连接后自动播放是否打开。
 */
public class PlayMode {

    private final boolean modeOn;

    public PlayMode(boolean modeOn) {
        this.modeOn = modeOn;
    }

    public boolean isModeOn() {
        return modeOn;
    }
}
