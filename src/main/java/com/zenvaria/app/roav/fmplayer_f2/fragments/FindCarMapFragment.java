/*
 * Shows a Google map with the parked car and the phone's current position, and keeps both markers,
 * the camera and a compass heading up to date while the screen is visible. onViewCreated adds a
 * SupportMapFragment and, 500 ms later, asks for the map and checks location permission and
 * providers. onMapReady then reads the parked position, draws the car marker and places the
 * camera. Location and parked-place changes arrive as EventBus events on the main thread and feed
 * the same refresh methods, which share lastLocation, parkLatLang and baseMap; new markers and
 * camera moves are skipped while baseMap is null. Within NEARBY_DISTANCE of the car, the position
 * marker cycles through 24 frames, driven by a scheduled executor whose ticks are posted to the
 * main handler.
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

import android.Manifest;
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

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.AppOpenShowDialogManager;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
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
import com.qc.app.bt.bean.ParkLatLngChangeVo;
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
import com.nortetia.roav.utils.system.PermissionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the map through OnMapReadyCallback, heading values through SensorEventListener, and app
 * foreground or background changes through FindCarForeground.Listener.
 */
public class FindCarMapFragment extends BaseFragment implements OnMapReadyCallback, SensorEventListener, FindCarForeground.Listener {
    /**
     * 地图初始位置缩放级别
     */
    protected static final float MOST_ZOOM = 16.5f;
    /**
     * Lower clamp in getZoom, and the camera zoom below which refreshMapScale treats the camera as
     * not yet placed.
     */
    private static final float MIN_ZOOM = 4.0f;
    private static final double MIN_REFRESH_DISTANCE = 0.5;

    //报警接近度
    private static final int NEARBY_DISTANCE = 25;
    //地图fragment的TAG
    private static final String GOOGLE_MAP_FRAGMENT = "googleMapFragment";
    /**
     * The car marker sits at z-index 1, so the current-position marker at 2 is drawn on top where
     * the two overlap.
     */
    private static final float PARKET_LOCATION_INDEX = 1f;
    private static final float CURRENT_POSTION_INDEX = 2f;
    /**
     * Used in milliseconds for two windows: the dialog gate after creation (elapsedRealtime) and
     * the camera re-aim window in refreshMapScale (currentTimeMillis).
     */
    private static final long SHORT_PERIOD = 5000;
    private static final String GSP_PROVIDER = "gps";
    private static final String NETWORK_PROVIDER = "network";
    //活动动画状态
    private int animateState;
    /**
     * 地图显示模式，是否是卫星模式
     */
    boolean isSatelite = false;
    private SupportMapFragment mapFragment;
    private Location lastLocation;
    ImageView locationView;
    //模式切换
    ImageView mapTypeChangeView;
    FrameLayout mapContainer;
    private LatLng initLatLng;
    /**
     * Wall-clock time of the last camera move made by refreshMapScale. initLatLng holds that
     * move's target, and both are compared against new targets.
     */
    private long initMapTime;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private Context mContext;
    private View view;
    /**
     * 位置标记的纵向锚点，有罗盘和无罗盘时不同
     */
    private float cicleHeightCenter;
    private SensorManager sensorManager;
    private Sensor gSensor;
    private boolean hasCompass;
    private LatLng parkLatLang;
    private long createTime;
    private FindCarForeground.Binding listenerBinding;
    boolean isVisible = true;
    /**
     * Holds 25 slots. initNearByIcons fills indexes 1 to 24, which are the frames RefreshRunnable
     * steps through.
     */
    private BitmapDescriptor[] nearByIcons;
    private MarkerOptions markerOptions;
    private boolean hasInitIcons;
    private RefreshRunnable refreshRunnable;
    /**
     * Non-null while an animation is scheduled. refreshPositionAnimate starts a new one only when
     * this is null, and cancelRefresh sets it back to null.
     */
    private ScheduledExecutorService animateRefreshEngine;
    private BitmapDescriptor normalPositionBitmap;
    private BitmapDescriptor noSensorPositionBitmap;
    private BitmapDescriptor positionBitmap;
    private Marker positionMarker;
    /**
     * False means the next refreshMapScale call moves the camera no matter how recent the last
     * move was.
     */
    private boolean hasInitMapScale;
    private GoogleMap baseMap;
    private Marker parkedPositionMarker;
    /**
     * Set on the first call to initNearByIcons and never cleared, so the icons are loaded at most
     * once per fragment instance.
     */
    private ExecutorService mapInitExecutor;
    //register sensor
    private boolean hasRegisterSensor = false;

    /**
     * Records that the system permission prompt has been asked for once. After that, it is asked
     * for again only when rationale is flagged for each permission asked.
     */
    private boolean hasRequestLocationPermission = false;
    /**
     * Last heading applied to the marker, in degrees from the orientation sensor's first value. A
     * new marker is created with this rotation.
     */
    private float mDirection;

    @Override
    protected int getLayout() {
        return R.layout.f2_fragment_google_map_contianer;
    }

    @Override
    public IPresenter createPresenter() {
        return null;
    }

    /**
     * Loads the 24 animation frames on a single worker thread, then posts refreshPositionAnimate
     * to the main handler so that the call which found the icons missing can start the animation.
     */
    private void initNearByIcons() {
        if (mapInitExecutor != null) {
            return;
        }
        mapInitExecutor = Executors.newSingleThreadExecutor();
        mapInitExecutor.submit(() -> {
            AppLogs.i(TAG, "initNearByIcons");
            nearByIcons = new BitmapDescriptor[25];
            nearByIcons[1] = getBitmapDescriptor(R.mipmap.f2_position_1);
            nearByIcons[2] = getBitmapDescriptor(R.mipmap.f2_position_2);
            nearByIcons[3] = getBitmapDescriptor(R.mipmap.f2_position_3);
            nearByIcons[4] = getBitmapDescriptor(R.mipmap.f2_position_4);
            nearByIcons[5] = getBitmapDescriptor(R.mipmap.f2_position_5);
            nearByIcons[6] = getBitmapDescriptor(R.mipmap.f2_position_6);
            nearByIcons[7] = getBitmapDescriptor(R.mipmap.f2_position_7);
            nearByIcons[8] = getBitmapDescriptor(R.mipmap.f2_position_8);
            nearByIcons[9] = getBitmapDescriptor(R.mipmap.f2_position_9);
            nearByIcons[10] = getBitmapDescriptor(R.mipmap.f2_position_10);
            nearByIcons[11] = getBitmapDescriptor(R.mipmap.f2_position_11);
            nearByIcons[12] = getBitmapDescriptor(R.mipmap.f2_position_12);
            nearByIcons[13] = getBitmapDescriptor(R.mipmap.f2_position_13);
            nearByIcons[14] = getBitmapDescriptor(R.mipmap.f2_position_14);
            nearByIcons[15] = getBitmapDescriptor(R.mipmap.f2_position_15);
            nearByIcons[16] = getBitmapDescriptor(R.mipmap.f2_position_16);
            nearByIcons[17] = getBitmapDescriptor(R.mipmap.f2_position_17);
            nearByIcons[18] = getBitmapDescriptor(R.mipmap.f2_position_18);
            nearByIcons[19] = getBitmapDescriptor(R.mipmap.f2_position_19);
            nearByIcons[20] = getBitmapDescriptor(R.mipmap.f2_position_20);
            nearByIcons[21] = getBitmapDescriptor(R.mipmap.f2_position_21);
            nearByIcons[22] = getBitmapDescriptor(R.mipmap.f2_position_22);
            nearByIcons[23] = getBitmapDescriptor(R.mipmap.f2_position_23);
            nearByIcons[24] = getBitmapDescriptor(R.mipmap.f2_position_24);
            // The flag is set before the post, so the posted refreshPositionAnimate takes the
            // branch that schedules the animation and does not call this method again.
            hasInitIcons = true;
            handler.post(FindCarMapFragment.this::refreshPositionAnimate);
        });
        // shutdown lets the submitted task finish and then ends the thread. A second call returns
        // early because mapInitExecutor is already set.
        mapInitExecutor.shutdown();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLogs.d("FindCarMapFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // Setup and registrations run on every creation, including a restored one. onDestroy
        // undoes the foreground binding and the EventBus and sensor registrations.
        //region 初始化变量
        createTime = SystemClock.elapsedRealtime();
        // The application context is cast to Application for the foreground helpers and is used
        // here instead of the activity for preferences and permission queries.
        mContext = ContextUtils.getInstance().getContext();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(mContext);
        // The device's compass feature decides whether the heading sensor is used and which
        // position icon and anchor are chosen.
        hasCompass = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        // The anchor's vertical fraction is measured from the top of the icon. With 0.595, the
        // located point sits a little below the icon's middle, while 0.5 centres it.
        cicleHeightCenter = hasCompass ? 0.595f : 0.5f;
        // The binding is kept so that onDestroy can remove this listener from FindCarForeground.
        listenerBinding = FindCarForeground.get((Application) mContext).addListener(this);
        //endregion
        registerSensor();
        // Registration lets onParkedPlaceChange and onLocationChanged receive events on the main
        // thread until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void initViews(Bundle savedInstanceState) {
        locationView = (ImageView) findViewById(R.id.location_view);
        mapTypeChangeView = (ImageView) findViewById(R.id.map_type_change_view);
        mapContainer = (FrameLayout) findViewById(R.id.fragment_google_map);

    }

    private BitmapDescriptor getBitmapDescriptor(int id) {
        return BitmapDescriptorFactory.fromResource(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogs.d(TAG, "onCreateView");
        // The view must be stored before initViews, because the private findViewById looks up ids
        // inside it.
        view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(savedInstanceState);
        initListener();
        return view;
    }

    private void initListener() {
        // A click before onMapReady does nothing. Each click flips between normal and satellite
        // map type and swaps the button icon to match.
        mapTypeChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //区分地图模式
                if (baseMap != null) {
                    isSatelite = !isSatelite;
                    if (isSatelite) {
                        baseMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    } else {
                        baseMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    mapTypeChangeView.setImageResource(isSatelite ? R.mipmap.f2_ic_satellite_switch : R.mipmap.f2_ic_map_switch);
                    Tracker.sendEvent("CarFinder", "CarFinder_FindCar_ViewMode");
                }
            }
        });
    }

    private View findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * Paired with onInvisible. It recomputes the camera, restarts the nearby animation if it
     * applies, and re-registers the compass, but only once a map exists.
     */
    public void onVisible() {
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

    /**
     * Called from onCreate and onVisible. The flag stops a second registration while one is
     * active, and on devices without a compass nothing is registered.
     */
    private void registerSensor() {
        if (hasCompass && !hasRegisterSensor) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // For TYPE_ORIENTATION, values[0] is the azimuth in degrees. SENSOR_DELAY_GAME gives
            // frequent updates, and onSensorChanged thins them out.
            gSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, gSensor, SensorManager.SENSOR_DELAY_GAME);
            hasRegisterSensor = true;
        }
    }

    /**
     * Called from onInvisible, onDestroyView and onDestroy. Once the flag is cleared, later calls
     * do nothing.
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
     * Stops the frame animation and the compass while hidden. refreshPositionAnimate also returns
     * early while isVisible is false, so no animation restarts until onVisible.
     */
    public void onInvisible() {
        isVisible = false;
        cancelRefresh();
        unRegisterSensor();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float direction = event.values[0];
        // Small jitter is dropped. For example, with a stored heading of 90, a reading of 90.5 is
        // ignored and 91.2 rotates the marker. Going from 359.5 to 0.2 counts as a change of 359.3
        // and is applied.
        if (Math.abs(direction - mDirection) > 1.0) {
            this.mDirection = direction;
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
        // For request code 100, location updates start when the activity result returns, but only
        // if device location is now enabled.
        if (requestCode == 100) {
            if (LocationUtils.isLocalLocationEnable(getContext())) {
                LocationInstanceManager.getLocationManagerWrapper().startLocationRequest(getContext());
            }
        }
    }

    /**
     * Clearing hasInitMapScale forces refreshMapScale to re-aim at the new car and position
     * midpoint. The animation is then re-evaluated, because the nearby test depends on the car
     * position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkedPlaceChange(ParkLatLngChangeVo vo) {
        hasInitMapScale = false;
        parkLatLang = vo.getParkLatLng();
        refreshMapScale(null);
        refreshParkedPlace();
        refreshPositionAnimate();
        bluetoothTransferUtils.setTimeJump(false);
    }

    private void refreshParkedPlace() {
        // The previous car marker is removed first, so at most one car marker exists. When
        // parkLatLang is null, no new one is added.
        if (parkedPositionMarker != null) {
            parkedPositionMarker.remove();
        }
        if (baseMap != null) {
            if (parkLatLang != null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.f2_ic_mapcar).copy(Bitmap.Config.ARGB_8888, true);
                MarkerOptions markerOptionsLatestLocation = new MarkerOptions();
                markerOptionsLatestLocation.position(new LatLng(parkLatLang.latitude, parkLatLang.longitude));
                markerOptionsLatestLocation.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                markerOptionsLatestLocation.anchor(0.5f, 0.5f);
                markerOptionsLatestLocation.flat(true);
                markerOptionsLatestLocation.zIndex(PARKET_LOCATION_INDEX);
                parkedPositionMarker = baseMap.addMarker(markerOptionsLatestLocation);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Runs on a fresh view, or with saved state when this instance has no map fragment yet;
        // a restored map fragment is found by its tag and not added again.
        if (savedInstanceState == null || mapFragment == null) {
            // Cleared so the first refreshMapScale after the map arrives moves the camera.
            hasInitMapScale = false;
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            if (mapFragment == null) {
                // A map fragment restored by the activity's fragment manager is reused by its tag
                // rather than a second one being created.
                mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentByTag(GOOGLE_MAP_FRAGMENT);
            }
            if (mapFragment == null) {
                mapFragment = new SupportMapFragment();
            }
            if (!mapFragment.isAdded()) {
                fragmentTransaction.add(R.id.fragment_google_map, mapFragment, GOOGLE_MAP_FRAGMENT);
            }
            // commitAllowingStateLoss avoids the IllegalStateException that commit throws when
            // state has already been saved.
            fragmentTransaction.commitAllowingStateLoss();
            // Both the map request and the permission and provider check run on the main handler,
            // 500 ms after the transaction is committed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapFragment.getMapAsync(FindCarMapFragment.this);
                    checkStartRequest();
                }
            }, 500);
        }
    }


    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        // The map set-up that onViewCreated delays is dropped, so it never runs once detached.
        handler.removeCallbacksAndMessages(null);
        if (hasCompass) {
            unRegisterSensor();
        }
        if (mapFragment != null) {
            mapFragment.onDestroyView();
        }
        // The map fragment is removed from the activity. The mapFragment field keeps the instance,
        // and onViewCreated adds it back when its condition passes.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(mapFragment);
        fragmentTransaction.commitAllowingStateLoss();
        // With baseMap null, every method that draws markers or moves the camera returns early
        // until the next onMapReady.
        if (baseMap != null) {
            baseMap.clear();
            baseMap = null;
        }
        cancelRefresh();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Both position icons are created here because refreshCurrentPosition and
        // refreshPositionAnimate choose between them once a map exists.
        normalPositionBitmap = getBitmapDescriptor(R.mipmap.f2_ic_location_marker_google);
        noSensorPositionBitmap = getBitmapDescriptor(R.mipmap.f2_ic_location_marker_nosersor);
        baseMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        initMyLocationEnable(googleMap);

        initLocation();
        // The map-type button is hidden here, so its click listener is not reachable from the UI.
        mapTypeChangeView.setVisibility(View.GONE);
        if (bluetoothTransferUtils != null) {
            // When isCurrentJumpApp is true, the car position comes from stored strings. A missing
            // key gives 0, and a stored value that is not a number makes parseDouble throw.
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
        // The order matters: the car marker first, then the last known location, so that
        // refreshMapScale can use both for the midpoint and zoom before the position marker is
        // drawn.
        refreshParkedPlace();
        lastLocation = LocationInstanceManager.getLocationManagerWrapper().getLastLocation(getContext());
        refreshMapScale(null);
        refreshCurrentPosition(lastLocation);
    }

    /**
     * The map's own my-location layer is switched off, and the position is drawn with
     * positionMarker instead. The call is made only when a location permission is granted.
     */
    private void initMyLocationEnable(GoogleMap googleMap) {
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            googleMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 99 matches the requestPermissions calls. Any result other than 0
            // (PERMISSION_GRANTED) stops here. An empty result array, as from a cancelled prompt,
            // skips the loop and continues.
            case 99:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != 0) {
                        Log.d("MISS", " onRequestPermissionsResult ------ 权限拒绝 ");
                        return;
                    }
                }
                checkLocationEnableAndStartRequest();
                break;

        }
    }

    /**
     * True during the first 5000 ms after onCreate, measured on the elapsedRealtime clock so that
     * wall-clock changes do not affect it.
     */
    private boolean isInOpenAppShortPeriod() {
        return SystemClock.elapsedRealtime() - createTime < SHORT_PERIOD;
    }

    private void checkLocationEnableAndStartRequest() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Updates start if either provider is on. With network on, no dialog is shown. With
            // GPS only, or with neither provider on, the code goes on to the dialog gate.
            if (locationManager.isProviderEnabled(GSP_PROVIDER) || locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                LocationInstanceManager.getLocationManagerWrapper().startLocationRequest(getContext());
                if (locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                    return;
                }
            }
            // The dialog is shown when none has been shown yet or when more than 5 s have passed
            // since creation. For example, a dialog at 1 s suppresses another at 3 s but not at 8
            // s.
            if (!AppOpenShowDialogManager.getInstance().isHasShowDialog() || !isInOpenAppShortPeriod()) {
                AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
                // Both providers off leads to the enable-location dialog. GPS on without network
                // leads to the accuracy dialog.
                if (!locationManager.isProviderEnabled(GSP_PROVIDER) && !locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                    UiUtils.showLocationSettingDialog(this, getString(R.string.f2_enable_location_to_find_car), null);
                } else if (!locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                    UiUtils.showLocationSettingDialog(this, getString(com.qc.app.library.R.string.improve_location_accuracy), getString(com.qc.app.library.R.string.improve_location_accuracy_content), null);
                } else {
                    UiUtils.showLocationSettingDialog(this, getString(R.string.f2_improve_car_find_accurate), getString(R.string.f2_switch_mode), getString(R.string.f2_enable_high_accurate_location_to_find_car), null);
                }
            }

        }
    }

    /**
     * The locate button re-centres the map when permission is granted and device location is on.
     * Otherwise it asks for permission or opens the settings dialog, following the same rules as
     * checkStartRequest.
     */
    private void initLocation() {
        locationView.setVisibility(View.VISIBLE);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission counts as granted with both fine and coarse, or with background
                // location alone.
                if ((PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) || (PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
                    if (!LocationUtils.isLocalLocationEnable(mContext)) {
                        UiUtils.showLocationSettingDialog(FindCarMapFragment.this, getString(R.string.f2_enable_location_to_find_car), null);
                        return;
                    }
                    reLocateMap();
                } else if (!hasRequestLocationPermission || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
                    hasRequestLocationPermission = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 99);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
                    }
                    return;

                } else {
                    // Reached after the first ask when rationale is not flagged for each
                    // permission asked, which includes permanently denied.
                    UiUtils.showGoPermissionSettingDialog(getActivity(), getString(R.string.f2_location_permission_need), getString(R.string.f2_this_app_need_location_permission_car_find));
                }
            }
        });
    }

    /**
     * Runs 500 ms after the view is created and again each time the app comes to the foreground.
     * On Q and later, background location is also required before location requests start.
     */
    private void checkStartRequest() {
        if ((mContext != null && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) || (PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    checkLocationEnableAndStartRequest();
                } else {
                    UiUtils.showGoPermissionSettingDialog(getActivity(), getString(com.qc.app.library.R.string.location_always_need_title), getString(com.qc.app.library.R.string.location_always_need_message));
                }
            } else {
                checkLocationEnableAndStartRequest();
            }
        } else {
            // The permission prompt or settings dialog shares the same once-per-5-seconds gate as
            // the provider dialogs.
            if (!AppOpenShowDialogManager.getInstance().isHasShowDialog() || !isInOpenAppShortPeriod()) {
                AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
                // shouldShowRequestPermissionRationale is false before the first request and after
                // a permanent denial. The first request is made all the same; after a permanent
                // denial the settings dialog below is shown instead of the system prompt.
                if (!hasRequestLocationPermission || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
                    hasRequestLocationPermission = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 99);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
                    }
                } else {
                    UiUtils.showGoPermissionSettingDialog(getActivity(), getString(R.string.f2_location_permission_need), getString(R.string.f2_this_app_need_location_permission_car_find));
                }
            }

        }
    }

    /**
     * Aims at the current position, or at the car when no position is known, and does nothing when
     * neither exists.
     */
    private void reLocateMap() {
        if (baseMap != null) {
            LatLng latLng;
            if (lastLocation == null) {
                latLng = parkLatLang;
            } else {
                latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_CurrentLocation");
            if (latLng == null) {
                return;
            }
            int xPos = mapContainer.getWidth() / 2;
            int yPos = mapContainer.getHeight() / 2;
            Point point = baseMap.getProjection().toScreenLocation(latLng);
            // Compares the target's screen point with the container centre by Manhattan distance.
            // For example, a point at (545, 960) against a centre of (540, 960) is 5 px away, so
            // the map re-zooms in place; at 50 px it only pans.
            if ((Math.abs(point.x - xPos) + Math.abs(point.y - yPos)) > 10) {
                baseMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            } else {
                baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, getZoom()));
            }
        }
    }

    /**
     * The camera target is the midpoint of car and current position, or whichever one is known.
     * For example, (10, 20) and (12, 22) give (11, 21).
     */
    private LatLng getAnimateLatLng() {
        if ((parkLatLang == null && lastLocation == null)) {
            return null;
        }
        if (parkLatLang == null) {
            return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        if (lastLocation == null) {
            return parkLatLang;
        }
        return new LatLng((lastLocation.getLatitude() + parkLatLang.latitude) / 2, (lastLocation.getLongitude() + parkLatLang.longitude) / 2);
    }

    /**
     * Uses 24 minus log2 of the car-to-position distance, clamped to between 4 and 16.5. For
     * example, a distance of 1000 gives 24 − 9.97 ≈ 14.03, and 100 gives 17.36, clamped to 16.5.
     */
    private float getZoom() {
        float zoom;
        if (parkLatLang == null || lastLocation == null) {
            zoom = MOST_ZOOM;
        } else {
            int distance = (int) LocationUtils.getDistance(parkLatLang.latitude, parkLatLang.longitude, lastLocation.getLatitude(), lastLocation.getLongitude());
            // A distance of 0 makes the logarithm negative infinity, so zoom becomes positive
            // infinity and is clamped to MOST_ZOOM. Very large distances fall to MIN_ZOOM.
            double voce_d_y1 = Math.log(distance) / Math.log(2);
            zoom = (float) (24f - voce_d_y1);
            AppLogs.d(TAG, "distance" + distance + "zoom" + zoom);
            if (zoom > MOST_ZOOM) {
                zoom = MOST_ZOOM;
            } else if (zoom < MIN_ZOOM) {
                zoom = MIN_ZOOM;
            }
        }
        return zoom;
    }

    /**
     * 刷新地图缩放大写
     *
     * @param animateLatLng
     */
    protected void refreshMapScale(LatLng animateLatLng) {
        // Moves the camera on the first call after a reset, or when a new target within 5 s of the
        // last move is at least 500 away from that move's target. Other calls leave the user's
        // panning alone.
        if (baseMap == null) {
            return;
        }
        if (animateLatLng == null) {
            animateLatLng = getAnimateLatLng();
        }
        float zoom = getZoom();

        if (animateLatLng != null) {
            AppLogs.d(TAG, "refreshMapScale" + hasInitMapScale + "time" + (System.currentTimeMillis() - initMapTime) + "latlng" + animateLatLng);
            // A camera zoomed out below MIN_ZOOM counts as not placed, so the next call re-aims
            // it.
            if (baseMap.getCameraPosition() != null && baseMap.getCameraPosition().zoom < MIN_ZOOM) {
                hasInitMapScale = false;
            }
            // initLatLng is read only when hasInitMapScale is true, and it is always set together
            // with that flag, so it is non-null there.
            if (!hasInitMapScale || (System.currentTimeMillis() - initMapTime <= SHORT_PERIOD && !(LocationUtils.getDistance(initLatLng.latitude, initLatLng.longitude, animateLatLng.latitude, animateLatLng.longitude) < 500))) {
                baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(animateLatLng, zoom));
                initLatLng = animateLatLng;
                hasInitMapScale = true;
                initMapTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * 更新当前点的marker
     *
     * @param lastLocation
     */
    protected void refreshCurrentPosition(Location lastLocation) {
        // Creates the position marker on the first fix and then only moves it. Each update also
        // re-checks the nearby animation, because the distance to the car may have changed.
        AppLogs.d(TAG, "refreshCurrentPosition");
        if (lastLocation != null && baseMap != null) {
            LatLng latLng = new LatLng(lastLocation.getLatitude() - 0.0000001, lastLocation.getLongitude() - 0.0000001);
            if (positionMarker != null) {
                refreshPositionAnimate();
                positionMarker.setPosition(latLng);
            } else {
                // The icon depends only on whether the device has a compass, since the heading is
                // applied separately through rotation.
                if (hasCompass) {
                    positionBitmap = normalPositionBitmap;
                } else {
                    positionBitmap = noSensorPositionBitmap;
                }
                markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(positionBitmap);
                // flat(true) makes the marker lie on the map, so its rotation follows map bearing.
                // mDirection gives a new marker the current heading right away.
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
     * 刷新定位animate
     */
    private void refreshPositionAnimate() {
        // No animation is started without a fix, while hidden, or while the app is in the
        // background. In those cases the current state is left as it is.
        if (lastLocation == null || !isVisible || !Foreground.get((android.app.Application) mContext).isForeground()) {
            return;
        }
        // When nearby, the first call only starts loading the frames, and the worker posts this
        // method again afterwards. Once frames exist, a single 100 ms schedule is created.
        if (isNearBy()) {
            if (!hasInitIcons) {
                initNearByIcons();
            } else {
                if (animateRefreshEngine == null) {
                    animateRefreshEngine = Executors.newSingleThreadScheduledExecutor();
                    if (hasInitMapScale) {
                        animateState = 0;
                        positionBitmap = nearByIcons[animateState];
                    }
                    positionBitmap = nearByIcons[animateState];
                    refreshRunnable = new RefreshRunnable();
                    animateRefreshEngine.scheduleAtFixedRate(refreshRunnable, 100, 100, TimeUnit.MILLISECONDS);
                }
            }
        } else {
            // When away from the car, any animation is stopped and the static icon and its anchor
            // are put back, because the frames use a centred anchor.
            cancelRefresh();
            positionBitmap = hasCompass ? normalPositionBitmap : noSensorPositionBitmap;
            if (positionMarker != null) {
                positionMarker.setIcon(positionBitmap);
                positionMarker.setAnchor(0.5f, cicleHeightCenter);
            }
        }
    }

    /**
     * Reads lastLocation without a null check. Its only caller returns earlier when lastLocation
     * is null.
     */
    private boolean isNearBy() {
        return parkLatLang != null && LocationUtils.getDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), parkLatLang.latitude, parkLatLang.longitude) < NEARBY_DISTANCE;
    }


    /**
     * Applies the current animation frame with a centred anchor. It runs on the main thread,
     * posted from RefreshRunnable.
     */
    private void refreshAnimateMarker() {
        if (positionMarker != null) {
            positionMarker.setIcon(positionBitmap);
            positionMarker.setAnchor(0.5f, 0.5f);
        }
    }

    /**
     * shutdownNow stops further ticks, and cancelling the runnable stops a frame that has already
     * been posted to the main handler from being applied.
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
        // Clearing the field lets the next refreshPositionAnimate create a fresh scheduler.
        animateRefreshEngine = null;
    }

    /**
     * A null location is ignored. Otherwise the marker is updated before the camera, so the camera
     * works from the stored lastLocation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo vo) {
        Location location = vo.getLocation();
        AppLogs.d(TAG, "onLocationChanged:" + location);
        if (location != null) {
            this.lastLocation = location;
            refreshCurrentPosition(location);
            refreshMapScale(null);
        }
    }

    /**
     * Each return to the foreground re-runs the permission and provider checks, which are subject
     * to the dialog gate.
     */
    @Override
    public void onBecameForeground() {
        checkStartRequest();
    }

    /**
     * An open location-settings dialog is closed when the app goes to the background, and again in
     * onStop.
     */
    @Override
    public void onBecameBackground() {
        UiUtils.dismissLocationSettingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("MISS", " onResume ");
    }

    @Override
    public void onPause() {
        super.onPause();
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

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Undoes the scheduler, sensor, foreground binding and EventBus registration made during
        // creation and visibility, so no callbacks reach a destroyed fragment.
        cancelRefresh();
        unRegisterSensor();
        if (listenerBinding != null) {
            listenerBinding.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the scheduler thread every 100 ms, and each tick posts the frame change to the main
     * handler, because markers are changed only on the main thread.
     */
    class RefreshRunnable implements Runnable {
        /**
         * Checked both before posting and inside the posted block, because cancelRefresh can run
         * between the two.
         */
        boolean isCancel = false;

        @Override
        public void run() {
            if (hasInitIcons && !isCancel) {
                handler.post(() -> {
                    if (!isCancel) {
                        // Steps through frames 1 to 24: at 24, the state resets to 0 and is then
                        // raised to 1. One full loop takes 24 × 100 ms = 2.4 s.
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
}
