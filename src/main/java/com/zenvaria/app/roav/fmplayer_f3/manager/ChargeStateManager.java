/*
 * Contract for reporting whether charging is underway and for clearing held state.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

public interface ChargeStateManager {

    boolean isCharging();

    void clear();
}
