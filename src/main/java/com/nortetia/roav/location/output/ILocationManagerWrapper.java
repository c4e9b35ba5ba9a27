package com.nortetia.roav.location.output;

import android.content.Context;
import android.location.Location;

/**
 * What the app asks of location: start and cancel updates, and the last fix.
 */
public interface ILocationManagerWrapper {

    void startLocationRequest(Context context);

    void startLocationRequest(Context context, long interval, int minDistance, boolean retryAfterTimeOut);

    void startLocationRequestWithConfig(Context context, LocationRequestConfig config);

    void cancelLocationRequest(Context context);

    Location getLastLocation(Context context);
}
