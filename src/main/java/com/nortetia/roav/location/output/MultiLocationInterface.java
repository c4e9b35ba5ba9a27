package com.nortetia.roav.location.output;

import android.location.Location;

/**
 * The location engine behind MultiLocationService. Each fix is posted as a LocationChangeVo.
 */
public interface MultiLocationInterface {

    void startLocation(LocationRequestConfig config);

    void cancelLocation();

    Location getLastLocation();
}
