/*
 * Routed screen that searches for a Bluetooth device, connects to it and then moves on to a page
 * chosen by the device's model. On start it checks in turn that Bluetooth is on (otherwise it asks
 * the system to enable it and continues in onActivityResult), that location services are on, and
 * the presenter's permission flag, and only then does the presenter start the search. The
 * presenter drives the screen through the MainView getters and callbacks. A connection leads to
 * navigation in two ways: onResume checks the transfer link after 800 ms, and EventBus codes 2 and
 * 26 trigger navigation while the screen is resumed. readyGo and f1ReadyGo pick a route from the
 * saved device name prefix and finish this screen when the target page arrives. onDestroy posts
 * ConnectDevice and tries to reconnect the saved device.
 */
package com.zenvaria.app.roav.bt.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.bt.R;
import com.zenvaria.app.roav.bt.presenter.MainPresenter;
import com.zenvaria.app.roav.bt.utils.ConnectFailedDialog;
import com.zenvaria.app.roav.bt.view.LocationPermissionDialog;
import com.zenvaria.app.roav.bt.view.MainView;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.bean.F1BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.views.AutoPlayViewPager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.location.output.ILocationManagerWrapper;
import com.nortetia.roav.location.output.LocationInstanceManager;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifImageView;

@Route(path = "/roav_bt/device")
public class DeviceConnectActivity extends BaseAppCompatActivity implements MainView, LocationPermissionDialog.onClickInterface {

    /**
     * Request code that onActivityResult matches to recognise the reply to the enable-Bluetooth
     * request.
     */
    private static final int REQUEST_ENABLE_BT = 101;
    private GifImageView deviceSearchIv;
    private ImageView device_search_bg;
    private RelativeLayout scanBgRl;
    private ProgressBar loadingSv;
    private TextView scanTv, scanFailTv;
    private RelativeLayout deviceRl;
    private AutoPlayViewPager viewPager;
    private LinearLayout indicateLl;
    private ImageView deviceLeftIv, deviceRightIv, closeIv;
    /**
     * True only between onResume and onPause; the EventBus handlers navigate only while it is
     * true, so a connection reported while paused does not move on.
     */
    private boolean isExit;
    private CommonPreferenceUtil preferenceUtil;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * Created in initViewData and set to null in onDestroy; the resume and event handlers check it
     * for null, so events that arrive after destroy are dropped.
     */
    private MainPresenter presenter;
    private LocationPermissionDialog locationPermissionDialog;
    private ILocationManagerWrapper locationManagerWrapper;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.bt_activity_device_connect;
    }

    @Override
    protected void initViewsAndEvents() {
        deviceSearchIv = findViewById(R.id.device_search_iv);
        device_search_bg = findViewById(R.id.device_search_bg);
        scanBgRl = findViewById(R.id.scan_bg_rl);
        loadingSv = findViewById(R.id.progress_wheel);
        scanTv = findViewById(R.id.tv_scan);
        deviceRl = findViewById(R.id.device_rl);
        viewPager = findViewById(R.id.view_pager);
        indicateLl = findViewById(R.id.ll_indicate);
        deviceLeftIv = findViewById(R.id.connect_left_iv);
        deviceRightIv = findViewById(R.id.connect_right_iv);
        scanFailTv = findViewById(R.id.scan_fail_tv);
        closeIv = findViewById(R.id.iv_close);
        // The close button goes through onBackPressed, so the presenter pauses and cancels
        // discovery before the screen finishes.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        locationPermissionDialog = new LocationPermissionDialog(this);
        locationPermissionDialog.setOnClickInterface(this);
        // Must run after the views are bound and the dialog is created, because it may hide
        // loadingSv or show the dialog at once.
        initViewData();
    }

    private void initViewData() {
        locationManagerWrapper = LocationInstanceManager.getLocationManagerWrapper();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);
        preferenceUtil = CommonPreferenceUtil.getIntance(this);
        presenter = new MainPresenter(this);
        // The view is attached before any presenter call here that updates views, such as onSerch
        // below.
        presenter.attachView(this);
        // A false flag hides the spinner; the same flag below decides whether the search starts at
        // once or the permission dialog comes first.
        if (!presenter.isShowLocationPermission()) { // 已经赋予定位权限

            loadingSv.setVisibility(View.GONE);
        }

        // Bluetooth off leads to openBT; location services off leads to a settings dialog and no
        // search; otherwise the permission flag chooses between searching and showing the dialog.
        if (BluetoothUtil.isBluetoothEnable()) {//蓝牙已经开启
            //是否开启定位
            if (presenter.isLocServiceEnable(this)) {
                if (presenter.isShowLocationPermission()) {
                    presenter.onSerch();

                } else {
                    locationPermissionDialog.show();
                }
            } else {
                UiUtils.showLocationSettingDialog(this, getResources().getString(R.string.enable_location_to_find_car), null);
            }
        } else {//蓝牙已经关闭
            openBT();
        }

    }

    /**
     * Does nothing unless the transfer link is connected; onResume calls it 800 ms after each
     * resume.
     */
    private void initJumpApp() {
        if (!bluetoothTransferUtils.isConnected()) {
            return;
        }
        readyGo();
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Code 2 carries a BluetoothState and code 26 an F1BluetoothState, and each cast assumes
        // the data matches its code; state 1 while resumed navigates after 200 ms, code 0
        // reinitialises Bluetooth, and other codes are ignored.
        if (eventCenter.getEventCode() == 2) {
            BluetoothState state = (BluetoothState) eventCenter.getData();
            if (state.getState() == 1 && isExit) {
                // isExit is checked only when the event arrives, not again when the delayed
                // readyGo runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readyGo();
                    }
                }, 200);
            }
        } else if (eventCenter.getEventCode() == 0) {
            if (presenter != null) {
                presenter.initBluetooth();
            }
        }else if(eventCenter.getEventCode() == 26){
            F1BluetoothState state = (F1BluetoothState) eventCenter.getData();
            if (state.getState() == 1 && isExit) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        f1ReadyGo();
                    }
                }, 200);
            }
        }
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a granted request continues. A refused request leaves the screen idle with no
        // search.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            if (presenter.isLocServiceEnable(this)) {
                if (presenter.isShowLocationPermission()) {
                    presenter.onSerch();
                } else {
                    locationPermissionDialog.show();
                }
            } else {
                UiUtils.showLocationSettingDialog(this, getResources().getString(R.string.enable_location_to_find_car), null);
            }
        }
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The main link is down but an A2DP device is still connected, so the main link is
        // reconnected to that same device; this runs only while the presenter and its device
        // manager exist.
        if (presenter != null && presenter.getBluetoothDeviceManager() != null && presenter.getBluetoothDeviceManager().getBluetoothDeviceConnected() == null) {//蓝牙disconnected状态
            if (presenter.getBluetoothDeviceManager().getBluetoothDeviceConnectedA2dp() != null) {//但是a2dp仍然连接
                presenter.getBluetoothDeviceManager().connect(presenter.getBluetoothDeviceManager().getBluetoothDeviceConnectedA2dp());
            }
        }

        // Gives the connection 800 ms to settle before initJumpApp checks whether to navigate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initJumpApp();
            }
        }, 800);
        //每次进设备的主页都需要滑到第一页
        preferenceUtil.setInAppPosition(0);

        // readyGo and f1ReadyGo clear the jump flag, so when the screen resumes after a navigation
        // the close icon is hidden.
        if (!preferenceUtil.isJumpDevice()) {
            closeIv.setVisibility(View.GONE);
        }
        // Set last, so the EventBus handlers navigate only after the resume work above has been
        // done.
        isExit = true;
    }

    /**
     * The saved name is upper-cased so the prefix test ignores case; for example "Roav F2 x"
     * becomes "ROAV F2 X" and goes to the F2 route. A name matching neither prefix navigates
     * nowhere, yet the jump flag is still cleared.
     */
    private void readyGo() {
        String deviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();//设备名称
        if (deviceName.startsWith("ROAV F2")) {//f2
            f2OrF3JumpPage(deviceName, preferenceUtil.isF2InApp());

        } else if (deviceName.startsWith("ROAV F3")) {//f3
            f2OrF3JumpPage(deviceName, preferenceUtil.isF3InApp());
        }
        preferenceUtil.setJumpDevice(false);
    }

    /**
     * The route depends only on the model prefix; each finish is called from onArrival, so this
     * screen closes only once the target page has been reached.
     */
    private void f2OrF3JumpPage(String deviceName, boolean isInApp) {
        if (deviceName.startsWith("ROAV F2")) {
            if (!isInApp) {
                ARouter.getInstance().build("/roav_f2/main").navigation(this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        finish();
                    }
                });
            } else {
                ARouter.getInstance().build("/roav_f2/main").navigation(this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        finish();
                    }
                });
            }
        } else if (deviceName.startsWith("ROAV F3")) {
            if (!isInApp) {
                ARouter.getInstance().build("/roav_f3/main").navigation(this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        finish();
                    }
                });

            } else {
                ARouter.getInstance().build("/roav_f3/main").navigation(this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        finish();
                    }
                });
            }
        }

    }


    /**
     * ROAV SPECTRUM and ROAV HALO start the keep-alive, while SPECTRUMLITE cancels it and stops
     * this screen's location requests; each model reads its own in-app flag to choose between the
     * guide and the main page.
     */
    private void f1ReadyGo() {
        String deviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();//设备名称
        if (deviceName.startsWith("ROAV SPECTRUM")) {//f1
            KeepAliveManager.getInstance().startKeepAlive();
            f1JumpPage(preferenceUtil.isF1InApp());

        } else if (deviceName.startsWith("ROAV HALO")) {//f1w
            KeepAliveManager.getInstance().startKeepAlive();
            f1JumpPage(preferenceUtil.isF1wInApp());
        } else if (deviceName.startsWith("SPECTRUMLITE")) { //f1L
            KeepAliveManager.getInstance().cancelKeepALive();
            f1JumpPage(preferenceUtil.isF1LInApp());
            if (locationManagerWrapper != null){
                locationManagerWrapper.cancelLocationRequest(this);
            }

            if (deviceName.startsWith("SPECTRUMLITE")) {
                int color = DeviceSpUtil.getDeviceHelper(this).getInt("set_color", getResources().getColor(R.color.bt_orange_mix));
            } else {
                int color = DeviceSpUtil.getDeviceHelper(this).getInt("set_color", getResources().getColor(R.color.bt_blue));
            }
        }
        // Cleared whether or not any prefix matched, as in readyGo.
        preferenceUtil.setJumpDevice(false);
    }

    /**
     * When the in-app flag is false, the guide flag and the boot flow are reset to 0 and the guide
     * route opens; otherwise the F1 main page opens, in both cases finishing on arrival.
     */
    private void f1JumpPage(boolean isInApp) {
            if (!isInApp) {
                preferenceUtil.setGuidePage(false);
                preferenceUtil.setBootPageFlow(0);

                ARouter.getInstance().build("/f1/guide").navigation(this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        finish();
                    }
                });
            } else {
                ARouter.getInstance().build("/roav_f1/main").navigation(this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        finish();
                    }
                });

            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops EventBus-driven navigation while the screen is not in the foreground.
        isExit = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before the dialog and presenter are released; it uses only the transfer utility and
        // the saved preferences.
        autoConnected();
        if (locationPermissionDialog.isShowing()) {
            locationPermissionDialog.dismiss();
        }
        locationPermissionDialog = null;
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    //从a2dp已经连接，主连蓝牙没连接切换到蓝牙界面，自动重连蓝牙
    private void autoConnected() {
        // Posted before any check, so subscribers are notified even when the reconnect is skipped
        // or throws.
        EventBus.getDefault().post(new ConnectDevice());
        try {
            if (bluetoothTransferUtils.getBluetoothDeviceManager() == null || BLEConnManager.getInstance() == null) {
                return;
            }
            // A recognised device name forces a BLE reconnect, but only if BLE is down and a
            // manual disconnection was recorded; otherwise a recognised MAC prefix leads to a
            // classic connect to the saved address when the transfer link is down.
            if (BluetoothUtil.isCanConnectDevice(preferenceUtil.getBluetoothDeviceName())) {
                if (!BLEConnManager.getInstance().isConnected() && bluetoothTransferUtils.hasManualDisconnection()) {//主连disconnected状态
                    BLEConnManager.getInstance().forceConnect();
                }

            } else if (BluetoothUtil.isCanConnectDevice(0, BluetoothUtil.getMacAddressHeader(preferenceUtil.getMacAddress()))) {
                if (!bluetoothTransferUtils.isConnected()) {
                    // getRemoteDevice throws IllegalArgumentException for a malformed address; the
                    // catch below absorbs that and any other exception and prints its stack trace.
                    BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(preferenceUtil.getMacAddress());
                    if (bluetoothDevice != null) {
                        bluetoothTransferUtils.getBluetoothDeviceManager().connect(bluetoothDevice);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The getters let the presenter drive the views bound in initViewsAndEvents; each returns null
     * before that method has run.
     */
    @Override
    public GifImageView getDeviceSearchIv() {
        return deviceSearchIv;
    }

    @Override
    public ImageView getDeviceSearchbg() {
        return device_search_bg;
    }

    @Override
    public RelativeLayout getScanBgRl() {
        return scanBgRl;
    }

    @Override
    public ProgressBar getLoadingSv() {
        return loadingSv;
    }

    @Override
    public TextView getScanTv() {
        return scanTv;
    }

    @Override
    public TextView getScanFailTv() {
        return scanFailTv;
    }

    @Override
    public RelativeLayout getDeviceRl() {
        return deviceRl;
    }

    @Override
    public AutoPlayViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public LinearLayout getIndicateLl() {
        return indicateLl;
    }

    @Override
    public ImageView getDeviceLeftIv() {
        return deviceLeftIv;
    }

    @Override
    public ImageView getDeviceRightIv() {
        return deviceRightIv;
    }


    @Override
    public void onDeviceSearch() {
        // Shows the scanning state and disables scanBgRl so it cannot be tapped during a scan.
        loadingSv.setVisibility(View.VISIBLE);
        scanFailTv.setVisibility(View.INVISIBLE);
        device_search_bg.setVisibility(View.VISIBLE);
        deviceRl.setVisibility(View.GONE);
        scanTv.setText(getResources().getText(R.string.scanning));
        scanBgRl.setEnabled(false);
    }


    @Override
    public void onDeviceConnected() {
        // Clears the presenter's connect-failure flag before switching the screen to the
        // connecting state.
        presenter.setConnectFail(false);
        scanTv.setText(getResources().getString(R.string.connecting));
        loadingSv.setVisibility(View.VISIBLE);
        scanBgRl.setEnabled(false);
        deviceLeftIv.setVisibility(View.GONE);
        deviceRightIv.setVisibility(View.GONE);
        indicateLl.setVisibility(View.GONE);
    }


    @Override
    public void onConnectFailed() {
        // A new dialog is built on each failure and shown only when the transfer link is down or
        // BLE reports disconnected; Try again reconnects through the presenter, and Cancel marks
        // the failure and asks the presenter to show the connected state.
        ConnectFailedDialog connectFailedDialog = new ConnectFailedDialog(mContext, R.style.bt_Dialog);
        if (!bluetoothTransferUtils.isConnected() || BLEConnManager.getInstance().isDisconnected()) {
            connectFailedDialog.show();
        }
        connectFailedDialog.setOnTryAgainClickListener(new ConnectFailedDialog.onTryAgainClickListener() {
            @Override
            public void onTryAgainClick() {
                presenter.doConnect();
            }
        });
        connectFailedDialog.setOnCancelClickListener(new ConnectFailedDialog.onCancelClickListener() {
            @Override
            public void onCancelClick() {
                presenter.setConnectFail(true);
                presenter.showConnected();
            }
        });
    }


    @Override
    public void openBT() {
        // The action string equals BluetoothAdapter.ACTION_REQUEST_ENABLE; the reply comes back to
        // onActivityResult with REQUEST_ENABLE_BT.
        Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(this.mContext instanceof Activity)) {
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        this.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    @Override
    public void openLocationPermission() {
        String[] permissions;

        // From Android Q (API 29) background location is a separate permission, so it is requested
        // alongside the other two.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            };
        } else {
            permissions = new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }
        requestLocationPermission(permissions);
    }

    @Override
    public void showLocationDialog() {

    }

    @Override
    public void onCancle() {
    }

    /**
     * Agreeing in the dialog starts the runtime request; onCancle does nothing, so no search
     * starts.
     */
    @Override
    public void onAgreen() {
        openLocationPermission();
    }


    private void requestLocationPermission(String[] permissions) {
        // requestEach emits one result per permission, so each granted permission starts its own
        // search. On Q and above that can be three calls. Only the first denial of a request counts.
        final boolean[] denialHandled = new boolean[1];
        new RxPermissions(this)
                .requestEach(
                        permissions
                )
                .subscribe(permission -> {
                    if (permission.granted) {
                        presenter.onSerch();
                        // Each grant clears the stored denial flag, so a later permanent denial
                        // does not open the settings dialog straight away.
                        preferenceUtil.setLocationPermission(false);
                    } else if (denialHandled[0]) {
                        return;
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        denialHandled[0] = true;
                        // The settings dialog appears only if the previous request also ended in
                        // a permanent denial, since the flag is set true just after this check.
                        if (preferenceUtil.isLocationPermission()) {
                            presenter.showGoPermissionSettingDialog(this, getString(R.string.location_permission_need), getString(R.string.this_app_need_location_permission_scan));
                        }
                        preferenceUtil.setLocationPermission(true);
                    } else {
                        denialHandled[0] = true;
                        // A denial that can still show a rationale also clears the flag, so the
                        // settings dialog needs two permanent denials in a row.
                        preferenceUtil.setLocationPermission(false);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The presenter pauses and cancels discovery only while it still exists; after onDestroy
        // it is null and this step is skipped.
        if (presenter != null) {
            presenter.initPause();
            presenter.cancelDiscovery();
        }
        finish();
    }
}
