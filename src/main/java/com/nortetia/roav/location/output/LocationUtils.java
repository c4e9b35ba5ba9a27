package com.nortetia.roav.location.output;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Location switches, distances and the parking-spot accuracy.
 */
public class LocationUtils {

    /**
     * Accuracy in metres that a fix must reach to count as the parking spot.
     */
    public static int acc = 100;

    /**
     * Whether location is switched on: GPS or network provider enabled.
     */
    public static boolean isLocalLocationEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Distance in metres between two points.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /**
     * Whether Google Play services (which the maps need) are available.
     */
    public static boolean getServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
