package com.nortetia.roav.spectrum.ui.findcar.model;

/**
 * Posted when the find-car state changes (1 in car, 2 none, 3 locating, 4 parked).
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
