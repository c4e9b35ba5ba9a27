/*
 * Immutable holder of one charging flag, set at construction and read with isCharging.
 */
package com.qc.app.bt.bean;

/**
 * 充电状态变化。
 */
public class ChargingStateChangeVo {

    private final boolean charging;

    public ChargingStateChangeVo(boolean charging) {
        this.charging = charging;
    }

    public boolean isCharging() {
        return charging;
    }
}
