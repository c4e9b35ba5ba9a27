/*
 * Immutable holder of one open flag, fixed at construction and read with isOpen.
 */
package com.qc.app.bt.bean;

/**
 * 新设置项是否打开。
 */
public class OpenNewSetting {

    private final boolean open;

    public OpenNewSetting(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
