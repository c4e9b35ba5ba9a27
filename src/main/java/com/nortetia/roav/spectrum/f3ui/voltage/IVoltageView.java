package com.nortetia.roav.spectrum.f3ui.voltage;

import com.nortetia.roav.spectrum.model.VoltageEntity;

import java.util.List;

/**
 * The voltage tab, as its presenter feeds it: the history of the chosen period and the latest
 * reading.
 */
public interface IVoltageView {

    void updateLastVoltageList(List<VoltageEntity> voltageEntities);

    void updateLastVoltage(VoltageEntity entity);
}
