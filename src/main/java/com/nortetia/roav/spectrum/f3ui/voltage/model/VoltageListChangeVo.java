package com.nortetia.roav.spectrum.f3ui.voltage.model;

import com.nortetia.roav.spectrum.model.VoltageEntity;

import java.util.List;

/**
 * Posted with the stored voltage history after a reading was added to it.
 */
public class VoltageListChangeVo {
    private final List<VoltageEntity> list;

    public VoltageListChangeVo(List<VoltageEntity> list) {
        this.list = list;
    }

    public List<VoltageEntity> getList() {
        return list;
    }
}
