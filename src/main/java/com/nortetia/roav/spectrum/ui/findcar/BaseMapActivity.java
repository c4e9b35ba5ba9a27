/*
 * Base map screen that shows the user's position on a Google map and rotates the position marker
 * with the compass heading. onCreate picks the marker bitmap and anchor by whether a compass
 * exists, then asks the subclass's fragment for the map asynchronously. onMapReady stores baseMap,
 * and only with location permission does it show the locate button and read lastLocation.
 * Subclasses supply the fragment, container and locate-button views and drive the camera through
 * refreshCurrentPosition, getZoom and moveAndAnimateCamera. All map helpers do nothing while
 * baseMap is still null.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.Manifest;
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
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.UiUtils;
import com.nortetia.roav.location.output.ILocationManagerWrapper;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.LocationUtils;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.utils.system.PermissionUtils;

public abstract class BaseMapActivity extends BaseRoavVivaActivity implements OnMapReadyCallback, SensorEventListener {
    /**
     * Upper bound for every zoom this class computes; getZoom clamps its result to the range
     * MIN_ZOOM..MOST_ZOOM.
     */
    protected static final float MOST_ZOOM = 16.5f;
    private static final float MIN_ZOOM = 4f;
    private boolean hasCompass;

    private View locationView;
    protected GoogleMap baseMap;
    private MaterialDialog needLedOpenDialog;
    private Marker positionMarker;
    /**
     * reLocateMap resets this to false, and moveAndAnimateCamera reads it to decide whether to
     * respect a user's far zoom-out.
     */
    protected boolean hasInitMapScale = false;



    private ILocationManagerWrapper locationManagerWrapper;
    protected Location lastLocation;

    private MaterialDialog needLocationPermissionDialog;
    private SensorManager sensorManager;
    private Sensor gSensor;
    /**
     * Last accepted heading in degrees, kept in 0..360; onSensorChanged updates it only on changes
     * above 2 degrees.
     */
    private float mDirection;
    protected LatLng parkedLatLang;

    private MarkerOptions markerOptions;
    private float circleHeightCenter;
    private Bitmap positionBitmap;

    private boolean hasInit = false;
    private boolean hasRequestLocationPermission = false;

    private SupportMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager packageManager = getPackageManager();
        locationManagerWrapper = LocationInstanceManager.getLocationManagerWrapper();
        hasCompass = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

        if (hasCompass) {
            positionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_marker_google);

        } else {
            positionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_marker_nosersor);

        }

        // Vertical anchor fraction passed to the marker so its rotation pivot lands on the circle
        // of the chosen icon: 0.595 of the height from the top for the compass icon, the middle
        // for the plain one.
        circleHeightCenter = hasCompass ? 0.595f : 0.5f;
        buildMapFragment();
        // The map arrives later in onMapReady, so baseMap stays null until then.
        addMap();
        if(!LocationUtils.isLocalLocationEnable(getApplicationContext())) {
            UiUtils.showLocationSettingDialog(this,getString(R.string.enable_location_to_find_car),null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // sensorManager is only assigned when a compass exists, which is why onStop and onDestroy
        // check the same flag before unregistering.
        if (hasCompass) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            gSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, gSensor, SensorManager.SENSOR_DELAY_GAME);
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        if (hasCompass) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasCompass) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Index 0 of an orientation event is the azimuth; it is negated and folded back into
        // 0..360. Example: azimuth 90 gives -90, normalized to 270, and the marker gets rotation
        // -270.
        float degree = event.values[0] * -1;
        float mCurrentDegree = normalizeDegree(degree);

        // The 2-degree threshold drops sensor jitter so the marker is not redrawn on every event
        // at game rate.
        if (Math.abs(mCurrentDegree - mDirection) > 2) {
            mDirection = mCurrentDegree;
            AppLogs.d(TAG, "mDirection:" + mDirection);
            if (positionMarker != null)
                positionMarker.setRotation(-mDirection);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogs.d(TAG, "onActivityResult recode:" + requestCode + "result:" + resultCode);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private float normalizeDegree(float degree) {

        // Adding 720 keeps the dividend positive for inputs down to -720, because Java's % keeps
        // the sign of the dividend. Example: -90 becomes 630, and 630 % 360 = 270.
        return (degree + 720) % 360;
    }


    protected abstract SupportMapFragment getMapFragment();

    protected abstract View getMapContainer();

    private void addMap() {
        mapFragment = getMapFragment();
        // Control returns through onMapReady, which this class implements.
        mapFragment.getMapAsync(this);
    }

    private void buildMapFragment() {
        mapFragment = new SupportMapFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 99 is the request code sent by onLocationClick. Any denied entry returns without
        // starting updates. An empty result array skips the loop, so updates start.
        if (requestCode == 99) {
            //判断是否授权
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    return;
                }
            }
            locationManagerWrapper.startLocationRequest(getApplicationContext());
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        baseMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        //check the permission  first. if you haven't required this permission, you can't not access this function.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The built-in my-location layer stays off because the position is drawn as a custom
            // marker in refreshCurrentPosition. Without either location permission the locate
            // button is never shown and lastLocation stays null.
            googleMap.setMyLocationEnabled(false);
            initLocation();
            lastLocation = locationManagerWrapper.getLastLocation(getApplicationContext());

        }
    }


    private void initLocation() {
        // Makes the subclass's locate button visible and routes its taps to onLocationClick.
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


        // Both fine and coarse permissions are required here, while onMapReady accepts either one.
        if (PermissionUtils.queryPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtils.queryPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if(!LocationUtils.isLocalLocationEnable(getApplicationContext())) {
                UiUtils.showLocationSettingDialog(this,getString(R.string.enable_location_to_find_car),null);
                return;
            }
            reLocateMap();
        } else {
            // The first tap always asks. Later, the rationale check is false after the user picks
            // "don't ask again", and that case goes to the settings dialog.
            if (!hasRequestLocationPermission || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Only in-memory and never saved in the Bundle, so a recreated activity asks again
                // on its next first tap.
                hasRequestLocationPermission = true;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        99);
            } else {

                UiUtils.showGoPermissionSettingDialog(this, getString(R.string.location_permission_need)
                        , getString(R.string.this_app_need_location_permission_car_find));
            }
        }

    }



    //==============================map control====================================


    private void reLocateMap() {

        // Needs both the map and a known location; otherwise a tap does nothing.
        if (baseMap != null && lastLocation != null) {
            // Clearing this makes the next moveAndAnimateCamera call animate regardless of the
            // current zoom.
            hasInitMapScale = false;
            LatLng currentLatlang = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_CurrentLocation");

            int centerX = getMapContainer().getWidth() / 2;
            int centerY = getMapContainer().getHeight() / 2;

            Point currentPoint = baseMap.getProjection().toScreenLocation(currentLatlang);

            // Compares the summed pixel offset of the user's point from the container centre.
            // Beyond 10 px the camera pans at the current zoom; within it the camera zooms to
            // MOST_ZOOM. Example: the point at (210,300) with the centre at (200,300) is 10 px
            // off, so it zooms. A first tap therefore recentres and a second tap zooms in.
            if (Math.abs(currentPoint.x - centerX) + Math.abs(currentPoint.y - centerY) > 10) {
                baseMap.animateCamera(
                        CameraUpdateFactory.newLatLng(currentLatlang));
            } else {
                baseMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(currentLatlang,
                                MOST_ZOOM));
            }

        }
    }

    protected abstract View getLocationView();

    protected void refreshCurrentPosition(Location lastLocation) {
        if (lastLocation != null && baseMap != null) {
            // The marker is placed slightly off the exact location
            LatLng currentPositionLatlang = new LatLng(lastLocation.getLatitude() - 0.0000001, lastLocation.getLongitude() - 0.0000001);

            // Removing the old marker first keeps exactly one position marker on the map.
            if (positionMarker != null) {
                positionMarker.remove();
            }

            markerOptions = new MarkerOptions();
            markerOptions.position(currentPositionLatlang);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(positionBitmap));
            markerOptions.anchor(0.5f, circleHeightCenter);
            // A flat marker lies on the map plane. It starts at the current heading, and later
            // sensor events rotate it in place.
            markerOptions.flat(true);
            markerOptions.rotation(-mDirection);

            positionMarker = baseMap.addMarker(markerOptions);
        }
    }

    /**
     * Picks a zoom that fits the distance between the parked point and the user. It returns
     * MOST_ZOOM when either point is unknown. Example: distance 100 gives 25 - ln(5000), about
     * 16.48, truncated to 16. Distance 0 makes the log negative infinity, so the int cast yields
     * Integer.MAX_VALUE, which is clamped to 16.5.
     */
    protected float getZoom() {

        float zoom = MOST_ZOOM;
        if (parkedLatLang != null && lastLocation != null) {
            int distance = (int) LocationUtils.getDistance(parkedLatLang.latitude, parkedLatLang.longitude, lastLocation.getLatitude(), lastLocation.getLongitude());
            double autoZoom = 25 - Math.log(distance * 50);
            int roundedZoom = (int) autoZoom;
            // Clamps into MIN_ZOOM..MOST_ZOOM. The result is a whole number unless it was capped
            // at 16.5.
            zoom = roundedZoom > MOST_ZOOM ? MOST_ZOOM : roundedZoom < MIN_ZOOM ? MIN_ZOOM : roundedZoom;
        }
        return zoom;
    }

    protected void moveAndAnimateCamera(LatLng latLng, float zoom) {
        if (baseMap != null) {
            // Skips the animation only when the scale was already initialized, a camera position
            // exists and the current zoom is below MIN_ZOOM, so a user's far zoom-out is left
            // alone.
            if(!hasInitMapScale|| baseMap.getCameraPosition()==null || !(baseMap.getCameraPosition().zoom < MIN_ZOOM)){
                baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
            }
        }
    }

}
