/*
 * Lets the user choose a parking spot by panning a Google map until the spot sits under the centre
 * of the map container, then saves that coordinate through FindCarConfigManager and closes. When
 * the map becomes ready, the camera goes to the stored parked position, the last known location,
 * or the midpoint of the two. Location events from EventBus keep recentring the camera only while
 * no parked position is stored. Without location services, the car and location views and the
 * confirm button are hidden, so no spot can be saved.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.graphics.Point;
import android.view.View;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.base.BaseMapActivity;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.location.output.LocationChangeVo;
import com.nortetia.roav.location.output.LocationUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapRecordLocationActivity extends BaseMapActivity {

    private View btnConfirm;
    private View contentView;
    private LatLng retrievedLatLng;
    private float MIN_ZOOM = 4;

    @Override
    protected int getLayout() {
        return R.layout.f2_activity_map_location;
    }

    @Override
    protected void initData() {

        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(v -> confirmAndSaveLatLang());
        contentView = findViewById(R.id.map_container);
        findViewById(R.id.backBtn)
                .setOnClickListener(v -> finish());
        if (!LocationUtils.getServicesAvailable(this)) {
            findViewById(R.id.car).setVisibility(View.GONE);
            findViewById(R.id.location_view).setVisibility(View.GONE);
            btnConfirm.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getLocationView() {
        return findViewById(R.id.location_view);
    }

    private void confirmAndSaveLatLang() {
        // Null while the map is not available. In that case nothing is saved and the activity
        // stays open.
        retrievedLatLng = getCurrentLatLng();
        if (retrievedLatLng != null) {
            FindCarConfigManager.getInstance().savedLatLang(retrievedLatLng);
            finish();
        }
    }

    private LatLng getCurrentLatLng() {
        LatLng retrievedLatLng = null;
        if (baseMap != null) {
            // map position under the center of the map container
            Point point = new Point(contentView.getWidth() / 2, contentView.getHeight() / 2);
            // For example, a 1080×1600 container gives screen point (540, 800), which the map
            // projection turns into a latitude and longitude.
            retrievedLatLng = baseMap.getProjection().fromScreenLocation(point);
        }
        return retrievedLatLng;
    }

    /**
     * MAIN delivers the event on the main thread, where the map and view calls below are made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo locationChangeVo) {

        if (baseMap != null) {
            lastLocation = locationChangeVo.getLocation();
            // While no parked spot is stored, every location event recentres the camera at zoom
            // 16.5.
            if (parkedLatLang == null && lastLocation != null) {
                //move camera to current location
                moveAndAnimateCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 16.5f);
            }
            refreshCurrentPosition(lastLocation);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Loaded here so that both this method and onLocationChanged can tell whether a spot is
        // already stored.
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        refreshCurrentPosition(lastLocation);
        if (parkedLatLang != null && lastLocation == null) {
            moveAndAnimateCamera(parkedLatLang, 16.5f);
        } else if (lastLocation != null && parkedLatLang == null) {
            moveAndAnimateCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 16.5f);
        } else if (lastLocation != null) {
            // Centres the view between the two points. For example, (10.0, 20.0) and (10.2, 20.4)
            // give (10.1, 20.2). When both values are null, the camera is not moved.
            LatLng moveLatLng = new LatLng((lastLocation.getLatitude() + parkedLatLang.latitude) / 2, (lastLocation.getLongitude() + parkedLatLang.longitude) / 2);
            moveAndAnimateCamera(moveLatLng, getZoom());
        }
    }

    @Override
    protected SupportMapFragment getMapFragment() {
        return (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_park_here_map);
    }

    @Override
    protected View getMapContainer() {
        return contentView;
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

}
