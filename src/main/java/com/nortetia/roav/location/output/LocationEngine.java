/*
 * Drives LocationManager for the location service: startLocation replaces any running request with
 * one registration per chosen provider, delivered on the main looper, and stores each fix as
 * lastLocation before posting it as a LocationChangeVo. A timeout runnable on a main-thread
 * handler is re-armed on start and on every fix, so it fires only after the config's timeout
 * passes with no fix, and then restarts or cancels the request. A missing permission is logged and
 * that provider is skipped.
 */
package com.nortetia.roav.location.output;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The location engine run by MultiLocationService: LocationManager updates, each fix posted on
 * EventBus as a LocationChangeVo.
 */
class LocationEngine implements MultiLocationInterface {
    private static final String TAG = "LocationEngine";

    private final LocationManager locationManager;
    /**
     * Main-looper handler, so timeouts run on the same thread as location callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationRequestConfig config;
    private Location lastLocation;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            armTimeout();
            EventBus.getDefault().post(new LocationChangeVo(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * No fix within the config's timeout: renew the request, or drop it.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // config is set whenever this runs, because only armTimeout posts it and armTimeout
            // requires a non-null config.
            LocationLogs.i(TAG, "no fix within " + config.getTimeout() + " ms");
            if (config.isRetryAfterTimeOut()) {
                startLocation(config);
            } else {
                cancelLocation();
            }
        }
    };

    LocationEngine(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void startLocation(LocationRequestConfig config) {
        // Clearing first leaves a single listener registration and at most one pending timeout;
        // lastLocation is kept.
        cancelLocation();
        // A null config falls back to builder defaults: strategy 0, no timeout and a 2000 ms
        // interval.
        this.config = config != null ? config : new LocationRequestConfig.Builder().build();
        for (String provider : providers()) {
            try {
                locationManager.requestLocationUpdates(provider, this.config.getInterval(),
                        this.config.getMinDistance(), listener, Looper.getMainLooper());
            } catch (SecurityException e) {
                LocationLogs.i(TAG, "no location permission: " + e.getMessage());
            }
        }
        // Armed even when no provider was registered, so a retrying config keeps trying.
        armTimeout();
    }

    @Override
    public void cancelLocation() {
        handler.removeCallbacks(timeoutRunnable);
        locationManager.removeUpdates(listener);
    }

    /**
     * The latest fix of this run, else the newest one the system knows.
     */
    @Override
    public Location getLastLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        Location newest = null;
        // Picks the newest fix by time across enabled providers; for example, GPS at 1000 and
        // network at 1500 returns the network fix.
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                LocationLogs.i(TAG, "no location permission: " + e.getMessage());
            }
        }
        return newest;
    }

    /**
     * Strategy 0 takes the enabled GPS and network providers, while any other value takes GPS
     * only, so with GPS off no request is made.
     */
    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.GPS_PROVIDER.equals(provider)
                    || (config.getStrategy() == 0 && LocationManager.NETWORK_PROVIDER.equals(provider))) {
                providers.add(provider);
            }
        }
        return providers;
    }

    private void armTimeout() {
        handler.removeCallbacks(timeoutRunnable);
        // A timeout of 0 or less leaves the timer disarmed.
        if (config != null && config.getTimeout() > 0) {
            handler.postDelayed(timeoutRunnable, config.getTimeout());
        }
    }
}
