package com.nortetia.roav.location.output;

import android.location.Location;

/**
 * Result of recording the parking spot.
 */
public interface LocationRecordListener {

    void onSuccess(Location location);

    void onFailed();
}
