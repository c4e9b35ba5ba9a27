package com.nortetia.roav.spectrum.ui.findcar.model;

/**
 * Posted when the charger starts or stops charging (its link comes up or goes down).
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
