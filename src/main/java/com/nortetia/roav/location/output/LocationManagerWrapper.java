/*
 * Turns start and cancel calls into intents for MultiLocationService, tagged with its action extra
 * and, for start, carrying the parcelable config; each intent starts the service as a foreground
 * service. Last-location queries skip the service and read the engine held by
 * LocationInstanceManager.
 */
package com.nortetia.roav.location.output;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.ContextCompat;

/**
 * Starts and cancels location updates through MultiLocationService, which runs the engine in the
 * foreground.
 */
class LocationManagerWrapper implements ILocationManagerWrapper {

    @Override
    public void startLocationRequest(Context context) {
        startLocationRequestWithConfig(context, new LocationRequestConfig.Builder().build());
    }

    @Override
    public void startLocationRequest(Context context, long interval, int minDistance, boolean retryAfterTimeOut) {
        // Strategy and timeout keep their builder default of 0, so requests made this way never
        // time out.
        startLocationRequestWithConfig(context, new LocationRequestConfig.Builder().interval(interval)
                .minDistance(minDistance).retryAfterTimeOut(retryAfterTimeOut).build());
    }

    @Override
    public void startLocationRequestWithConfig(Context context, LocationRequestConfig config) {
        Intent intent = new Intent(context, MultiLocationService.class);
        intent.putExtra(MultiLocationService.ACTION, MultiLocationService.START_REQUEST);
        intent.putExtra(MultiLocationService.LOCATION_REQUEST_CONFIG, config);
        // A foreground start is used even for cancel, so on Android O and later the service must
        // call startForeground promptly each time it is started.
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void cancelLocationRequest(Context context) {
        Intent intent = new Intent(context, MultiLocationService.class);
        intent.putExtra(MultiLocationService.ACTION, MultiLocationService.CANCEL_REQUEST);
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public Location getLastLocation(Context context) {
        MultiLocationInterface engine = LocationInstanceManager.getMultiLocationInterface();
        // Null before LocationInstanceManager.init has run, or when no fix is known.
        return engine == null ? null : engine.getLastLocation();
    }
}
