/*
 * Lets the user pick a location by panning the map beneath a fixed centre mark, then saves that
 * point through FindCarConfigManager and closes. When the map is ready, the camera goes to the
 * saved parked point, to the latest device location, or to the midpoint of the two. Location
 * events arrive on the main thread through EventBus and update the inherited lastLocation field.
 * While no parked point is saved, the camera also follows the device. If location services are
 * unavailable, the car mark, location view and confirm button are hidden, so nothing can be saved.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.location.output.LocationChangeVo;
import com.nortetia.roav.location.output.LocationUtils;
import com.nortetia.roav.spectrum.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapRecordLocationActivity extends BaseMapActivity {

    private float MIN_ZOOM = 4f;
    private LatLng retrievedLatLng;
    private View btnConfirm;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(v -> confirmAndSaveLatLang());
        contentView=findViewById(R.id.map_container);
        findViewById(R.id.backBtn).setOnClickListener(v->finish());
        if (!LocationUtils.getServicesAvailable(this)) {
            findViewById(R.id.car).setVisibility(View.GONE);
            findViewById(R.id.location_view).setVisibility(View.GONE);
            btnConfirm.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_map_location;
    }

    @Override
    protected SupportMapFragment getMapFragment() {
        return (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_park_here_map);
    }

    @Override
    protected View getLocationView() {
        return findViewById(R.id.location_view);
    }

    @Override
    protected View getMapContainer() {
        return contentView;
    }

    /**
     * Does nothing while the map is not ready. The activity only closes after a point has been
     * read and saved.
     */
    private void confirmAndSaveLatLang() {
        retrievedLatLng = getCurrentLatLng();
        if (retrievedLatLng != null) {
            FindCarConfigManager.getInstance().savedLatLang(retrievedLatLng);
            finish();
        }
    }

    private LatLng getCurrentLatLng() {
        if (baseMap == null) {
            return null;
        }
        // Reads the pixel at the centre of the map container and converts it to coordinates with
        // the map projection. For example, a 1080×1920 container gives the point (540, 960).
        int centerX = contentView.getWidth() / 2;
        int centerY = contentView.getHeight() / 2;
        return baseMap.getProjection().fromScreenLocation(new Point(centerX, centerY));

    }

    /**
     * 刷新当前经纬度
     *
     * @param locationChange
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo locationChange) {
        if (baseMap == null) {
            return;
        }
        lastLocation = locationChange.getLocation();
        // The camera follows the device only when no parked point exists, so a saved spot is not
        // pulled out of view on every fix.
        if (parkedLatLang == null&&lastLocation!=null) {
            LatLng currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            moveAndAnimateCamera(currentLatLng, 16.5f);
        }

        refreshCurrentPosition(lastLocation);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        refreshCurrentPosition(lastLocation);
        //when no gps, just move to parked_location.
        if (parkedLatLang != null && lastLocation == null) {
            moveAndAnimateCamera(parkedLatLang, 16.5f);
        } else if (lastLocation != null && parkedLatLang == null) {
            LatLng currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            moveAndAnimateCamera(currentLatLng, 16.5f);
        } else if (lastLocation != null) {
            // Averages latitude and longitude separately. For example, (10, 20) and (12, 24) give
            // (11, 22). The zoom comes from the inherited getZoom.
            LatLng moveLatLng = new LatLng((lastLocation.getLatitude() + parkedLatLang.latitude) / 2, (lastLocation.getLongitude() + parkedLatLang.longitude) / 2);
            moveAndAnimateCamera(moveLatLng,getZoom());
        }
    }
}
