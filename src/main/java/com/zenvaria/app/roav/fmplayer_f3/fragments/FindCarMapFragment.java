/*
 * Shows the parked car and the user's own position on a Google map. onCreate registers for
 * EventBus location and parked-place events, the compass sensor and app foreground changes.
 * onViewCreated adds a child SupportMapFragment and, 500 ms later, requests the map and checks
 * location permission and services. Once onMapReady stores the map, location events move the
 * position marker and refit the camera over both points, and parked-place events redraw the car
 * marker. Within NEARBY_DISTANCE of the car, the position marker switches to a 24-frame icon
 * animation that a scheduled executor posts frame by frame to the main handler; onDestroyView and
 * onDestroy tear the map, sensor, ticker and listeners down.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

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

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.AppOpenShowDialogManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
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

public class FindCarMapFragment extends BaseFragment implements OnMapReadyCallback, SensorEventListener,
        FindCarForeground.Listener {


    /**
     * Tag under which the child map fragment is added, so onViewCreated can find and reuse an
     * existing one instead of adding a second.
     */
    private static final String GOOGLE_MAP_FRAGMENT = "googleMapFragment";
    /**
     * Provider names passed to LocationManager.isProviderEnabled in
     * checkLocationEnableAndStartRequest.
     */
    private static final String GSP_PROVIDER = "gps";
    private static final String NETWORK_PROVIDER = "network";
    /**
     * Zoom bounds used by getZoom: 16.5 is the closest zoom and also the value used when only one
     * point is known, and 4.0 is the farthest; refreshMapScale also refits when the camera falls
     * below 4.0.
     */
    protected static final float MOST_ZOOM = 16.5f;
    private static final float MIN_ZOOM = 4.0f;
    /**
     * Marker z-indices: the user's position marker at 2.0 is drawn above the parked-car marker at
     * 1.0 where the two overlap.
     */
    private static final float CURRENT_POSTION_INDEX = 2.0f;
    private static final float PARKET_LOCATION_INDEX = 1.0f;
    /**
     * 控制车附近距离
     */
    private static final int NEARBY_DISTANCE = 25;
    /**
     * 默认5秒的缓冲期  在这段时间内默认不弹出定位权限
     */
    private static final long SHORT_PERIOD = 5000;
    private static final double MIN_REFRESH_DISTANCE = 0.5;
    /**
     * Toggled by the map type button; true shows the satellite map, false the normal one.
     */
    boolean isSatelite = false;
    /**
     * 是否含有电子指南针
     */
    private boolean hasCompass;

    /**
     * 初始化图标
     */
    private boolean hasInitIcons;
    /**
     * 头像存放数组
     */
    private BitmapDescriptor[] nearByIcons;
    /**
     * Loads the animation icons; once it is set, initNearByIcons returns at once, so the icons
     * load at most once per fragment instance.
     */
    private ExecutorService mapInitExecutor;

    /**
     * Set in onMapReady and cleared in onDestroyView; map operations check it for null first and
     * skip their work while it is null.
     */
    private GoogleMap baseMap;

    private MarkerOptions markerOptions;
    /**
     * 是否已初始化过缩放，记录这一属性以让每次变更缩放只初始化一次
     */
    private boolean hasInitMapScale;

    /**
     * 初始化缩放的时间
     */
    private long initMapTime;

    /**
     * 小车的位置图标
     */
    private BitmapDescriptor noSensorPositionBitmap;

    /**
     * 罗盘的位置图标
     */
    private BitmapDescriptor normalPositionBitmap;
    /**
     * 当前显示的头像
     */
    private BitmapDescriptor positionBitmap;
    /**
     * Holds the child map fragment; reLocateMap uses its width and height to find the screen
     * center.
     */
    FrameLayout mapContainer;
    /**
     * 定位图标
     */
    ImageView locationView;
    /**
     * 卫星地图切换图标
     */
    ImageView mapTypeChangeView;

    /**
     * 地图片段
     */
    private SupportMapFragment mapFragment;
    /**
     * 停车位置
     */
    private LatLng parkLatLang;
    /**
     * 当前的传感器
     */
    private Sensor gSensor;
    private SensorManager sensorManager;
    /**
     * 车标位置
     */
    private Marker positionMarker;
    /**
     * 停车位置
     */
    private Marker parkedPositionMarker;
    /**
     * Last compass heading applied to the position marker, in degrees; a newly added position
     * marker also starts at this rotation.
     */
    private float mDirection;
    /**
     * Guards against registering the sensor listener twice; registerSensor sets it and
     * unRegisterSensor clears it.
     */
    private boolean hasRegisterSensor = false;

    /**
     * Becomes true on the first runtime permission request; after that the system prompt comes
     * back only when a rationale may be shown, otherwise the settings dialog is used.
     */
    private boolean hasRequestLocationPermission = false;
    /**
     * 用户最后定位的位置
     */
    private Location lastLocation;
    /**
     * elapsedRealtime taken in onCreate; isInOpenAppShortPeriod measures the five-second short
     * period from it.
     */
    private long createTime;
    /**
     * Camera center of the last fit made by refreshMapScale; later fits measure how far the new
     * center has moved from it.
     */
    private LatLng initLatLng;
    /**
     * Context from ContextUtils, used for permission checks, preferences, the location helpers and
     * the Foreground lookups.
     */
    private Context mContext;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * 车标中心点的高度
     */
    private float cicleHeightCenter;
    /**
     * 车附近距离的图标刷新定时器
     */
    private ScheduledExecutorService animateRefreshEngine;
    /**
     * Index of the current frame in nearByIcons; RefreshRunnable advances it through 1 to 24.
     */
    private int animateState;
    /**
     * The ticker task currently scheduled, kept so cancelRefresh can mark it cancelled.
     */
    private RefreshRunnable refreshRunnable;
    /**
     * Root view stored in onCreateView; findViewById searches within it.
     */
    private View view;

    @Override
    protected int getLayout() {
        return R.layout.f3_fragment_google_map_contianer;
    }

    @Override
    public IPresenter createPresenter() {
        return null;
    }

    /**
     * 初始化车标
     */
    private void initNearByIcons() {
        // Called the first time the car is near. The executor doubles as a run-once flag. After
        // the task fills slots 1 to 24 it sets hasInitIcons and posts refreshPositionAnimate to
        // the main handler, so the animation starts without waiting for the next location update.
        if (mapInitExecutor != null) {
            return;
        }
        mapInitExecutor = Executors.newSingleThreadExecutor();
        mapInitExecutor.submit(() -> {
            AppLogs.i(TAG, "initNearByIcons");
            // 25 slots, so frame numbers 1 to 24 index the array directly.
            nearByIcons = new BitmapDescriptor[25];
            nearByIcons[1] = getBitmapDescriptor(R.mipmap.f3_position_1);
            nearByIcons[2] = getBitmapDescriptor(R.mipmap.f3_position_2);
            nearByIcons[3] = getBitmapDescriptor(R.mipmap.f3_position_3);
            nearByIcons[4] = getBitmapDescriptor(R.mipmap.f3_position_4);
            nearByIcons[5] = getBitmapDescriptor(R.mipmap.f3_position_5);
            nearByIcons[6] = getBitmapDescriptor(R.mipmap.f3_position_6);
            nearByIcons[7] = getBitmapDescriptor(R.mipmap.f3_position_7);
            nearByIcons[8] = getBitmapDescriptor(R.mipmap.f3_position_8);
            nearByIcons[9] = getBitmapDescriptor(R.mipmap.f3_position_9);
            nearByIcons[10] = getBitmapDescriptor(R.mipmap.f3_position_10);
            nearByIcons[11] = getBitmapDescriptor(R.mipmap.f3_position_11);
            nearByIcons[12] = getBitmapDescriptor(R.mipmap.f3_position_12);
            nearByIcons[13] = getBitmapDescriptor(R.mipmap.f3_position_13);
            nearByIcons[14] = getBitmapDescriptor(R.mipmap.f3_position_14);
            nearByIcons[15] = getBitmapDescriptor(R.mipmap.f3_position_15);
            nearByIcons[16] = getBitmapDescriptor(R.mipmap.f3_position_16);
            nearByIcons[17] = getBitmapDescriptor(R.mipmap.f3_position_17);
            nearByIcons[18] = getBitmapDescriptor(R.mipmap.f3_position_18);
            nearByIcons[19] = getBitmapDescriptor(R.mipmap.f3_position_19);
            nearByIcons[20] = getBitmapDescriptor(R.mipmap.f3_position_20);
            nearByIcons[21] = getBitmapDescriptor(R.mipmap.f3_position_21);
            nearByIcons[22] = getBitmapDescriptor(R.mipmap.f3_position_22);
            nearByIcons[23] = getBitmapDescriptor(R.mipmap.f3_position_23);
            nearByIcons[24] = getBitmapDescriptor(R.mipmap.f3_position_24);
            hasInitIcons = true;
            handler.post(() -> refreshPositionAnimate());
        });
        // shutdown lets the submitted task finish and then ends the thread; the executor accepts
        // no further tasks.
        mapInitExecutor.shutdown();
    }

    /**
     * Sets up state that lives as long as the fragment rather than its view: context, compass
     * detection, the foreground listener, the sensor and the EventBus registration, each released
     * again in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLogs.d("FindCarMapFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // Runs on every creation, including a restored one.
        createTime = SystemClock.elapsedRealtime();
        mContext = ContextUtils.getInstance().getContext();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(mContext);
        // hasCompass is fixed here; it decides whether the sensor is used at all and which static
        // position icon is drawn.
        hasCompass = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        // Vertical anchor for the static position icon: 0.595 for the compass icon, 0.5 for the
        // icon without sensor; the animated frames always use 0.5.
        cicleHeightCenter = hasCompass ? 0.595f : 0.5f;
        // The binding is released in onDestroy.
        listenerBinding = FindCarForeground.get((Application) mContext).addListener(this);
        registerSensor();
        // Subscribes onParkedPlaceChange and onLocationChanged, which are delivered on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    /**
     * Looks up the three views through the stored root view, so it must run after view is set in
     * onCreateView.
     */
    private void initViews(Bundle savedInstanceState) {
        locationView = (ImageView) findViewById(R.id.location_view);
        mapTypeChangeView = (ImageView) findViewById(R.id.map_type_change_view);
        mapContainer = (FrameLayout) findViewById(R.id.fragment_google_map);
    }


    private BitmapDescriptor getBitmapDescriptor(int resId) {
        return BitmapDescriptorFactory.fromResource(resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogs.d(TAG, "onCreateView");
        // BaseFragment inflates the layout from getLayout; view must be stored before initViews,
        // whose lookups go through it.
        view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(savedInstanceState);
        initListener();
        return view;
    }


    private void initListener() {
        // Clicks before onMapReady are ignored; each later click flips isSatelite, sets the
        // matching map type and button icon, and sends a tracker event.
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
                    mapTypeChangeView.setImageResource(isSatelite ? R.mipmap.f3_ic_satellite_switch : R.mipmap.f3_ic_map_switch);
                    Tracker.sendEvent("CarFinder", "CarFinder_FindCar_ViewMode");
                }
            }
        });
    }

    /**
     * Requires onCreateView to have stored view; called earlier, view.findViewById throws
     * NullPointerException.
     */
    private View findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * Starts true; onVisible and onInvisible toggle it, and refreshPositionAnimate does nothing
     * while it is false.
     */
    boolean isVisible = true;

    /**
     * Resumes what onInvisible stopped: refits the camera, restarts the nearby animation if the
     * car is near and re-registers the compass. Until the map is ready and reports a camera
     * position, only isVisible is set.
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


    private void registerSensor() {
        // Registers for TYPE_ORIENTATION at SENSOR_DELAY_GAME rate, only on devices with a compass
        // and only once until unRegisterSensor clears the flag; needs an attached activity for
        // getSystemService.
        if (hasCompass && !hasRegisterSensor) {
            //初始化传感器
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            gSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, gSensor, SensorManager.SENSOR_DELAY_GAME);
            hasRegisterSensor = true;
        }
    }

    private void unRegisterSensor() {
        // The flag is cleared only when the manager is found, so a failed lookup leaves it set and
        // a later call tries again.
        if (hasCompass && hasRegisterSensor) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
                hasRegisterSensor = false;
            }
        }
    }

    /**
     * Stops the frame ticker and the compass while hidden; with isVisible false,
     * refreshPositionAnimate also cannot restart the ticker.
     */
    public void onInvisible() {
        isVisible = false;
        cancelRefresh();
        unRegisterSensor();
    }

    /**
     * Rotates the position marker to the compass azimuth. Changes of 1 degree or less are ignored:
     * from 90.0, a reading of 90.8 is dropped, while 91.5 is applied and becomes the new
     * reference. The comparison does not wrap, so 359.5 to 0.2 counts as a large change.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        //方向传感器 float的值的取值范围[0,360]
        float directionNum = event.values[0];
        //传感器的灵敏进行设置
        if (Math.abs(directionNum - mDirection) > 1) {
            mDirection = directionNum;
            if (positionMarker != null) {
                positionMarker.setRotation(mDirection);
            }
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int acc) {

    }

    /**
     * For request code 100, location updates are started if location services are now on; other
     * codes only reach the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (LocationUtils.isLocalLocationEnable(getContext())) {
                LocationInstanceManager.getLocationManagerWrapper().startLocationRequest(getContext());
            }
        }
    }


    /**
     * 停车地点变更
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkedPlaceChange(ParkLatLngChangeVo parkLatLngChangeVo) {
        // Clearing hasInitMapScale makes refreshMapScale refit the camera around the new parked
        // point at once; then the marker is redrawn and the nearby animation re-evaluated against
        // the new distance.
        hasInitMapScale = false;
        parkLatLang = parkLatLngChangeVo.getParkLatLng();
        refreshMapScale(null);
        refreshParkedPlace();
        refreshPositionAnimate();
        bluetoothTransferUtils.setTimeJump(false);
    }

    /**
     * The old marker is removed before the null checks, so a cleared parked position or a missing
     * map leaves no stale marker behind.
     */
    private void refreshParkedPlace() {


        if (parkedPositionMarker != null) {
            parkedPositionMarker.remove();
        }
        if (baseMap == null || parkLatLang == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.f3_ic_mapcar);
        // copy gives a mutable ARGB_8888 bitmap of the decoded resource for the marker icon.
        Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        //标记点为上一个位置
        MarkerOptions latestLocationMarkOption = new MarkerOptions();
        latestLocationMarkOption.position(new LatLng(parkLatLang.latitude, parkLatLang.longitude));
        latestLocationMarkOption.icon(BitmapDescriptorFactory.fromBitmap(copyBitmap));
        // Centered and flat, so it lies on the map and rotates with it, at z-index 1 below the
        // position marker.
        latestLocationMarkOption.anchor(0.5f, 0.5f);
        latestLocationMarkOption.flat(true);
        latestLocationMarkOption.zIndex(PARKET_LOCATION_INDEX);
        parkedPositionMarker = baseMap.addMarker(latestLocationMarkOption);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The map fragment is added on a fresh create, or with saved state when this instance has
        // none yet; a restored one is found by its tag and not added again. getMapAsync and the
        // permission check are delayed by 500 ms, after the transaction has been committed.
        if (savedInstanceState == null || mapFragment == null) {
            hasInitMapScale = false;
            // Uses the activity's fragment manager, so the tag lookup below searches the
            // activity's fragments.
            FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            if (mapFragment == null) {
                mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentByTag(GOOGLE_MAP_FRAGMENT);
            }
            if (mapFragment == null) {
                mapFragment = new SupportMapFragment();
            }
            if (!mapFragment.isAdded()) {
                beginTransaction.add(R.id.fragment_google_map, mapFragment, GOOGLE_MAP_FRAGMENT);
            }
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            beginTransaction.commitAllowingStateLoss();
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
        // Teardown order: detach the sensor, remove the child map fragment, then clear the map.
        // Setting baseMap to null makes later callbacks skip all map work.
        if (hasCompass) {
            unRegisterSensor();
        }
        if (mapFragment != null) {
            mapFragment.onDestroyView();
        }
        FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The child is removed with this fragment's view; since the field keeps the instance, the
        // next onViewCreated finds it not added and adds it again.
        beginTransaction.remove(mapFragment);
        beginTransaction.commitAllowingStateLoss();

        if (baseMap != null) {
            baseMap.clear();
            baseMap = null;
        }
        // Also stops the frame ticker, since the markers went with the cleared map.
        cancelRefresh();
    }


    /**
     * Loads the two static position icons and configures the map UI, then loads the parked
     * position and last known location. The parked marker, camera fit and position marker are
     * drawn in that order; refreshMapScale needs both points for its midpoint and zoom.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        normalPositionBitmap = getBitmapDescriptor(R.mipmap.f3_ic_location_marker_google);
        noSensorPositionBitmap = getBitmapDescriptor(R.mipmap.f3_ic_location_marker_nosersor);
        baseMap = googleMap;
        baseMap.getUiSettings().setZoomControlsEnabled(false);
        baseMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        initMyLocationEnable(googleMap);
        initLocation();
        mapTypeChangeView.setVisibility(View.GONE);
        if (bluetoothTransferUtils != null) {
            // As the current jump app, the parked position comes from two stored strings parsed
            // with Double.parseDouble, which throws NumberFormatException on a malformed value;
            // otherwise FindCarConfigManager supplies it.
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
        // The last known fix lets the marker and camera appear before any LocationChangeVo
        // arrives; when it is null the camera centers on the parked point alone.
        lastLocation = LocationInstanceManager.getLocationManagerWrapper().getLastLocation(getContext());
        refreshMapScale(null);
        refreshCurrentPosition(lastLocation);
    }

    private void initMyLocationEnable(GoogleMap googleMap) {
        // With either location permission granted, the built-in my-location layer is switched off
        // and the fragment draws its own position marker; without permission the call is skipped.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(false);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Log.d("MISS", " onRequestPermissionsResult ------ 权限拒绝 ");
                    return;
                }
            }
            checkLocationEnableAndStartRequest();
        }
    }


    /**
     * True during the first SHORT_PERIOD after onCreate, measured on elapsedRealtime so wall-clock
     * changes don't affect it. Example: created at 10000 ms, asked at 13000 gives 3000 < 5000,
     * true; at 15000 it is false.
     */
    private boolean isInOpenAppShortPeriod() {
        return SystemClock.elapsedRealtime() - createTime < SHORT_PERIOD;
    }

    /**
     * 检测gsp的开关状态，开了开始后台请求
     * 其它情况弹窗让用户选择开关
     */
    private void checkLocationEnableAndStartRequest() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // With either provider on, updates start; with the network provider on the method
            // returns here, so the dialogs below come up only while that provider is off.
            if (locationManager.isProviderEnabled(GSP_PROVIDER)
                    || locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                LocationInstanceManager.getLocationManagerWrapper().startLocationRequest(getContext());
                if (locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                    return;
                }
            }
            // A dialog is held back only when AppOpenShowDialogManager says one was already shown
            // and this fragment is under five seconds old; showing one sets that flag.
            if (!AppOpenShowDialogManager.getInstance().isHasShowDialog() || !isInOpenAppShortPeriod()) {
                AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
                // With GPS also off the user is asked to turn location on; with GPS on, the dialog
                // asks for better accuracy instead.
                if (!locationManager.isProviderEnabled(GSP_PROVIDER) &&
                        !locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                    UiUtils.showLocationSettingDialog(this, getString(R.string.f3_enable_location_to_find_car),
                            null);
                } else if (!locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                    UiUtils.showLocationSettingDialog(this,
                            getString(com.qc.app.library.R.string.improve_location_accuracy),
                            getString(com.qc.app.library.R.string.improve_location_accuracy_content),
                            null);
                } else {
                    UiUtils.showLocationSettingDialog(this, getString(R.string.f3_improve_car_find_accurate),
                            getString(R.string.f3_switch_mode),
                            getString(R.string.f3_enable_high_accurate_location_to_find_car),
                            null);
                }
            }
        }
    }

    private void initLocation() {
        // Shows the locate button. With fine and coarse, or background, permission granted, a
        // click checks location services: off brings up the settings dialog, on recenters through
        // reLocateMap.
        locationView.setVisibility(View.VISIBLE);
        locationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION))
                        || PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (!LocationUtils.isLocalLocationEnable(mContext)) {
                        UiUtils.showLocationSettingDialog(FindCarMapFragment.this,
                                getString(R.string.f3_enable_location_to_find_car),
                                null);
                    } else {
                        reLocateMap();
                    }
                } else {
                    // The system prompt is shown on the first ask, and later only when a rationale
                    // may be shown for each permission asked. Otherwise the user is sent to the
                    // app settings.
                    if (!hasRequestLocationPermission || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
                        hasRequestLocationPermission = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            requestPermissions(new String[]{
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    99);
                        } else {
                            requestPermissions(new String[]{
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION},
                                    99);
                        }
                    } else {
                        UiUtils.showGoPermissionSettingDialog(getActivity(),
                                getString(R.string.f3_location_permission_need),
                                getString(R.string.f3_this_app_need_location_permission_car_find));
                    }
                }
            }
        });
    }

    private void checkStartRequest() {
        // Runs 500 ms after the map is requested and on every return to the foreground. Permission
        // counts as held with fine and coarse both, or background alone. On Android 10 (Q) and
        // later, starting updates also needs background location; without it a dialog points to
        // the settings. Without permission, the same dialog gating as
        // checkLocationEnableAndStartRequest decides whether to ask.
        boolean hasPermission =
                (mContext != null
                        && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        && PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION))
                        || PermissionUtils.queryPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        if (hasPermission) {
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
            if (!AppOpenShowDialogManager.getInstance().isHasShowDialog() || !isInOpenAppShortPeriod()) {
                AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
                // The system prompt comes up on the first ask, or when a rationale may be shown
                // for each permission asked; otherwise the user is sent to the settings dialog.
                if (!hasRequestLocationPermission || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
                    hasRequestLocationPermission = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requestPermissions(new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                99);
                    } else {
                        requestPermissions(new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                99);
                    }
                } else {
                    UiUtils.showGoPermissionSettingDialog(getActivity(),
                            getString(R.string.f3_location_permission_need),
                            getString(R.string.f3_this_app_need_location_permission_car_find));
                }
            }
        }
    }

    private void reLocateMap() {
        // Targets the user's last fix, or the parked point when there is none. If that point is
        // more than 10 px from the container's center, summing the x and y offsets, the camera
        // only pans and keeps its zoom; if it is already centered, the getZoom zoom is reapplied.
        // Example: center (540, 960), point (545, 962): 5 + 2 = 7 ≤ 10, so the zoom is reset.
        if (baseMap != null) {
            LatLng basePoint = null;
            if (lastLocation == null) {
                basePoint = parkLatLang;
            } else {
                basePoint = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_CurrentLocation");
            if (basePoint != null) {
                int screenWidth = mapContainer.getWidth() / 2;
                int screenHeight = mapContainer.getHeight() / 2;
                Point screenPosition = baseMap.getProjection().toScreenLocation(basePoint);
                //在同一范围内
                if ((Math.abs(screenPosition.x - screenWidth) + Math.abs(screenPosition.y - screenHeight)) > 10) {
                    baseMap.animateCamera(CameraUpdateFactory
                            .newLatLng(basePoint));
                } else {
                    baseMap.animateCamera(CameraUpdateFactory.newLatLngZoom(basePoint, getZoom()));
                }
            }
        }
    }

    /**
     * 获取地图变更范围的动画中心点
     */
    private LatLng getAnimateLatLng() {
        // Averages both coordinates when both points are known, else returns whichever exists,
        // else null. Example: car (10, 20), user (12, 24) gives (11, 22).
        if (parkLatLang == null && lastLocation == null) {
            return null;
        } else if (parkLatLang == null) {
            return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else if (lastLocation == null) {
            return parkLatLang;
        }
        return new LatLng((lastLocation.getLatitude() + parkLatLang.latitude) / 2, (lastLocation.getLongitude() + parkLatLang.longitude) / 2);
    }

    private float getZoom() {
        // Each Google Maps zoom level doubles the scale, so the zoom is 24 minus log2 of the
        // distance, truncated to int first, then clamped to 4.0–16.5. Example: 1024 gives 14; 100
        // gives 17.36, clamped to 16.5; 1048576 gives 4.0. A distance of 0 makes log return
        // negative infinity, so the zoom becomes infinite and clamps to 16.5.
        float zoom = MOST_ZOOM;
        if (parkLatLang == null || lastLocation == null) {
            zoom = MOST_ZOOM;
        } else {
            int distance = (int) LocationUtils.getDistance(parkLatLang.latitude, parkLatLang.longitude, lastLocation.getLatitude(), lastLocation.getLongitude());
            double v = Math.log(distance) / Math.log(2);
            zoom = (float) (24 - v);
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
     * 刷新地图缩放
     */
    protected void refreshMapScale(LatLng animateCenterPoint) {
        // Animates the camera only when no fit has been made yet, or when within five seconds of
        // the last fit the center has moved at least 500 from initLatLng; otherwise the camera is
        // left where it is. Example: a center 800 away three seconds after a fit refits; the same
        // seven seconds later does not.
        if (baseMap != null) {
            if (animateCenterPoint == null) {
                animateCenterPoint = getAnimateLatLng();
            }
            float zoom = getZoom();
            if (animateCenterPoint != null) {
                AppLogs.d(TAG, "refreshMapScale" + hasInitMapScale + "time" + (System.currentTimeMillis() - initMapTime) + "latlng" + animateCenterPoint);
                if (baseMap.getCameraPosition() != null) {
                    //当缩放级别低于最小值时,重新设置一次缩放等级
                    if (baseMap.getCameraPosition().zoom < MIN_ZOOM) {
                        hasInitMapScale = false;
                    }
                }

                // && binds tighter than ||, so the five-second window and the distance test form
                // one joint condition; initLatLng is read only after a fit has set it.
                if (!hasInitMapScale || (System.currentTimeMillis() - initMapTime) <= SHORT_PERIOD &&
                        //位置变化不大 则不进行中心点的偏移
                        !(LocationUtils.getDistance(initLatLng.latitude, initLatLng.longitude, animateCenterPoint.latitude, animateCenterPoint.longitude) < 500)) {
                    baseMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(animateCenterPoint, zoom));
                    initLatLng = animateCenterPoint;
                    hasInitMapScale = true;
                    initMapTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * 刷新当前位置
     */
    protected void refreshCurrentPosition(Location location) {
        // Moves the existing position marker, or creates it on the first fix with the compass or
        // no-sensor icon, anchored at cicleHeightCenter and rotated to the current heading. The
        // position is shifted by 0.0000001 degrees in both axes. Either way refreshPositionAnimate
        // re-checks whether the car is near.
        AppLogs.d(TAG, "refreshCurrentPosition");
        if (location == null || baseMap == null) {
            return;
        }
        LatLng cacheLatLng = new LatLng(location.getLatitude() - 0.0000001, location.getLongitude() - 0.0000001);
        if (positionMarker != null) {
            refreshPositionAnimate();
            positionMarker.setPosition(cacheLatLng);
        } else {
            if (hasCompass) {
                positionBitmap = normalPositionBitmap;
            } else {
                positionBitmap = noSensorPositionBitmap;
            }
            //标记点为上一个位置
            markerOptions = new MarkerOptions();
            markerOptions.position(cacheLatLng);
            markerOptions.icon(positionBitmap);
            markerOptions.anchor(0.5f, cicleHeightCenter);
            markerOptions.flat(true);
            markerOptions.rotation(mDirection);
            markerOptions.zIndex(CURRENT_POSTION_INDEX);
            positionMarker = baseMap.addMarker(markerOptions);
            refreshPositionAnimate();
        }
    }

    /**
     * 刷新车标动画
     */
    private void refreshPositionAnimate() {
        // Needs a fix, visibility and the app in the foreground. Near the car, the icons are
        // loaded first, and the loader calls back here; after that a ticker starts unless one is
        // running. Away from the car, the ticker stops and the static icon and anchor are
        // restored.
        if (lastLocation == null || !isVisible || !Foreground.get((Application) mContext).isForeground()) {
            return;
        }
        if (isNearBy()) {
            if (!hasInitIcons) {
                initNearByIcons();
            } else {
                if (animateRefreshEngine == null) {
                    animateRefreshEngine = Executors.newSingleThreadScheduledExecutor();
                    // If the map scale has been fit, the cycle restarts from state 0, otherwise it
                    // resumes from the stored state; the first tick comes after 100 ms, then one
                    // every 100 ms.
                    if (hasInitMapScale) {
                        animateState = 0;
                        positionBitmap = nearByIcons[0];
                    }
                    positionBitmap = nearByIcons[animateState];
                    refreshRunnable = new RefreshRunnable();
                    animateRefreshEngine.scheduleAtFixedRate(refreshRunnable, 100, 100, TimeUnit.MILLISECONDS);
                }
            }
        } else {
            cancelRefresh();
            positionBitmap = hasCompass ? normalPositionBitmap : noSensorPositionBitmap;
            if (positionMarker != null) {
                positionMarker.setIcon(positionBitmap);
                positionMarker.setAnchor(0.5f, cicleHeightCenter);
            }
        }

    }

    private boolean isNearBy() {
        // False without a parked point; otherwise true below NEARBY_DISTANCE (25) by
        // LocationUtils.getDistance. Needs lastLocation set, which refreshPositionAnimate checks
        // first.
        return parkLatLang != null && LocationUtils.getDistance(lastLocation.getLatitude(), lastLocation.getLongitude(),
                parkLatLang.latitude, parkLatLang.longitude) < NEARBY_DISTANCE;
    }

    private void refreshAnimateMarker() {
        // Runs on the main thread from the update RefreshRunnable posts to the handler.
        if (positionMarker != null) {
            positionMarker.setIcon(positionBitmap);
            //小车帖近距离后需要固定中心坐标
            positionMarker.setAnchor(0.5f, 0.5f);
        }
    }

    private void cancelRefresh() {
        // shutdownNow stops further ticks, but an update already posted to the handler can still
        // run, so the runnable is also marked cancelled and skips it. Nulling the engine lets
        // refreshPositionAnimate start a new one; repeated calls are harmless.
        if (animateRefreshEngine != null) {
            try {
                animateRefreshEngine.shutdownNow();
            } catch (Exception ex) {
                AppLogs.e("cancelRefresh " + ex);
            }
        }
        if (refreshRunnable != null) {
            refreshRunnable.cancel();
        }
        animateRefreshEngine = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(LocationChangeVo locationChangeVo) {
        // Null locations are ignored, so the last fix stays; the marker moves before the camera
        // refit, both using the new fix.
        Location location = locationChangeVo.getLocation();
        AppLogs.d(TAG, "onLocationChanged:" + location);
        if (location != null) {
            lastLocation = location;
            refreshCurrentPosition(lastLocation);
            refreshMapScale(null);
        }
    }


    /**
     * Handle from FindCarForeground.addListener in onCreate; unbound in onDestroy.
     */
    private FindCarForeground.Binding listenerBinding;

    @Override
    public void onBecameForeground() {
        // Each return to the foreground re-runs the permission and provider checks, subject to the
        // dialog gating.
        checkStartRequest();
    }

    @Override
    public void onBecameBackground() {
        // The location dialog is dismissed when the app goes to the background, as it is in
        // onStop.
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
        // Undoes the registrations made in onCreate; cancelRefresh and unRegisterSensor change
        // nothing if the ticker and sensor were already stopped.
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        cancelRefresh();
        unRegisterSensor();
        if (listenerBinding != null) {
            listenerBinding.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新图标的定时器
     */
    class RefreshRunnable implements Runnable {

        /**
         * Set by cancel on the main thread; read on the scheduler thread and again inside the
         * posted update, since an update may already be queued when cancel runs.
         */
        boolean isCancel = false;

        @Override
        public void run() {
            // Ticks on the scheduler thread every 100 ms and touches the marker only in the update
            // posted to the main handler. Frames run 1 to 24: at 24 the state resets to 0 and then
            // increments to 1, so a full cycle takes 2.4 s.
            if (hasInitIcons && !isCancel) {
                handler.post(() -> {
                    if (!isCancel) {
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
