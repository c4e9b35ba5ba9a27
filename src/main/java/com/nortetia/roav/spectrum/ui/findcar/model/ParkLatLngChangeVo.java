package com.nortetia.roav.spectrum.ui.findcar.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Posted when the parked position is recorded, or cleared (null).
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
