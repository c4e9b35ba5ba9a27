/*
 * Immutable holder of a Google Maps LatLng for the parked position; a null value passes through
 * getParkLatLng unchanged.
 */
package com.qc.app.bt.bean;

import com.google.android.gms.maps.model.LatLng;

/**
 * 停车位置变化（null 为清除）。
 */
public class ParkLatLngChangeVo {

    private final LatLng parkLatLng;

    public ParkLatLngChangeVo(LatLng parkLatLng) {
        this.parkLatLng = parkLatLng;
    }

    public LatLng getParkLatLng() {
        return parkLatLng;
    }
}
