/*
 * Immutable holder of a music mode int, fixed at construction and read with getMode.
 */
package com.qc.app.bt.bean;

/**
 * 音乐模式（蓝牙 / USB）。
 */
public class MusicMode {

    private final int mode;

    public MusicMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
