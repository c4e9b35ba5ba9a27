/*
 * Immutable holder of a voltage int; in 0.1 V units, 124 means 12.4 V.
 */
package com.qc.app.bt.bean;

/**
 * 电压（单位 0.1V）。
 */
public class VoltageState {

    private final int voltage;

    public VoltageState(int voltage) {
        this.voltage = voltage;
    }

    public int getVoltage() {
        return voltage;
    }
}
