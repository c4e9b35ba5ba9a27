package com.zenvaria.app.roav.fmplayer_f3.bean;

/**
 * Event: the find-car state (1 = in the car, 2-4 = parked; see FindCarStateManager) changed.
 */
public class ChargerStateChangeVo {

    private final int chargerState;

    public ChargerStateChangeVo(int chargerState) {
        this.chargerState = chargerState;
    }

    public int getChargerState() {
        return chargerState;
    }
}
