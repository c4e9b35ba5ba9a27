/*
 * A map screen for marking where the car is parked. When confirm is tapped, the coordinate under
 * the centre of the map container is saved through FindCarConfigManager and the screen closes.
 * When the map becomes ready, the camera is placed from the saved parked point and the user's last
 * location. Location updates arrive through EventBus on the main thread. They refresh the current
 * position and, while no parked point exists, move the camera to follow the user. The shared
 * fields baseMap, lastLocation and parkedLatLang link these callbacks.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.graphics.Point;
import android.view.View;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseMapActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nortetia.roav.location.output.LocationChangeVo;
import com.nortetia.roav.location.output.LocationUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapRecordLocationActivity extends BaseMapActivity{

    private float MIN_ZOOM = 4f;

    private View btnConfirm;
    private LatLng retrievedLatLng;         /**获取到的经纬度 */
    private View contentView;

    @Override
    protected int getLayout() {
        return R.layout.f3_activity_map_location;
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected void initData() {
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(v -> confirmAndSaveLatLang());
        contentView = findViewById(R.id.map_container);
        findViewById(R.id.backBtn).setOnClickListener((v) -> {
            finish();
        });

        // Without location services, the car marker, location view and confirm button are hidden,
        // so no point can be saved.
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

    /**确认保存经纬度 */
    private void confirmAndSaveLatLang() {
        // A null result, because the map is not ready yet, keeps the screen open and saves
        // nothing.
        retrievedLatLng = getCurrentLatLng();
        if (retrievedLatLng != null) {
            FindCarConfigManager.getInstance().savedLatLang(retrievedLatLng);
            finish();
        }
    }

    /**获取当前地图中心点位置的经纬度 */
    private LatLng getCurrentLatLng() {
        LatLng latLng = null;

        if (baseMap == null) {
            return latLng;
        }

        // Takes the pixel at the middle of the map container, for example (540, 960) for a
        // 1080x1920 view, and the map projection turns it into a coordinate.
        int x = contentView.getWidth() / 2;
        int y = contentView.getHeight() / 2;
        Projection p = baseMap.getProjection();
        latLng = p.fromScreenLocation(new Point(x, y));
        return latLng;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo locationChangeVo) {
        // Updates that arrive before the map is ready are ignored, and lastLocation is not
        // recorded.
        if(baseMap == null) {
            return;
        }

        lastLocation = locationChangeVo.getLocation();
        // The camera follows the user at zoom 16.5 only while no parked point is known.
        if (parkedLatLang == null && lastLocation != null) {
            LatLng currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            moveAndAnimateCamera(currentLatLng, 16.5f);
        }

        /*更新当前地址名称及经纬度 */
        refreshCurrentPosition(lastLocation);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // The parked point is loaded here, so callbacks that run earlier see it as null.
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        /*更新当前地址名称及经纬度 */
        refreshCurrentPosition(lastLocation);

        /* 当用户坐标为空，Car坐标不为空，将Car坐标设置为屏幕中心点*/
        if (parkedLatLang != null && lastLocation == null) {
            moveAndAnimateCamera(parkedLatLang, 16.5f);
        } else if (lastLocation != null && parkedLatLang == null) {
        /* 当用户坐标不为空，Car坐标为空，则将用户坐标设置为屏幕中心点*/
            moveAndAnimateCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 16.5f);
        } else if (lastLocation != null) {
        /* 当用户坐标不为空，Car坐标也不为空，则将两个点的中心点设置为屏幕中心点*/
            LatLng moveLatLng = new LatLng((lastLocation.getLatitude() + parkedLatLang.latitude) / 2, (lastLocation.getLongitude() + parkedLatLang.longitude) / 2);
            // With both points known, the camera aims at their plain average. For example, user
            // (40.0, -74.0) and car (40.2, -74.4) give (40.1, -74.2). It uses getZoom() instead of
            // the fixed 16.5.
            moveAndAnimateCamera(moveLatLng, getZoom());
        }
    }


    @Override
    protected SupportMapFragment getMapFragment() {
        return (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_park_here_map);
    }

    @Override
    protected View getMapContainer() {
        // The same view used to find the centre point in getCurrentLatLng.
        return contentView;
    }

}
