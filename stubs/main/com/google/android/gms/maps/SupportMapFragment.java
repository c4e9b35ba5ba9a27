package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the Google Maps map fragment. The one play-services-maps AAR served (17.0.0) is
 * built on androidx, so its SupportMapFragment is an androidx Fragment that the app's
 * support-library fragment managers cannot hold. This one is a support-library Fragment with the
 * members the app calls; it shows no map, and getMapAsync never reports a ready map (no map can
 * draw under Robolectric), so the app's find-car logic runs without one. The other map classes
 * (GoogleMap, LatLng, markers...) come from the served AAR.
 */
public class SupportMapFragment extends Fragment {

    public void getMapAsync(OnMapReadyCallback callback) {
        // No map engine: the callback is kept by nobody and never called.
    }
}
