/*
 * Immutable holder of an FM mode int, returned by getMode.
 */
package com.qc.app.bt.bean;

/**
 * FM 发射开关模式。
 */
public class FmMode {

    private final int mode;

    public FmMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
