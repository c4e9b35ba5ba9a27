/*
 * Immutable holder of one enhance flag, fixed at construction and read with isEnhance.
 */
package com.qc.app.bt.bean;

/**
 * FM 信号强度：true 为增强。
 */
public class FmSignalLevel {

    private final boolean enhance;

    public FmSignalLevel(boolean enhance) {
        this.enhance = enhance;
    }

    public boolean isEnhance() {
        return enhance;
    }
}
