/*
 * Callback for voltage updates: either one current value or the whole list of VoltageEntity
 * entries.
 */
package com.zenvaria.app.roav.fmplayer_f3.listener;

import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;

import java.util.List;

public interface OnVoltageChangedListener {
    public void onVoltageChanged(int voltage);

    void onVoltageListChanged(List<VoltageEntity> allVoltageConfig);
}
