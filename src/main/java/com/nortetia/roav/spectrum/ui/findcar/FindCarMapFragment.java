/*
 * Shows a map screen with the phone's current position and a parked-car marker, and keeps the
 * camera framing both. onMapReady loads the parked spot and last known fix. EventBus location and
 * parked-place events then move the markers and re-frame the camera through refreshMapScale. The
 * compass rotates the position marker. Within 25 distance units of the car, a scheduled task
 * cycles 25 preloaded icons every 100 ms. Lifecycle and visibility callbacks start and stop the
 * sensor, the animation and the location permission and settings checks.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.app.Application;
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
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.FindCarForeground;
import com.qc.app.common.utils.Foreground;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.base.presenter.IPresenter;
import com.nortetia.roav.base.ui.BaseFragment;
import com.nortetia.roav.location.output.LocationChangeVo;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.LocationUtils;
import com.nortetia.roav.spectrum.AppOpenShowDialogManager;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.ui.findcar.model.ParkLatLngChangeVo;
import com.nortetia.roav.utils.system.PermissionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lifecycle order matters: onCreate registers the sensor, foreground listener and EventBus.
 * onViewCreated attaches the map and, 500 ms later, requests it. onMapReady stores baseMap, which
 * every map-touching method checks for null. onDestroyView clears it.
 */
public class FindCarMapFragment extends BaseFragment implements OnMapReadyCallback,
        SensorEventListener, FindCarForeground.Listener {

    private static final String GOOGLE_MAP_FRAGMENT = "googleMapFragment";

    /**
     * Upper bound for the computed zoom, also used when only one of the two positions is known.
     */
    protected static final float MOST_ZOOM = 16.5f;

    ImageView locationView;

    ImageView mapTypeChangeView;

    FrameLayout mapContainer;

    /**
     * Last compass azimuth applied to the position marker; also the rotation of a newly created
     * marker.
     */
    private float mDirection;

    /**
     * Vertical anchor fraction for the static position icon: 0.595 with a compass, 0.5 without.
     * Animated frames always use 0.5.
     */
    private float cicleHeightCenter;


    private Bitmap normalPositionBitmap;

    private Bitmap noSensorPositionBitmap;

    private BitmapDescriptor positionBitmap;

    /**
     * Animation frames, filled off the main thread by initNearByIcons; index 0 to 24.
     */
    private BitmapDescriptor[] nearByIcons;

    /**
     * Set only after all 25 frames are filled; gates both the start of the animation and each
     * tick.
     */
    private boolean hasInitIcons;

    private Sensor gSensor;

    private boolean hasCompass;

    private SensorManager sensorManager;

    private SupportMapFragment mapFragment;

    /**
     * Guards registerSensor against double registration, since both onCreate and onVisible call
     * it.
     */
    private MarkerOptions markerOptions;

    private GoogleMap baseMap;

    private Marker positionMarker;
    private Marker parkedPositionMarker;

    private Location lastLocation;

    private LatLng parkLatLang;

    private RefreshRunnable refreshRunnable;

    private ExecutorService mapInitExecutor;

    private View view;

    /**
     * Together with initLatLng and initMapTime, records the last automatic camera move.
     * refreshMapScale sets all three at once, so initLatLng is non-null whenever this is true.
     */
    private boolean hasInitMapScale;

    private LatLng initLatLng;

    /**
     * Index of the frame currently shown; RefreshRunnable advances it on each tick.
     */
    private int animateState;

    boolean isSatelite = false;

    private Context mContext;

    private ScheduledExecutorService animateRefreshEngine;

    private static final double MIN_REFRESH_DISTANCE = 0.5;

    private FindCarForeground.Binding listenerBinding;

    /**
     * Elapsed-realtime stamp from onCreate, compared with SHORT_PERIOD in isInOpenAppShortPeriod.
     */
    private long createTime;

    private static final long SHORT_PERIOD = 5000;

    /**
     * Serves both as the near-by distance threshold in isNearBy and as the size of nearByIcons.
     */
    private static final int NEARBY_DISTANCE = 25;

    private boolean hasRegisterSensor = false;

    /**
     * False until the first permission request from this fragment. Later requests are made only
     * when every rationale check returns true; otherwise the settings dialog is shown.
     */
    private boolean hasRequestLocationPermission = false;

    /**
     * Z-order: the current-position marker (2) draws above the parked-car marker (1).
     */
    private static final float CURRENT_POSTION_INDEX = 2;
    private static final float PARKET_LOCATION_INDEX = 1;
    private static final float MIN_ZOOM = 4f;

    private static final String NETWORK_PROVIDER = "network";
    private static final String GSP_PROVIDER = "gps";

    /**
     * Cleared by onInvisible; while false, refreshPositionAnimate does nothing.
     */
    boolean isVisible = true;

    private long initMapTime;

    private BluetoothTransferUtils bluetoothTransferUtils;

    @Override
    protected int getLayout() {
        return R.layout.fragment_google_map_contianer;
    }

    @Override
    public IPresenter createPresenter() {
        return null;
    }

    /**
     * Runs at most once per fragment instance, because mapInitExecutor stays non-null after the
     * first call. The 25 resources are decoded on a single worker thread. When done, the worker
     * posts refreshPositionAnimate back to the handler, so the animation starts without another
     * location event. shutdown lets the submitted task finish and only refuses new ones.
     */
    private void initNearByIcons() {
        if (mapInitExecutor != null) {
            return;
        }
        mapInitExecutor = Executors.newSingleThreadExecutor();
        mapInitExecutor.submit(() -> {
            AppLogs.i(TAG, "initNearByIcons");
            nearByIcons = new BitmapDescriptor[NEARBY_DISTANCE];
            nearByIcons[0] = getBitmapDescriptor(R.drawable.position_0);
            nearByIcons[1] = getBitmapDescriptor(R.drawable.position_1);
            nearByIcons[2] = getBitmapDescriptor(R.drawable.position_2);
            nearByIcons[3] = getBitmapDescriptor(R.drawable.position_3);
            nearByIcons[4] = getBitmapDescriptor(R.drawable.position_4);
            nearByIcons[5] = getBitmapDescriptor(R.drawable.position_5);
            nearByIcons[6] = getBitmapDescriptor(R.drawable.position_6);
            nearByIcons[7] = getBitmapDescriptor(R.drawable.position_7);
            nearByIcons[8] = getBitmapDescriptor(R.drawable.position_8);
            nearByIcons[9] = getBitmapDescriptor(R.drawable.position_9);
            nearByIcons[10] = getBitmapDescriptor(R.drawable.position_10);
            nearByIcons[11] = getBitmapDescriptor(R.drawable.position_11);
            nearByIcons[12] = getBitmapDescriptor(R.drawable.position_12);
            nearByIcons[13] = getBitmapDescriptor(R.drawable.position_13);
            nearByIcons[14] = getBitmapDescriptor(R.drawable.position_14);
            nearByIcons[15] = getBitmapDescriptor(R.drawable.position_15);
            nearByIcons[16] = getBitmapDescriptor(R.drawable.position_16);
            nearByIcons[17] = getBitmapDescriptor(R.drawable.position_17);
            nearByIcons[18] = getBitmapDescriptor(R.drawable.position_18);
            nearByIcons[19] = getBitmapDescriptor(R.drawable.position_19);
            nearByIcons[20] = getBitmapDescriptor(R.drawable.position_20);
            nearByIcons[21] = getBitmapDescriptor(R.drawable.position_21);
            nearByIcons[22] = getBitmapDescriptor(R.drawable.position_22);
            nearByIcons[23] = getBitmapDescriptor(R.drawable.position_23);
            nearByIcons[24] = getBitmapDescriptor(R.drawable.position_24);
            // Set after the array is full, so a tick never reads an unfilled slot.
            hasInitIcons = true;
            handler.post(() -> refreshPositionAnimate());
        });
        mapInitExecutor.shutdown();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLogs.d("FindCarMapFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // Setup runs on every create. The compass check, bitmaps, foreground listener,
        // sensor and EventBus registration also run when state is being restored.
        createTime = SystemClock.elapsedRealtime();
        mContext = ContextUtils.getInstance().getContext();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(mContext);

        hasCompass = mContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        normalPositionBitmap = getBitmap(R.drawable.location_marker_google);
        noSensorPositionBitmap = getBitmap(R.drawable.location_marker_nosersor);

        // The compass and no-compass icons are anchored at different heights; the value is fixed
        // for the fragment's life.
        cicleHeightCenter = hasCompass ? 0.595f : 0.5f;

        listenerBinding = FindCarForeground.get((Application) mContext).addListener(this);

        registerSensor();

        EventBus.getDefault().register(this);
    }

    private void initViews(Bundle savedInstanceState) {
        locationView = (ImageView) findViewById(R.id.location_view);
        mapTypeChangeView = (ImageView) findViewById(R.id.map_type_change_view);
        mapContainer = (FrameLayout) findViewById(R.id.fragment_google_map);
    }

    /**
     * Decodes the resource and copies it into a mutable ARGB_8888 bitmap before it is wrapped as a
     * marker icon.
     */
    private Bitmap getBitmap(int id) {
        return BitmapFactory.decodeResource(getResources(), id)
                .copy(Bitmap.Config.ARGB_8888, true);
    }

    private BitmapDescriptor getBitmapDescriptor(int id) {
        return getBitmapDescriptor(getBitmap(id));
    }

    private BitmapDescriptor getBitmapDescriptor(Bitmap bitmap) {
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogs.d(TAG, "onCreateView");
        view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(savedInstanceState);
        initListener();
        return view;
    }

    private void initListener() {
        // Toggles between satellite and normal map types and swaps the button image to match. Does
        // nothing until onMapReady has set baseMap.
        mapTypeChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseMap != null) {
                    isSatelite = !isSatelite;
                    if (isSatelite) {
                        baseMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    } else {
                        baseMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    mapTypeChangeView.setImageResource(isSatelite ? R.drawable.satellite_switch : R.drawable.map_switch);
                    Tracker.sendEvent("CarFinder", "CarFinder_FindCar_ViewMode");

                }
            }
        });
    }

    private View findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * Undoes onInvisible once the map exists and has a camera position. It re-frames the camera,
     * restarts the animation if near the car, and re-registers the compass.
     */
    public void onVisible() {

        AppLogs.d("onVisible");
        isVisible = true;
        if (baseMap != null) {
            AppLogs.d(TAG, "cameraPosition");
            CameraPosition cameraPosition = baseMap.getCameraPosition();
            if (cameraPosition != null) {
                AppLogs.d(TAG, "zoom" + cameraPosition.zoom);
                refreshMapScale(null);
                refreshPositionAnimate();
                registerSensor();
            }
        }
    }

    private void registerSensor() {
        if (hasCompass && !hasRegisterSensor) {
            // TYPE_ORIENTATION reports azimuth in degrees in values[0], which onSensorChanged uses
            // as the marker rotation.
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            gSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, gSensor,
                    SensorManager.SENSOR_DELAY_GAME);
            hasRegisterSensor = true;
        }
    }


    /**
     * Clears the flag only if a SensorManager is obtained, so a failed lookup leaves
     * registerSensor believing it is still registered.
     */
    private void unRegisterSensor() {
        if (hasCompass && hasRegisterSensor) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
                hasRegisterSensor = false;
            }
        }
    }

    /**
     * Stops the animation before isVisible goes false; refreshPositionAnimate will not restart it
     * until onVisible.
     */
    public void onInvisible() {
        cancelRefresh();
        unRegisterSensor();
        isVisible = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float direction = event.values[0];
        // Ignores changes of 1 degree or less to limit marker updates. For example, 90.4 after
        // 90.0 is skipped, and 91.5 is applied.
        if (Math.abs(direction - mDirection) > 1) {
            mDirection = direction;
            if (positionMarker != null) {
                positionMarker.setRotation(mDirection);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 100, location updates start only if location is enabled on the device.
        switch (requestCode) {
            case 100:
                if (LocationUtils.isLocalLocationEnable(getContext())) {
                    LocationInstanceManager.getLocationManagerWrapper()
                            .startLocationRequest(getContext());
                }
                break;
        }
    }

    /**
     * Clearing hasInitMapScale forces refreshMapScale to re-frame on the new spot even after its
     * 5-second window has passed. The marker is then rebuilt and the animation re-evaluated
     * against the new spot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkedPlaceChange(ParkLatLngChangeVo latLngChangeVo) {
        hasInitMapScale = false;
        parkLatLang = latLngChangeVo.getParkLatLng();
        refreshMapScale(null);
        refreshParkedPlace();
        refreshPositionAnimate();
        bluetoothTransferUtils.setTimeJump(false);
    }

    private void refreshParkedPlace() {
        // The old marker is removed even when the map is gone. A new one is added only when both
        // the map and a parked position exist.
        if (parkedPositionMarker != null) {
            parkedPositionMarker.remove();
        }
        if (baseMap != null && parkLatLang != null) {
            Bitmap bitmapNew = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mapcar)
                    .copy(Bitmap.Config.ARGB_8888, true);
            MarkerOptions markerOptionsLatestLocation = new MarkerOptions();
            markerOptionsLatestLocation.position(new LatLng(parkLatLang.latitude, parkLatLang.longitude));
            markerOptionsLatestLocation.icon(BitmapDescriptorFactory.fromBitmap(bitmapNew));
            // Centred anchor and flat, so the car icon stays on its position and turns with the
            // map.
            markerOptionsLatestLocation.anchor(0.5f, 0.5f);
            markerOptionsLatestLocation.flat(true);
            markerOptionsLatestLocation.zIndex(PARKET_LOCATION_INDEX);
            parkedPositionMarker = baseMap.addMarker(markerOptionsLatestLocation);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The map fragment is added each time the view is created, unless the one restored from
        // saved state is already in its container. getMapAsync and the permission check run
        // 500 ms later on the handler. commitAllowingStateLoss avoids the IllegalStateException a
        // plain commit throws after state is saved.
        hasInitMapScale = false;
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        if (mapFragment == null) {
            mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_google_map);
        }
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
        }
        if (!mapFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_google_map, mapFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapFragment.getMapAsync(FindCarMapFragment.this);
                checkStartRequest();
            }
        }, 500);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        // The map set-up that onViewCreated delays is dropped, so it never runs once detached.
        handler.removeCallbacksAndMessages(null);
        if (listenerBinding != null) {
            listenerBinding.unbind();
        }
        if (hasCompass) {
            sensorManager.unregisterListener(this);
            hasRegisterSensor = false;
        }

        if (mapFragment != null) {
            mapFragment.onDestroyView();
        }
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.remove(mapFragment);
        fragmentTransaction.commitAllowingStateLoss();

        if (baseMap != null) {
            baseMap.clear();
            baseMap = null;
        }
        cancelRefresh();
    }

    /**
     * Reads the parked spot before placing markers. Then it takes the wrapper's last known
     * location so the first framing can use both points before any location event arrives.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        baseMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        initMyLocationEnable(googleMap);
        initLocation();
        // Hides the map-type toggle, so initListener's click handler is not reachable from the UI
        // here.
        mapTypeChangeView.setVisibility(View.GONE);
        //if jumped,get jumped device position
        if (bluetoothTransferUtils != null) {
            if (bluetoothTransferUtils.isCurrentJumpApp()) {
                double lat = Double.parseDouble(DeviceSpUtil.getDeviceHelper(mContext).getString("jump_device_lat", "0"));
                double lang = Double.parseDouble(DeviceSpUtil.getDeviceHelper(mContext).getString("jump_device_lang", "0"));
                parkLatLang = new LatLng(lat, lang);
            } else {
                parkLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
            }
        } else {
            parkLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        }
        refreshParkedPlace();
        lastLocation = LocationInstanceManager.getLocationManagerWrapper()
                .getLastLocation(getContext());
        refreshMapScale(null);
        refreshCurrentPosition(lastLocation);

    }

    /**
     * setMyLocationEnabled requires a location permission, so it is called only when fine or
     * coarse is granted. It turns the built-in blue dot off so only this fragment's marker shows
     * the position.
     */
    private void initMyLocationEnable(GoogleMap googleMap) {

        if (ActivityCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 99:
                // Returns on the first denied entry. Otherwise, including when grantResults is
                // empty, it goes on to check providers for request code 99.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                checkLocationEnableAndStartRequest();
                break;
        }
    }

    /**
     * True during the first 5000 ms after onCreate.
     */
    private boolean isInOpenAppShortPeriod() {
        return (SystemClock.elapsedRealtime() - createTime) < SHORT_PERIOD;
    }

    /**
     * Starts location updates if GPS or network is on. If network is on, it stops there. Otherwise
     * it shows a settings dialog: the accuracy prompt when only GPS is on, or the enable-location
     * prompt when neither is. The dialog is skipped only when one was already shown and the
     * fragment is under 5 s old.
     */
    private void checkLocationEnableAndStartRequest() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(GSP_PROVIDER) || locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                LocationInstanceManager.getLocationManagerWrapper().startLocationRequest(getContext());
                if (locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                    return;
                }
            }

            // Marks the dialog as shown in the shared AppOpenShowDialogManager, so other screens
            // opened within the short period can skip theirs.
            if (!AppOpenShowDialogManager.getInstance().isHasShowDialog() || !isInOpenAppShortPeriod()) {
                AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
                if (locationManager.isProviderEnabled(GSP_PROVIDER) || locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                    if (!locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                        UiUtils.showLocationSettingDialog(this, getString(com.qc.app.library.R.string.improve_location_accuracy)
                                , getString(com.qc.app.library.R.string.improve_location_accuracy_content), null);
                    } else {
                        UiUtils.showLocationSettingDialog(this, getString(R.string.improve_car_find_accurate)
                                , getString(R.string.switch_mode), getString(R.string.enable_high_accurate_location_to_find_car), null);
                    }
                } else {
                    UiUtils.showLocationSettingDialog(this, getString(R.string.enable_location_to_find_car), null);
                }
            }
        }
    }

    private void initLocation() {
        locationView.setVisibility(View.VISIBLE);
        // Unlike checkStartRequest, the tap path has no short-period suppression. With permission,
        // it re-centres the map or asks to enable location. Without it, it requests permissions on
        // first use or when every rationale check is true, and otherwise sends the user to the
        // settings dialog.
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((PermissionUtils.queryPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") && PermissionUtils.queryPermission(mContext, "android.permission.ACCESS_COARSE_LOCATION"))
                        || PermissionUtils.queryPermission(mContext, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    if (!LocationUtils.isLocalLocationEnable(mContext)) {
                        UiUtils.showLocationSettingDialog(FindCarMapFragment.this, getString(R.string.enable_location_to_find_car), null);
                    } else {
                        reLocateMap();
                    }
                } else if (!hasRequestLocationPermission || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_COARSE_LOCATION")
                        && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_FINE_LOCATION") && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_BACKGROUND_LOCATION"))) {
                    hasRequestLocationPermission = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Android Q on, background location is requested too; it is also a
                        // permission that checkStartRequest demands on Q and later.
                        requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, 99);
                    } else {
                        requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 99);
                    }
                } else {
                    UiUtils.showGoPermissionSettingDialog(getActivity(), getString(R.string.location_permission_need)
                            , getString(R.string.this_app_need_location_permission_car_find));
                }
            }
        });
    }

    /**
     * Runs 500 ms after the view is created and again when the app returns to the foreground. It
     * mirrors the tap path in initLocation. On Q and later, background permission is also required
     * before providers are checked; otherwise a settings dialog asks for "always" access.
     */
    private void checkStartRequest() {
        if ((mContext != null && PermissionUtils.queryPermission(mContext, "android.permission.ACCESS_FINE_LOCATION")
                && PermissionUtils.queryPermission(mContext, "android.permission.ACCESS_COARSE_LOCATION"))
                || PermissionUtils.queryPermission(mContext, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (PermissionUtils.queryPermission(mContext, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    checkLocationEnableAndStartRequest();
                } else {
                    UiUtils.showGoPermissionSettingDialog(getActivity(), getString(com.qc.app.library.R.string.location_always_need_title)
                            , getString(com.qc.app.library.R.string.location_always_need_message));
                }
            } else {
                checkLocationEnableAndStartRequest();
            }
        } else if (!AppOpenShowDialogManager.getInstance().isHasShowDialog() || !isInOpenAppShortPeriod()) {
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
            // && binds tighter than ||: a request is made when none was made yet, or when every
            // listed rationale check returns true.
            if (!hasRequestLocationPermission || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_COARSE_LOCATION")
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_FINE_LOCATION") && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_BACKGROUND_LOCATION"))) {
                hasRequestLocationPermission = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, 99);
                } else {
                    requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 99);
                }
            } else {
                UiUtils.showGoPermissionSettingDialog(getActivity(), getString(R.string.location_permission_need)
                        , getString(R.string.this_app_need_location_permission_car_find));
            }
        }
    }

    /**
     * Targets the current fix, or the parked spot if there is none. It measures the target's
     * screen offset from the container centre as |dx|+|dy|. Over 10 px, the camera only pans and
     * keeps its zoom. Within 10 px, it also applies getZoom. For example, with a 1080x1920
     * container the centre is (540, 960); a point at (545, 962) gives 7, so the camera pans and
     * zooms.
     */
    private void reLocateMap() {
        if (baseMap != null) {
            LatLng updateLatlng = null;
            if (lastLocation == null) {
                updateLatlng = parkLatLang;
            } else {
                updateLatlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_CurrentLocation");
            if (updateLatlng != null) {
                int widthCenter = mapContainer.getWidth() / 2;
                int heightCenter = mapContainer.getHeight() / 2;
                Point pointOfMap = baseMap.getProjection().toScreenLocation(updateLatlng);
                if ((Math.abs(pointOfMap.x - widthCenter)
                        + Math.abs(pointOfMap.y - heightCenter)) > 10) {
                    baseMap.animateCamera(CameraUpdateFactory.newLatLng(updateLatlng));
                } else {
                    baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(updateLatlng, getZoom()));
                }
            }
        }
    }

    /**
     * Returns null with no points, the single known point, or the plain average of both. For
     * example, park (10, 20) and location (12, 22) give (11, 21).
     */
    private LatLng getAnimateLatLng() {
        return parkLatLang == null && lastLocation == null ? null : parkLatLang == null
                ? new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()) : lastLocation == null
                ? parkLatLang : new LatLng((lastLocation.getLatitude() + parkLatLang.latitude) / 2, (lastLocation.getLongitude() + parkLatLang.longitude) / 2);
    }

    /**
     * Zoom is 24 minus log2 of the truncated distance, clamped to [4, 16.5]. Distance 1000 gives
     * 24 - 9.97 ≈ 14.03. Distance 100 gives about 17.36, clamped to 16.5. Distance 0 gives log 0 =
     * -Infinity and so +Infinity, clamped to 16.5. Without both points, it returns 16.5.
     */
    private float getZoom() {
        float zoomResult;
        if (parkLatLang != null && lastLocation != null) {
            int distance = (int) LocationUtils.getDistance(parkLatLang.latitude, parkLatLang.longitude,
                    lastLocation.getLatitude(), lastLocation.getLongitude());
            double detaZoom = Math.log(distance) / Math.log(2);
            zoomResult = (float) (24 - detaZoom);
            AppLogs.d(TAG, "distance" + distance + "zoom" + zoomResult);
            if (zoomResult > MOST_ZOOM) {
                zoomResult = MOST_ZOOM;
            } else if (zoomResult < MIN_ZOOM) {
                zoomResult = MIN_ZOOM;
            }
        } else {
            zoomResult = MOST_ZOOM;
        }
        return zoomResult;
    }

    /**
     * Moves the camera to the given point, or to getAnimateLatLng when passed null. It moves when
     * no move has happened yet, or within 5000 ms of the last move when the target has shifted 500
     * or more from the last target. After that window, only a reset of hasInitMapScale allows
     * another move.
     */
    protected void refreshMapScale(LatLng animateLatlng) {
        if (baseMap != null) {
            if (animateLatlng == null) {
                animateLatlng = getAnimateLatLng();
            }
            float findZoom = getZoom();
            if (animateLatlng != null) {
                AppLogs.d(TAG, "refreshMapScale" + hasInitMapScale + "time" + (System.currentTimeMillis() - initMapTime) + "latlng" + animateLatlng);
                // A camera zoomed out below MIN_ZOOM counts as not framed, so the next call
                // re-frames it.
                if (baseMap.getCameraPosition() != null && baseMap.getCameraPosition().zoom < MIN_ZOOM) {
                    hasInitMapScale = false;
                }
                // initLatLng is read only when hasInitMapScale is true, which guarantees it was
                // set by an earlier move.
                if (!hasInitMapScale || (System.currentTimeMillis() - initMapTime) <= 5000
                        && !(LocationUtils.getDistance(initLatLng.latitude, initLatLng.longitude, animateLatlng.latitude, animateLatlng.longitude) < 500)) {
                    baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(animateLatlng, findZoom));
                    initLatLng = animateLatlng;
                    hasInitMapScale = true;
                    initMapTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Places the marker 0.0000001 degrees south and west of the fix. An existing marker is moved.
     * The first fix creates it with the compass or no-compass icon, the current azimuth and
     * z-index 2. Both paths then re-run refreshPositionAnimate to pick the right icon.
     */
    protected void refreshCurrentPosition(Location latestLocation) {
        AppLogs.d(TAG, "refreshCurrentPosition");
        if (latestLocation != null && baseMap != null) {
            LatLng latLngNew = new LatLng(latestLocation.getLatitude() - 0.0000001,
                    latestLocation.getLongitude() - 0.0000001);
            if (positionMarker != null) {
                refreshPositionAnimate();
                positionMarker.setPosition(latLngNew);
            } else {
                if (hasCompass) {
                    positionBitmap = getBitmapDescriptor(normalPositionBitmap);
                } else {
                    positionBitmap = getBitmapDescriptor(noSensorPositionBitmap);
                }
                markerOptions = new MarkerOptions();
                markerOptions.position(latLngNew);
                markerOptions.icon(positionBitmap);
                markerOptions.anchor(0.5f, cicleHeightCenter);
                markerOptions.flat(true);
                markerOptions.rotation(mDirection);
                markerOptions.zIndex(CURRENT_POSTION_INDEX);
                positionMarker = baseMap.addMarker(markerOptions);
                refreshPositionAnimate();
            }
        }
    }

    /**
     * Needs a last location, visibility and the app in the foreground. Near the car, the first
     * call only loads icons, and the loader calls back here. The next call creates one scheduler
     * ticking every 100 ms; while it exists, later calls change nothing. Away from the car, it
     * stops the ticks and restores the static icon.
     */
    final void refreshPositionAnimate() {
        if (lastLocation != null && isVisible && Foreground.get((Application) mContext).isForeground()) {
            if (isNearBy()) {
                if (!hasInitIcons) {
                    initNearByIcons();
                } else {
                    if (animateRefreshEngine == null) {
                        animateRefreshEngine = Executors.newSingleThreadScheduledExecutor();
                        // If the map was already framed, the animation starts visibly at frame 0.
                        // Either way, positionBitmap is set from the current animateState before
                        // ticking.
                        if (hasInitMapScale) {
                            animateState = 0;
                            positionBitmap = nearByIcons[0];
                            refreshAnimateMarker();
                        }
                        positionBitmap = nearByIcons[animateState];
                        refreshRunnable = new RefreshRunnable();
                        animateRefreshEngine.scheduleAtFixedRate(refreshRunnable, 100, 100, TimeUnit.MILLISECONDS);
                    }
                }
            } else {
                cancelRefresh();
                positionBitmap = hasCompass ? getBitmapDescriptor(normalPositionBitmap) : getBitmapDescriptor(noSensorPositionBitmap);
                if (positionMarker != null) {
                    positionMarker.setIcon(positionBitmap);
                    positionMarker.setAnchor(0.5f, cicleHeightCenter);
                }
            }
        }
    }

    /**
     * Callers must ensure lastLocation is non-null; refreshPositionAnimate checks it first. The
     * threshold is 25, in the units LocationUtils.getDistance returns.
     */
    private boolean isNearBy() {
        return parkLatLang != null && LocationUtils.getDistance(lastLocation.getLatitude(),
                lastLocation.getLongitude(), parkLatLang.latitude, parkLatLang.longitude) < NEARBY_DISTANCE;
    }

    /**
     * Animated frames use a centred anchor, unlike the static icon's cicleHeightCenter.
     */
    private void refreshAnimateMarker() {
        if (positionMarker != null) {
            positionMarker.setIcon(positionBitmap);
            positionMarker.setAnchor(0.5f, 0.5f);
        }
    }

    /**
     * Both steps are needed: shutdownNow stops future ticks, and cancel stops ticks already posted
     * to the handler but not yet run. Nulling the engine lets refreshPositionAnimate start a fresh
     * one later.
     */
    private void cancelRefresh() {
        if (animateRefreshEngine != null) {
            try {
                animateRefreshEngine.shutdownNow();
            } catch (Exception e) {
                AppLogs.e("cancelRefresh " + e);
            }
        }
        if (refreshRunnable != null) {
            refreshRunnable.cancel();
        }
        animateRefreshEngine = null;
    }

    /**
     * Ticks on the scheduler thread but changes the marker only inside a handler post. It rechecks
     * isCancel there, because cancelRefresh may run between the post and its execution.
     */
    class RefreshRunnable implements Runnable {
        boolean isCancel = false;

        @Override
        public void run() {
            if (hasInitIcons && !isCancel) {
                handler.post(() -> {
                    if (!isCancel) {
                        // Resets 24 to 0 before incrementing, so ticks show frames 1 through 24 in
                        // a loop. Frame 0 appears only when the animation starts.
                        if (animateState == 24) {
                            animateState = 0;
                        }
                        animateState++;
                        positionBitmap = nearByIcons[animateState];
                        refreshAnimateMarker();
                    }
                });
            }
        }

        public void cancel() {
            isCancel = true;
        }

    }

    /**
     * Null locations are ignored. lastLocation is stored before the marker update because
     * refreshPositionAnimate and isNearBy read it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo locationChangeVo) {
        Location location = locationChangeVo.getLocation();
        AppLogs.d(TAG, "onLocationChanged:" + location);
        if (location != null) {
            lastLocation = location;
            refreshCurrentPosition(location);
            refreshMapScale(null);
        }
    }

    /**
     * Re-runs the permission and provider checks each time the app returns to the foreground. A
     * settings change made elsewhere is picked up here.
     */
    @Override
    public void onBecameForeground() {
        Log.e("MISS", " onBecameForeground ");
        checkStartRequest();
    }

    /**
     * Dismisses any open location-settings dialog when the app leaves the foreground; onStop does
     * the same.
     */
    @Override
    public void onBecameBackground() {
        Log.e("MISS", "onBecameBackground");
        UiUtils.dismissLocationSettingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("MISS", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("MISS", "onStop");
        UiUtils.dismissLocationSettingDialog();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Stops the animation and the sensor and unregisters from EventBus, pairing the registrations
     * done in onCreate.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        cancelRefresh();
        unRegisterSensor();
        EventBus.getDefault().unregister(this);
    }
}
