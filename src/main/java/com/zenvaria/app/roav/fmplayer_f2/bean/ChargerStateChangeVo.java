package com.zenvaria.app.roav.fmplayer_f2.bean;

/**
 * EventBus event: the find-car state of the device changed (see config.ChargerState).
 */
public class ChargerStateChangeVo {

    private int chargerState;

    public ChargerStateChangeVo(int chargerState) {
        this.chargerState = chargerState;
    }

    public int getChargerState() {
        return chargerState;
    }
}
