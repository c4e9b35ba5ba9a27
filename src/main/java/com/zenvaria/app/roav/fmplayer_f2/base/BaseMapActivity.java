/*
 * Abstract map screen that shows the user's position on a map fragment supplied by a subclass,
 * with a marker rotated by the compass heading. onCreate picks the marker bitmap and anchor by
 * whether a compass exists and requests the map asynchronously. onMapReady stores the map and, if
 * a location permission is held, wires the subclass's location button and reads the last known
 * location. The button checks permissions and location services before re-centring the camera, and
 * getZoom and moveAndAnimateCamera give subclasses a distance-based camera.
 */
package com.zenvaria.app.roav.fmplayer_f2.base;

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
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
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

public abstract class BaseMapActivity extends BaseRoavVivaActivity implements OnMapReadyCallback, SensorEventListener {
    /**
     * Null until onMapReady runs, so every method that uses it checks for null first.
     */
    protected GoogleMap baseMap;
    /**
     * Set only in onMapReady here, and read by reLocateMap and getZoom.
     */
    protected Location lastLocation;
    protected LatLng parkedLatLang;
    protected static final float MOST_ZOOM = 16.5f;
    private static final float MIN_ZOOM = 4f;
    private boolean hasCompass;

    private SupportMapFragment mapFragment;
    protected boolean hasInitMapScale = false;
    private View locationView;
    private ILocationManagerWrapper locationManagerWrapper;


    private Marker positionMarker;
    private Bitmap positionBitmap;
    private MarkerOptions markerOptions;
    /**
     * Vertical anchor fraction for the marker icon, 0.595 for the compass bitmap and 0.5 for the
     * other one.
     */
    private float circleHeightCenter;

    /**
     * Last accepted heading in degrees, in the range 0 to 360 after normalizeDegree.
     */
    private float mDirection;

    private SensorManager sensorManager;
    private Sensor gSensor;
    private boolean hasInit = false;
    private MaterialDialog needLocationPermissionDialog;
    private MaterialDialog needLedOpenDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseAppManager.getInstance().addActivity(this);
        final PackageManager pm = this.getPackageManager();
        locationManagerWrapper = LocationInstanceManager.getLocationManagerWrapper();
        hasCompass = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        if (hasCompass) {
            positionBitmap = (BitmapFactory.decodeResource(getResources(), R.mipmap.f2_ic_location_marker_google));
        } else {
            positionBitmap = (BitmapFactory.decodeResource(getResources(), R.mipmap.f2_ic_location_marker_nosersor));
        }
        // Read by refreshCurrentPosition, which uses it as the marker's vertical anchor.
        circleHeightCenter = hasCompass ? 0.595f : 0.5f;
        buildMapFragment();
        // The map comes back through onMapReady on this activity, using the fragment the subclass
        // returns from getMapFragment.
        addMap();
        if (!LocationUtils.isLocalLocationEnable(this.getApplicationContext())) {
            UiUtils.showLocationSettingDialog(this, getString(R.string.f2_enable_location_to_find_car), null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasCompass) {
            // sensorManager is only assigned on compass devices, which is why onStop and onDestroy
            // check hasCompass before unregistering.
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            //获取方向传感器
            gSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            //设置监听事件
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
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Negating the azimuth and normalizing keeps the heading in 0 to 360. For example, an
        // azimuth of 90 becomes -90, then (-90 + 720) % 360 = 270.
        float directionI = sensorEvent.values[0] * -1.0f;
        float degree = normalizeDegree(directionI);
        // Changes of 2 degrees or less are ignored, so the marker is not re-rotated on every small
        // sensor jitter.
        if (Math.abs(degree - mDirection) > 2) {
            mDirection = degree;
            LogUtil.d(TAG, "mDirection:" + mDirection);
            if (positionMarker != null) {
                positionMarker.setRotation(-mDirection);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult recode:" + requestCode + "result:" + resultCode);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private float normalizeDegree(float f) {
        // Adding 720 makes any input above -720 positive before the modulo, because Java's % keeps
        // the sign of the dividend. For example, -10 gives 710 % 360 = 350.
        return (f + 720) % 360;
    }

    private void addMap() {
        mapFragment = getMapFragment();
        mapFragment.getMapAsync(this);
    }

    private void buildMapFragment() {
        mapFragment = new SupportMapFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 99:

                // An empty result array, as when the request is cancelled, counts as not granted.
                boolean agreeAllPermission = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        agreeAllPermission = false;
                        break;
                    }
                }
                if (!agreeAllPermission) {
                    return;
                }
                Log.d("MISS", " onRequestPermissionsResult ------------ ");
                // Location updates start only when every requested permission was granted for
                // request code 99, the code used in onLocationClick.
                locationManagerWrapper.startLocationRequest(getApplicationContext());

                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        baseMap = googleMap;
        baseMap.getUiSettings().setZoomControlsEnabled(true);
        baseMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

                ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED

                ) {
            // The map's built-in location layer is turned off because the position is drawn as a
            // custom marker in refreshCurrentPosition.
            googleMap.setMyLocationEnabled(false);

            initLocation();

            // Without either location permission this block is skipped, so the location button is
            // never wired and lastLocation stays null.
            lastLocation = locationManagerWrapper.getLastLocation(getApplicationContext());
        }
    }

    private void initLocation() {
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
        // Both fine and coarse permissions are required; if either is missing, the click only
        // triggers a permission prompt and returns.
        if (!PermissionUtils.queryPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                !PermissionUtils.queryPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // The system request is shown only when a rationale applies to both permissions;
            // otherwise the user is sent to a settings dialog.
            boolean shouldRequestFineLocationPermission = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (shouldRequestFineLocationPermission) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
            } else {

                UiUtils.showGoPermissionSettingDialog(this, getString(
                                R.string.f2_location_permission_need),
                        getString(R.string.f2_this_app_need_location_permission_car_find));
            }
            return;
        }

        // Even with permissions granted, the map is re-centred only when device location services
        // are on.
        if (!LocationUtils.isLocalLocationEnable(this.getApplicationContext())) {
            UiUtils.showLocationSettingDialog(this, getString(R.string.f2_enable_location_to_find_car), null);
        } else {
            reLocateMap();
        }
    }

    private void reLocateMap() {
        if (baseMap != null && lastLocation != null) {
            // Clearing this stops moveAndAnimateCamera from skipping its next camera move because
            // of a low zoom level.
            hasInitMapScale = false;
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_CurrentLocation");
            // The screen x of the location is compared with half the container width and the y
            // with half the height.
            int centerHeight = getMapContainer().getWidth() / 2;
            int centerWidth = getMapContainer().getHeight() / 2;
            Point locationPoint = baseMap.getProjection().toScreenLocation(latLng);
            // If the point is more than 10 pixels away in Manhattan distance, the camera pans and
            // keeps its zoom. If it is already centred, for example (540, 960) in a 1080x1920
            // container giving a distance of 0, it zooms to MOST_ZOOM.
            if (Math.abs(locationPoint.x - centerHeight) + Math.abs(locationPoint.y - centerWidth) > 10) {
                baseMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            } else {
                baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MOST_ZOOM));
            }
        }
    }

    protected abstract
    View getLocationView();

    protected void refreshCurrentPosition(Location location) {
        if (location == null || baseMap == null) {
            return;
        }

        // Each call removes the previous marker and adds a new one, so only one position marker is
        // on the map.
        LatLng latlng = new LatLng(location.getLatitude() - 0.0000001, location.getLongitude() - 0.0000001);
        if (positionMarker != null) {
            positionMarker.remove();
        }
        markerOptions = new MarkerOptions();
        markerOptions.position(latlng);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(positionBitmap));
        // Anchoring at circleHeightCenter makes the flat marker rotate about that point, and it
        // starts at the current heading.
        markerOptions.anchor(0.5f, circleHeightCenter);
        markerOptions.flat(true);
        markerOptions.rotation(-mDirection);

        positionMarker = baseMap.addMarker(markerOptions);
    }

    protected float getZoom() {

        float zoom;
        if(parkedLatLang != null) {
            if (lastLocation != null) {
                // The distance is truncated to an int, and the zoom is 25 minus ln(distance * 50),
                // truncated and then clamped to between 4 and 16.5. For example, a distance of
                // 1000 gives ln(50000) ≈ 10.82 and a zoom of 14. A distance of 0 gives log(0) =
                // -infinity, which is clamped to 16.5. A product large enough to overflow int
                // becomes negative, log returns NaN, (int) NaN is 0, and the result is clamped to
                // 4.
                int distance = (int) (LocationUtils.getDistance(parkedLatLang.latitude, parkedLatLang.longitude, lastLocation.getLatitude(), lastLocation.getLongitude()));
                double ln = Math.log(distance * 50);
                int wholeZoom = (int) (25 - ln);
                zoom = (wholeZoom > MOST_ZOOM ? MOST_ZOOM : (wholeZoom < MIN_ZOOM ? MIN_ZOOM : wholeZoom));
            } else {
                zoom = MOST_ZOOM;
            }
        }else{
            zoom = MOST_ZOOM;
        }
        return zoom;
    }

    protected void moveAndAnimateCamera(LatLng latLng, float zoom) {
        if (baseMap == null) {
            return;
        }
        // This check only applies after a subclass has set hasInitMapScale; reLocateMap clears it.
        if (hasInitMapScale) {
            //缩放比小于4，自适应的时候回跳到世界地图，与google同步，不处理
            if (baseMap.getCameraPosition() != null && baseMap.getCameraPosition().zoom < MIN_ZOOM) {
                return;
            }

        }
        baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    protected abstract View getMapContainer();

    protected abstract SupportMapFragment getMapFragment();

    /**
     * The analytics resume and pause calls are paired in onResume and onPause.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
