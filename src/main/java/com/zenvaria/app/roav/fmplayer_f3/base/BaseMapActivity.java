/*
 * Abstract map screen that shows the user's position as a rotating marker and moves the camera.
 * onCreate picks the marker bitmap and anchor by whether the device has a compass, then asks the
 * subclass fragment for the map asynchronously. When onMapReady fires with fine or coarse location
 * granted, it stores the map, shows the subclass's locate button and reads the last known
 * location. Orientation readings rotate the marker. refreshCurrentPosition redraws the marker, and
 * reLocateMap, getZoom and moveAndAnimateCamera steer the camera. The sensor listener exists only
 * on compass devices, registered in onStart and removed in onStop and onDestroy.
 */
package com.zenvaria.app.roav.fmplayer_f3.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.ui.BaseAppManager;
import com.umeng.analytics.MobclickAgent;
import com.nortetia.roav.location.output.ILocationManagerWrapper;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.LocationUtils;
import com.nortetia.roav.utils.system.PermissionUtils;

public abstract class BaseMapActivity extends BaseRoavVivaActivity implements
        OnMapReadyCallback, SensorEventListener {

    private boolean hasInit = false;
    protected Location lastLocation;
    private MaterialDialog needLocationPermissionDialog;
    private MaterialDialog needLedOpenDialog;
    protected LatLng parkedLatLang;
    private ILocationManagerWrapper locationManagerWrapper;
    /**
     * Vertical anchor fraction for the marker icon, set once in onCreate.
     */
    private float circleHeightCenter;
    private SensorManager sensorManager;
    private Sensor gSensor;
    protected static final float MOST_ZOOM = 16.5f;
    private static final float MIN_ZOOM = 4.0f;
    protected GoogleMap baseMap;
    protected boolean hasInitMapScale = false;
    private MarkerOptions markerOptions;
    private Marker positionMarker;
    private Bitmap positionBitmap;
    private boolean hasCompass;

    private View locationView;
    private SupportMapFragment mapFragment;
    /**
     * Last heading applied to the marker, in degrees within [0, 360).
     */
    private float mDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseAppManager.getInstance().addActivity(this);
        PackageManager packageManager = getPackageManager();
        locationManagerWrapper =  LocationInstanceManager.getLocationManagerWrapper();
        hasCompass = packageManager
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

        if (hasCompass) {
            positionBitmap = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.f3_ic_location_marker_google);
        }else {
            positionBitmap = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.f3_ic_location_marker_nosersor);
        }

        // The compass icon is anchored at 0.595 of its height, the plain icon at its middle.
        // refreshCurrentPosition applies this value.
        circleHeightCenter = hasCompass?0.595f:0.5f;
        buildMapFragment();
        // The map arrives later through onMapReady, so baseMap stays null until then and every map
        // method checks for it.
        addMap();

        // Prompts for the device location setting up front, separate from the runtime permission.
        if (!LocationUtils.isLocalLocationEnable(getApplicationContext())){
            UiUtils.showLocationSettingDialog(this,getString(R.string.f3_enable_location_to_find_car),null);
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // sensorManager is assigned only in this branch, so onStop and onDestroy check the same
        // flag before unregistering.
        if (hasCompass){
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            gSensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, gSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (hasCompass){
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasCompass){
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The azimuth is negated. Example: values[0] = 30 gives -30, which normalizes to 330.
        float direction = event.values[0] * -1.0f;
        float normalizeDegree = normalizeDegree(direction);
        // Ignores changes of 2 degrees or less to limit marker updates. A plain difference is
        // used, so a move from 359 to 1 counts as 358 and updates.
        if (Math.abs(normalizeDegree - mDirection) > 2) {
            mDirection = normalizeDegree;
            LogUtil.d(TAG, "mDirection:" + mDirection);
            if (positionMarker != null) {

                // The marker turns by the negated normalized value. For azimuth 30 the rotation is
                // -330, which points the same way as 30.
                positionMarker.setRotation(-mDirection);
            }

        }

    }

    private float normalizeDegree(float degrees) {
        // Adding 720 keeps the dividend positive for inputs above -720, because Java's % keeps the
        // sign of the dividend. Examples: -30 gives 690 % 360 = 330, and 400 gives 1120 % 360 =
        // 40.
        return (degrees + 720) % 360;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG,"onActivityResult recode:"+requestCode + "result:"+resultCode);
    }

    private void addMap() {
        mapFragment = getMapFragment();
        // Passes this activity as the callback, so onMapReady receives the GoogleMap.
        mapFragment.getMapAsync(this);
    }


    private void buildMapFragment() {
        mapFragment = new SupportMapFragment();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        switch (requestCode) {
            // 99 must match the request code passed in onLocationClick. An empty grantResults
            // array leaves permissionsGranted false here.
            case 99: {
                // If request is cancelled, the result arrays are empty.
                boolean permissionsGranted = grantResults.length > 0;
                // A single denied entry marks the whole request as failed.
                for (int i = 0; i < grantResults.length; i++) {
                    if (!(grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                        permissionsGranted = false;
                        break;
                    }
                }
                if (permissionsGranted) {

                    // Location updates start only when every requested permission was granted.
                    locationManagerWrapper.startLocationRequest(getApplicationContext());


                }
                return;
            }
        }
    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        baseMap = googleMap;

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        // Either fine or coarse permission is enough to enable the locate controls.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED||ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The built-in my-location layer stays off. The position is drawn by
            // refreshCurrentPosition instead.
            googleMap.setMyLocationEnabled(false);
            initLocation();
            // May return null, and reLocateMap then does nothing until lastLocation is set.
            lastLocation = locationManagerWrapper.getLastLocation(getApplicationContext());
        }


       }

    private void initLocation() {
        // The subclass's button is shown only once a location permission is held at map-ready
        // time.
        locationView = getLocationView();
        locationView.setVisibility(View.VISIBLE);

        locationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLocationClick();
            }
        });
    }


    private void onLocationClick() {
        // Takes the request branch when background location is missing and either fine or coarse
        // is missing. If background is granted, it falls through to the location-setting check.
        if ((!PermissionUtils.queryPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)||!PermissionUtils.queryPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION))&&!PermissionUtils.queryPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            // Requests again only if a rationale should be shown for all three permissions.
            // Otherwise it sends the user to the app's permission settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_COARSE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                // The background permission is added to the request only on Android Q and later.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            99);
                }else{
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            99);
                }
            } else {
                UiUtils.showGoPermissionSettingDialog(this,
                        getString(R.string.f3_location_permission_need),
                        getString(R.string.f3_this_app_need_location_permission_car_find));
            }

        }else if (!LocationUtils.isLocalLocationEnable(getApplicationContext())){
            // Permissions are in place, but the device location setting is off.
            UiUtils.showLocationSettingDialog(this,getString(R.string.f3_enable_location_to_find_car),null);

        }else{
            // Permissions and the location setting are both available, so the camera re-centers on
            // the last location.
            reLocateMap();
        }
    }

    protected abstract SupportMapFragment getMapFragment();

    protected abstract View getLocationView();

    protected abstract View getMapContainer();

    private void reLocateMap() {
        // Does nothing before the map is ready or a location is known.
        if (baseMap == null || lastLocation == null) {
            return;
        }
        // Cleared so a later moveAndAnimateCamera call is not held back by the zoom check.
        hasInitMapScale = false;
        LatLng latLng = new LatLng(lastLocation.getLatitude(),
                lastLocation.getLongitude());

        Tracker.sendEvent("CarFinder","CarFinder_FindCar_CurrentLocation");
        // 判断定位点marker是否可见
        int halfWith = getMapContainer().getWidth() / 2;
        // The container centre is compared with the position's screen point to see whether the map
        // is already centred there.
        int halfHeight = getMapContainer().getHeight() / 2;
        Point point = baseMap.getProjection().toScreenLocation(latLng);
        // Uses the Manhattan distance in pixels. More than 10 pans at the current zoom, and within
        // 10 it zooms in to MOST_ZOOM. Example: point (510, 300) with centre (500, 300) gives 10,
        // which is not over 10, so it zooms.
        if (Math.abs(point.x - halfWith) + Math.abs(point.y - halfHeight) > 10) {
            baseMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }else {
            baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                    MOST_ZOOM));
        }

    }

    protected void refreshCurrentPosition(Location location) {
        if (location == null) {
            return;
        }

        if (baseMap == null) {
            return;
        }

        LatLng latLng  = new LatLng(location.getLatitude() - 0.0000001,
                location.getLongitude() - 0.0000001);

        // Removes the old marker so only one position marker exists.
        if (positionMarker != null) {
            positionMarker.remove();
        }


        markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory
                .fromBitmap(positionBitmap));
        markerOptions.anchor(0.5f, circleHeightCenter);
        markerOptions.flat(true);
        // Uses the current heading so the new marker faces the right way before the next sensor
        // change arrives.
        markerOptions.rotation(-mDirection);
        positionMarker = baseMap.addMarker(markerOptions);

    }

    protected float getZoom(){
        float zoom ;
        if (parkedLatLang != null && lastLocation != null) {
            int distance = (int) LocationUtils.getDistance(parkedLatLang.latitude, parkedLatLang.longitude,
                    lastLocation.getLatitude(), lastLocation.getLongitude());
            // Zoom falls as distance grows. Example: distance 1000 gives log(50000) ≈ 10.82 and 25
            // - 10.82 = 14.18, truncated to 14. Distance 10 gives about 18.79, truncated to 18,
            // then clamped to 16.5.
            double log = Math.log(distance * 50);
            // The int cast truncates, so the result is a whole number unless clamped to MOST_ZOOM.
            // Distance 0 gives log(0) = -Infinity, which casts to Integer.MAX_VALUE and clamps to
            // MOST_ZOOM.
            zoom = (int) (25 - log);
            if (zoom > MOST_ZOOM) {
                zoom = MOST_ZOOM;
            } else if (zoom < MIN_ZOOM) {
                // Very large distances end here. For example, 10,000,000 gives about 4.97,
                // truncated to 4, then raised to 4.0.
                zoom = MIN_ZOOM;
            }
        }else {
            // Without both the parked point and a current location, it falls back to the closest
            // zoom.
            zoom = MOST_ZOOM;
        }
        return zoom;
    }

    protected void moveAndAnimateCamera(LatLng latLng, float zoom){
        // Animates once the map exists and any one of these holds: the scale is not marked
        // initialized, there is no camera position, or the current zoom is not below MIN_ZOOM.
        if (baseMap != null && (!hasInitMapScale || baseMap.getCameraPosition() == null || !(baseMap.getCameraPosition().zoom < MIN_ZOOM))) {
            baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                    zoom));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
