package com.nortetia.roav.spectrum.f3ui.voltage.model;

import com.nortetia.roav.spectrum.model.VoltageEntity;

/**
 * Posted with each new voltage reading of the charger.
 */
public class VoltageChangeVo {
    private final VoltageEntity voltageLevel;

    public VoltageChangeVo(VoltageEntity voltageLevel) {
        this.voltageLevel = voltageLevel;
    }

    public VoltageEntity getVoltageLevel() {
        return voltageLevel;
    }
}
