package com.zenvaria.app.roav.fmplayer_f3.view;

import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;

import java.util.List;

/**
 * The battery monitor screen, as its presenter feeds it: the voltage history and the latest
 * reading.
 */
public interface IVoltageView {

    void updateLastVoltageList(List<VoltageEntity> voltageEntities);

    void updateLastVoltage(VoltageEntity voltageEntity);

    void destroy();
}
