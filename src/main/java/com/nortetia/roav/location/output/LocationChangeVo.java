package com.nortetia.roav.location.output;

import android.location.Location;

/**
 * A new location fix, posted on EventBus.
 */
public class LocationChangeVo {

    private final Location location;

    public LocationChangeVo(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
