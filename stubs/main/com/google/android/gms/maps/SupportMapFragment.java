package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Maps SDK's SupportMapFragment (only what the app calls).
 *
 * Why: the Maps AAR served (play-services-maps 17.0.0) is built on androidx, so its
 * SupportMapFragment extends androidx.fragment.app.Fragment, while this app is built on the
 * support library 28 and adds the map to support-library FragmentManagers (by a transaction and
 * by a static fragment tag). This class takes its place as a support-library Fragment; every
 * other map class (GoogleMap, LatLng, markers, camera updates...) is the served AAR's own.
 *
 * What it does: it shows an empty map area. No map can draw here (there are no Google Play
 * services on the host), so getMapAsync keeps the callback and never delivers a GoogleMap; the
 * app's callers already handle a map that is not ready yet.
 */
public class SupportMapFragment extends Fragment {

    private OnMapReadyCallback pendingCallback;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallback = callback;
    }
}
