/*
 * Runs the home screen for the paired car device: it lays out a side drawer and title bar and
 * shows either a device page or a "no device" page, depending on whether a device is stored.
 * onResume reloads the saved device list, rebuilds the device-picker popup, sets the title from
 * the stored device name and then attaches listeners, so the popup must exist before initListener
 * runs. Picking another device saves it and routes by MAC header or name. Notification intents,
 * EventBus charge events and activity results drive the camera capture, Bluetooth reconnects and
 * the guide flow.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.bt.bean.OpenBluetooth;
import com.google.android.gms.maps.model.LatLng;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.bt.utils.TopMiddlePopup;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.nortetia.roav.base.util.FileUtil;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.spectrum.AppOpenShowDialogManager;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.ui.connection.BTUtils;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;
import com.nortetia.roav.spectrum.ui.findcar.RecordPictureActivity;
import com.nortetia.roav.spectrum.ui.findcar.findcarstate.FindCarStateManager;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargerStateChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.PhotoExistChangeVo;
import com.nortetia.roav.spectrum.ui.view.PhotoSaveDialog;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.system.PermissionUtils;
import com.nortetia.roav.utils.ui.UIKit;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/roav_f1/main")
public class HomeActivity extends BaseRoavVivaActivity{
    /**
     * Found in initViews; initLayout, toggleDrawer and closeDrawer all dereference it, so
     * initViews must have run before any of them.
     */
    DrawerLayout mDrawerLayout;

    Button homeIndicator;
    ImageView addBtn;
    TextView titleTv;
    ImageView selectPollUpIv;
    RelativeLayout pollUpRl;


    View mHomeTitle;

    public static final int CAMERA_REQUEST_CODE = 3;
    private static final int REQUEST_CODE_LOGIN = 1;

    private static final String HOME_FRAGMENT = "home_fragment";
    private static final String NO_DEVICE_FRAGMENT = "no_device_fragment";
    /***
     * 当前的 page
     */
    private int currentPosition = -1;

    /**
     * Public so other code can reach it; onNewIntent casts it to HomeFragment to change the
     * visible page.
     */
    public Fragment homeFragment;
    private Fragment noDeviceFragment;

    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;

    private SPHelper helper;

    public static final String PAGE_INDES = "pageIndex";
    /**
     * Static and overwritten on each onCreate from the PAGE_INDES extra, defaulting to 1 when the
     * extra is absent.
     */
    public static int initIndex = 1;
    public static final String IS_FROM_WEAK_GPS = "isFromWeakGps";
    public static final String IS_FROM_SUCCESS_NOTIFICATION = "isFromSuccessNotification";
    public static final String IS_FROM_BAD_VOLTAGE = "isFromBadVoltage";
    private boolean isFromWeakGPS;
    private boolean isFromSuccessNotification;
    private boolean isFromBadVoltage;
    /**
     * Set at the end of onCreate and cleared in onDestroy, so it is null whenever no live
     * HomeActivity exists.
     */
    public static HomeActivity instance;
    private PhotoSaveDialog photoSaveDialog;


    private TopMiddlePopup dialog;//选择需要连接的设备
    private long exitTime;// 记录用户按返回键的时机，方便计算是否退出app
    private CommonPreferenceUtil commonPreferenceUtil;


    /**
     * Reloaded in every onResume from the same query that feeds the popup, so a popup position
     * indexes this list directly.
     */
    private List<CommonBean> devices;//列表中显示的设备

    private BluetoothTransferUtils bluetoothTransferUtils;

    @Override
    protected int getLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        if (AppConfig.isMONKEY()) {
            //将DrawerLayout设置为禁用手势
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        mHomeTitle = findViewById(R.id.home_title);
        addBtn = findViewById(R.id.addBtn);

        homeIndicator = findViewById(R.id.home_indicator);
        titleTv = findViewById(R.id.tv_title);
        selectPollUpIv = findViewById(R.id.iv_poll_up);
        pollUpRl = findViewById(R.id.rl_poll_up);
    }

    /**
     * Called from every onResume after the popup is rebuilt; setting a click listener replaces the
     * previous one, so repeated calls do not stack handlers. The title-bar click calls
     * dialog.isShowing without a null check, so it relies on onResume having created the dialog.
     */
    private void initListener() {
        homeIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.isMONKEY()) {
                    toggleDrawer();
                }
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the current BLE link and flags the jump before opening the device screen.
                mBleConnManager.forceDisConnect();
                commonPreferenceUtil.setJumpDevice(true);
                ARouter.getInstance()
                        .build("/roav_bt/device")
                        .navigation();
            }
        });

        //绑定标题选择设备的事件
        pollUpRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dialog.isShowing()) {
                    dialog.show(mHomeTitle);
                    selectPollUpIv.setImageResource(R.drawable.func_select_poll_up);
                }
            }
        });

        // On the first pass dialog has just been built in onResume; the check only skips wiring
        // when no popup exists.
        if (dialog != null) {
            //弹窗关闭时恢复标题箭头
            dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    selectPollUpIv.setImageResource(R.drawable.func_select_poll_down);
                }
            });
            dialog.setOnItemClickListener(new TopMiddlePopup.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    //选择的是当前设备则只关闭弹窗
                    if (devices.get(position).getName().equals(commonPreferenceUtil.getBluetoothDeviceName())) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        // 保存选中的设备并跳转到对应的界面
                        commonPreferenceUtil.setBluetoothDeviceName(devices.get(position).getName());
                        commonPreferenceUtil.setMacAddress(devices.get(position).getMac());

                        // Routing order: the MAC header is checked against type 2, then type 3,
                        // and only then is the name tested; the first match wins. A device
                        // matching none of the three is saved as current but not routed.
                        if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(devices.get(position).getMac()))) {
                            ARouter.getInstance()
                                    .build("/roav_f2/main")
                                    .navigation();
                            PreferenceUtil.getIntance().init(HomeActivity.this, devices.get(position).getName());
                        } else if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(devices.get(position).getMac()))) {
                            ARouter.getInstance()
                                    .build("/roav_f3/main")
                                    .navigation();
                            PreferenceUtil.getIntance().init(HomeActivity.this, devices.get(position).getName());
                        } else if (BluetoothUtil.isCanConnectDevice(devices.get(position).getName())) {
                            checkConnected();
                            checkDeviceJump(position);
                        }
                        // Runs for every non-current pick, whichever branch was taken, so the old
                        // link is dropped and BaseAppManager exit(false) is called after
                        // navigation has been started.
                        mBleConnManager.forceDisConnect();
                        BaseAppManager.getInstance().exit(false);
                    }
                }
            });
        }

    }

    /**
     * Called before checkDeviceJump when switching by name. If a link is up, it marks the jump,
     * seeds the car-finder state from getChargerState with charging off, and records the current
     * MAC under remote_last_device_address. If there is no link and a jump had been marked without
     * the time-jump flag, the charger state is set to 3; the jump mark is then cleared either way.
     */
    private void checkConnected() {
        if (mBleConnManager.isConnected()) {
            bluetoothTransferUtils.setCurrentJumpApp(true);
            FindCarStateManager.getInstance().setChargerState(getChargerState());
            FindCarStateManager.getInstance().setCharging(false);
            SPHelper helper = SPHelper.get(this, "f4-app");
            helper.putString("remote_last_device_address", commonPreferenceUtil.getMacAddress()).apply();
        } else {
            if (bluetoothTransferUtils.isCurrentJumpApp() && !bluetoothTransferUtils.isTimeJump()) {
                FindCarStateManager.getInstance().setChargerState(3);
            }
            bluetoothTransferUtils.setCurrentJumpApp(false);
        }
    }

    private void checkDeviceJump(int position) {
        // The name is upper-cased first, so "SpectrumLite-01" matches too; for these devices
        // keep-alive and location updates are stopped before switching.
        if (devices.get(position).getName().toUpperCase().startsWith("SPECTRUMLITE")) {
            KeepAliveManager.getInstance().cancelKeepALive();
            LocationInstanceManager.getLocationManagerWrapper().cancelLocationRequest(this);
        }

        // Routes to this activity's own path, then stores the chosen name and MAC under the
        // "f4-app" helper that onCreate opened, and asks the BLE manager to switch to that MAC.
        ARouter.getInstance()
                .build("/roav_f1/main")
                .navigation();
        helper.putString("remote_device_name", devices.get(position).getName()).apply();
        helper.putString("remote_device_address", devices.get(position).getMac()).apply();

        mBleConnManager.startSwitchAddedDevice(devices.get(position).getMac());
    }

    /**
     * Reads the last jump position stored as strings, with "0" used when a key is missing. Only
     * when both are exactly 0 is the position treated as unset. For example, lat "31.2" and lang
     * "0" give a LatLng and return 4, while "0"/"0" returns 2.
     */
    private int getChargerState() {
        LatLng latLng = null;
        double lat = Double.parseDouble(DeviceSpUtil.getDeviceHelper(this).getString("jump_device_lat", "0"));
        double lang = Double.parseDouble(DeviceSpUtil.getDeviceHelper(this).getString("jump_device_lang", "0"));
        // An unset spot (0, 0) means no parked position.
        latLng = lat == 0 && lang == 0 ? null : new LatLng(lat, lang);
        return latLng != null ? 4 : 2;
    }

    /**
     * True only while the car-finder charger state is 2 and a capture file exists; any other state
     * returns false without touching the file system.
     */
    private boolean isPictureRecord() {
        if (FindCarStateManager.getInstance().getChargerState() == 2) {
            return FindCarConfigManager.getInstance().isCaptureFileExist();
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogs.i("HomeActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // initLayout uses mDrawerLayout, so it runs after super.onCreate; it is skipped in monkey
        // mode along with the drawer gestures.
        if (!AppConfig.isMONKEY()) {
            initLayout();
        }
        AppConfig.appRunState = true;
        // has_manual_photo is set by takePicture before the camera opens; it is cleared here so
        // the saved-photo dialog is shown once per capture.
        boolean hasManualPhoto = DeviceSpUtil.getDeviceHelper(getApplicationContext()).getBoolean("has_manual_photo", false);
        if (isPictureRecord() && hasManualPhoto) {
            DeviceSpUtil.getDeviceHelper(this).putBoolean("has_manual_photo", false).apply();
            showSavedPhotoDialog();
        }
        helper = SPHelper.get(this, "f4-app");
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(this);
        commonPreferenceUtil.setFirstInApp(false);
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);
        mBleConnManager = BLEConnManager.getInstance();

        isFromWeakGPS = getIntent().getBooleanExtra(IS_FROM_WEAK_GPS, false);
        // Marking the dialog as shown stops showSavedPhotoDialog from popping up over the camera
        // flow; the 2 s delay lets the screen settle before the permission request.
        if (isFromWeakGPS) {
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_WeakGPSNotification");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissionAndTakePicture();
                }
            }, 2000);
        }

        isFromSuccessNotification = getIntent().getBooleanExtra(IS_FROM_SUCCESS_NOTIFICATION, false);
        if (isFromSuccessNotification) {
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_ParkMarkedNotification");
        }

        isFromBadVoltage = getIntent().getBooleanExtra(IS_FROM_BAD_VOLTAGE, false);
        // Both the success and the bad-voltage notification set hasUseFunction, after a 1 s delay
        // on the shared handler.
        if (isFromSuccessNotification || isFromBadVoltage) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceSpUtil.getDeviceHelper(HomeActivity.this).putBoolean("hasUseFunction", true).apply();
                    AppLogs.d(TAG, "has set has_user_function");
                }
            }, 1000);
        }

        initIndex = getIntent().getIntExtra(PAGE_INDES, 1);

        instance = this;

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The flag lives on the instance, so the two reports are sent once per activity object,
        // not on each return to the foreground.
        if (!hasReportAutoState) {
            hasReportAutoState = true;
            reportAutoKeep();
            reportAutoConnectFailed();
        }
    }

    private boolean hasReportAutoState = false;

    /**
     * Reports a failed auto-connect only when keep-alive has not failed, so one launch never sends
     * both the keep-alive failure and this event. The device tag joins maker, model and SDK with
     * "__d__", e.g. "X__d__Y__d__28".
     */
    private void reportAutoConnectFailed() {
        if (!isKeepAliveFailed() && mBleConnManager.isAutoConnectFailed()) {
            AppLogs.d(TAG,"reportAutoConnectFailed");
            Bundle bundle = new Bundle();
            bundle.putString("AutoAlive_Make_Phone",Build.MANUFACTURER + "__d__" + Build.MODEL + "__d__" + Build.VERSION.SDK_INT);
            Tracker.sendEvent("autoConnect", "autoConnectFailed", bundle);
        }
    }

    /**
     * Sends a launch event when keep-alive works; otherwise sends the failure event with the same
     * device tag plus a reason built from the model name.
     */
    private void reportAutoKeep() {
        if (!isKeepAliveFailed()) {
            Tracker.sendEvent("Auto_alive", "AutoAlive_Launch");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("AutoAlive_Make_Phone", Build.MANUFACTURER + "__d__" + Build.MODEL + "__d__" + Build.VERSION.SDK_INT);
            String reason = Build.MODEL + "__d__";
            bundle.putString("keepFailedReason", reason);
            Tracker.sendEvent("Auto_alive", "AutoAlive_Failed", bundle);
        }
    }

    private boolean isKeepAliveFailed() {
        return KeepAliveManager.getInstance().isKeepAliveFailed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogs.i(TAG, "onSaveInstanceState");
        if (noDeviceFragment != null) {
            getSupportFragmentManager().putFragment(outState, NO_DEVICE_FRAGMENT, noDeviceFragment);
        }
        if (homeFragment != null) {
            getSupportFragmentManager().putFragment(outState, HOME_FRAGMENT, homeFragment);
        }

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLogs.i(TAG, "onRestoreInstanceState");
        if (savedInstanceState != null) {
            // Only non-null restored fragments replace the fields; currentPosition is back at -1
            // after recreation, so the next switchFragments shows the restored fragment instead of
            // adding a new one.
            Fragment saveHome = getSupportFragmentManager().getFragment(savedInstanceState, HOME_FRAGMENT);
            if (saveHome != null) {
                homeFragment = saveHome;
            }
            Fragment saveNo = getSupportFragmentManager().getFragment(savedInstanceState, NO_DEVICE_FRAGMENT);
            if (saveNo != null) {
                noDeviceFragment = saveNo;
            }

        }
    }


    private BLEConnManager mBleConnManager;

    /**
     * Closes an open saved-photo dialog once the charge state no longer matches the picture-record
     * condition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeStateChange(ChargerStateChangeVo vo) {
        if (!isPictureRecord() && photoSaveDialog != null && photoSaveDialog.isShowing()) {
            photoSaveDialog.dismiss();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenBluetooth(OpenBluetooth openBluetooth) {
        // IsAutoConnect defaults to true when never stored. A reconnect starts only if the user
        // had disconnected manually and the link is currently down.
        boolean isAutoConnect = helper.getBoolean("IsAutoConnect", true);
        if (isAutoConnect && bluetoothTransferUtils.hasManualDisconnection() && mBleConnManager.isDisconnected()) {
            mBleConnManager.startConnect();
        }
    }

    /**
     * Acts only on charging events, and only after onCreate has set commonPreferenceUtil. The name
     * prefix picks the title and keep-alive handling. For the two Spectrum prefixes, a first visit
     * resets the guide flags, opens /f1/guide and finishes this activity once that screen has
     * arrived.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargingStateChange(ChargingStateChangeVo vo) {
        if (vo.isCharging() && commonPreferenceUtil != null) {
            String upperName = commonPreferenceUtil.getBluetoothDeviceName().toUpperCase();
            if (upperName.startsWith("ROAV HALO")) {
                KeepAliveManager.getInstance().startKeepAlive();
                titleTv.setText(getString(R.string.Roav_Halo_UP));
                if (!commonPreferenceUtil.isF1wInApp()) {
                    commonPreferenceUtil.setF1wInApp(true);
                }
            } else if (upperName.startsWith("ROAV SPECTRUM")) {
                KeepAliveManager.getInstance().startKeepAlive();
                titleTv.setText(getString(R.string.Roav_Spectrum_UP));
                if (!commonPreferenceUtil.isF1InApp()) {
                    commonPreferenceUtil.setGuidePage(false);
                    commonPreferenceUtil.setBootPageFlow(0);
                    ARouter.getInstance().build("/f1/guide").navigation(this, new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            finish();
                        }
                    });
                }
            } else if (upperName.startsWith("SPECTRUMLITE")) {
                KeepAliveManager.getInstance().cancelKeepALive();
                LocationInstanceManager.getLocationManagerWrapper().cancelLocationRequest(this);
                titleTv.setText(getString(R.string.Roav_Spectrum_lite));
                if (!commonPreferenceUtil.isF1LInApp()) {
                    commonPreferenceUtil.setGuidePage(false);
                    commonPreferenceUtil.setBootPageFlow(0);
                    ARouter.getInstance().build("/f1/guide").navigation(this, new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * Needs the capture file to exist on disk and the one-shot dialog flag to be unset; it then
     * sets the flag, so a second call in the same session shows nothing.
     */
    private void showSavedPhotoDialog() {
        File file = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (file != null && file.exists() && !AppOpenShowDialogManager.getInstance().isHasShowDialog()) {
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
            photoSaveDialog = new PhotoSaveDialog(this);
            photoSaveDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogs.d(TAG, "onActivityResult requestCode" + requestCode + ":rc:" + resultCode);
        // The login result decides the flow: success goes on to connect, and any other result
        // closes the home screen.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                Log.d("MISS", "after login, we should connect device");
                tryConnectDevice();
            } else {
                Log.d("MISS", "not login, exit app");
                finish();
            }
        }
        // When the user enables Bluetooth, tryConnectDevice runs again, so connectDevice now finds
        // Bluetooth on and starts the BLE connect.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            AppLogs.d(TAG, "我在执行" + requestCode + ":rc:" + resultCode);
            tryConnectDevice();
        }
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            UIKit.showToast(this, getString(R.string.success_record_photo));
            EventBus.getDefault().post(new PhotoExistChangeVo(true));
            startActivity(new Intent(this, RecordPictureActivity.class));
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_WeakGPSNotification_Take Photo");
        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode != RESULT_OK) {
            FindCarConfigManager findCarConfigManager = FindCarConfigManager.getInstance();
            File file = findCarConfigManager.getCaptureImageFile();
            if (file == null)
                return;
            if (file.exists()) {
                file.delete();
            }
        }

        // Coming back from the settings screen opened by the permission dialog, the picture is
        // taken only if the camera permission is now granted.
        if (requestCode == SETTING_CAMERA) {
            if (PermissionUtils.queryPermission(this, Manifest.permission.CAMERA)) {
                takePicture();
            }
        }

    }

    private static final int SETTING_CAMERA = 3006;

    /**
     * The result comes back to onActivityResult under REQUEST_CODE_LOGIN.
     */
    public void login() {
        ARouter.getInstance().build("/app/login").navigation(this, REQUEST_CODE_LOGIN);
    }


    /**
     * Nothing happens when there is no external storage. The camera_permission flag records a
     * previous permanent denial. A grant clears it and opens the camera. The first "don't ask
     * again" denial only sets the flag, and a later one opens the settings dialog with
     * SETTING_CAMERA. A plain denial with rationale clears it again.
     */
    public void checkPermissionAndTakePicture() {
        AppLogs.d(TAG, "checkPermissionAndTakePicture");
        if (FileUtil.hasExternalStorage()) {
            RxPermissions rxPermission = new RxPermissions(this);
            rxPermission.requestEach(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                takePicture();
                                helper.putBoolean("camera_permission", false).apply();
                            } else if (!permission.shouldShowRequestPermissionRationale) {
                                boolean hasCameraPermission = helper.getBoolean("camera_permission", false);
                                if (hasCameraPermission) {
                                    UiUtils.showGoPermissionSettingDialog(HomeActivity.this, getString(R.string.camer_permision_need), getString(R.string.open_camera_permission_tip), null, SETTING_CAMERA);
                                }
                                helper.putBoolean("camera_permission", true).apply();
                            } else {
                                helper.putBoolean("camera_permission", false).apply();
                            }
                        }
                    });
        }
    }

    /**
     * Marks has_manual_photo before launching, so onCreate can offer the saved-photo dialog on the
     * next start. Nothing is launched if the capture file is null or no Uri can be built.
     */
    private void takePicture() {
        DeviceSpUtil.getDeviceHelper(getApplicationContext()).putBoolean("has_manual_photo", true).apply();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (file != null) {
            Uri imageUri = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageUri = Uri.fromFile(file);
            } else {
                URI fileURI = null;
                try {
                    fileURI = new URI(file.getAbsolutePath());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                if (fileURI == null) {
                    return;
                }
                if (ContentResolver.SCHEME_CONTENT.equals(fileURI.getScheme())) {
                    Uri.Builder builder = new Uri.Builder()
                            .path(fileURI.getPath())
                            .authority(fileURI.getAuthority())
                            .scheme(ContentResolver.SCHEME_CONTENT);
                    imageUri = builder.build();
                } else {
                    try {
                        imageUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName(), file);
                    } catch (Exception e) {
                        return;
                    }
                }
            }

            if (imageUri != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(takePictureIntent,
                            CAMERA_REQUEST_CODE);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // From N on the camera app writes through a content Uri, so it needs read and
                    // write grants on that Uri.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(takePictureIntent,
                            CAMERA_REQUEST_CODE);
                }
            }
        }
    }

    private static final int REQUEST_ENABLE_BT = 2;


    /**
     * Connects only after the "init_finish" flag has been stored in the "f4-app" preferences;
     * otherwise the call does nothing.
     */
    private void tryConnectDevice() {
        AppLogs.d("tryConnectDevice");
        SPHelper helper = SPHelper.get(this, "f4-app");
        if (helper.getBoolean("init_finish")) {
            connectDevice();
        }
    }

    /**
     * With Bluetooth off, it asks the system to enable it and returns; the REQUEST_ENABLE_BT
     * result in onActivityResult calls tryConnectDevice again.
     */
    private void connectDevice() {
        // 提醒用户开启蓝牙。
        if (!BTManager.getInstance(this).isBTEnable()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            Tracker.sendEvent("undetermined", "BluetoothSetting");
            return;
        }
        mBleConnManager.startConnect();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogs.i(TAG, "onNewIntent");
        // Handled only once the home fragment exists. A missing page index reads as -1 and is
        // ignored. Unlike onCreate, this path neither sets the shown-dialog flag nor handles the
        // bad-voltage extra.
        if (intent != null && homeFragment != null) {
            int pageIndex = intent.getIntExtra(PAGE_INDES, -1);
            if (pageIndex != -1) {
                ((HomeFragment) homeFragment).setViewPageIndex(pageIndex);
            }

            boolean isNewIntentFromWeakGPS = intent.getBooleanExtra(IS_FROM_WEAK_GPS, false);
            if (isNewIntentFromWeakGPS) {
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_WeakGPSNotification");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionAndTakePicture();
                    }
                }, 2000);
            }

            boolean isNewIntentFromSuccessNotification = intent.getBooleanExtra(IS_FROM_SUCCESS_NOTIFICATION, false);
            if (isNewIntentFromSuccessNotification) {
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_ParkMarkedNotification");
            }
            AppLogs.i(TAG, "pageIndex:" + pageIndex + "isNewIntentFromWeakGPS:" + isNewIntentFromWeakGPS + "isNewIntentFromSuccessNotification" + isNewIntentFromSuccessNotification);
        }
    }


    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static instance and the run flag, so code checking them sees no running home
        // screen.
        super.onDestroy();
        closeDrawer();
        AppConfig.appRunState = false;
        instance = null;
    }


    private void initLayout() {
        AppLogs.d(TAG, "initLayout");
        // set a custom shadow that overlays the main content when the drawer opens

        mDrawerLayout.setScrimColor(getResources().getColor(R.color.black_33000000));
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // After recreation the user-center fragment is already in its frame, so adding another
        // would stack two copies.
        if (getSupportFragmentManager().findFragmentById(R.id.user_center_content_frame) != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.user_center_content_frame, new UserCenterFragment());
        // Committed allowing state loss because this may run while the activity state is being
        // restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Position 0 shows the device page and 1 the no-device page, hiding both first so only one
     * stays visible. Repeating the current position does nothing. Any other value returns before
     * commit, so neither the fragments nor currentPosition change. Each call with 1 also sends the
     * Connect_No_Device event.
     */
    private void switchFragments(int position) {
        if (currentPosition != position) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            hideFragment(ft);
            switch (position) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                        ft.add(R.id.home_content_frame, homeFragment);
                        ft.show(homeFragment);
                        AppLogs.i(TAG, "add HomeFragment");
                    } else {
                        ft.show(homeFragment);
                    }
                    mHomeTitle.setBackgroundResource(R.color.white_FFFFFFFF);
                    break;
                case 1:
                    if (noDeviceFragment == null) {
                        noDeviceFragment = new NoDeviceFragment();
                        ft.add(R.id.home_content_frame, noDeviceFragment);
                        AppLogs.i(TAG, "NoDeviceFragment");
                    }
                    ft.show(noDeviceFragment);
                    Tracker.sendEvent("Connect Device", "Connect_No_Device");
                    mHomeTitle.setBackgroundResource(R.drawable.negetive_bg);
                    break;
                default:
                    return;
            }
            currentPosition = position;
            ft.commitAllowingStateLoss();
        }

    }


    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (noDeviceFragment != null) {
            fragmentTransaction.hide(noDeviceFragment);
        }
    }


    private void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppLogs.i(TAG, "onResume");
        // Resumes the BLE link only when the user had disconnected manually; mBleConnManager is
        // set in onCreate, so the null check covers nothing in the normal order.
        if (bluetoothTransferUtils.hasManualDisconnection()) {
            if (mBleConnManager != null) {
                mBleConnManager.startConnect();
            }
        }
        devices = CommonDataUtils.getInstance(this).queryAllData();
        // A new popup is built on every resume so it lists the devices just queried; initListener
        // must then rewire it.
        dialog = new TopMiddlePopup(this, R.color.white, R.color.black, R.color.alpha_55_black, devices);
        dialog.setBackground(R.color.white);

        // Name prefixes are matched after upper-casing, and the first matching prefix sets the
        // title and marks that device type as entered.
        String upperName = commonPreferenceUtil.getBluetoothDeviceName().toUpperCase();
        if (upperName.startsWith("ROAV HALO")) {
            titleTv.setText(getString(R.string.Roav_Halo_UP));
            if (!commonPreferenceUtil.isF1wInApp()) {
                commonPreferenceUtil.setF1wInApp(true);
            }
        } else if (upperName.startsWith("ROAV SPECTRUM")) {
            titleTv.setText(getString(R.string.Roav_Spectrum_UP));
            if (!commonPreferenceUtil.isF1InApp()) {
                commonPreferenceUtil.setF1InApp(true);
            }
        } else if (upperName.startsWith("SPECTRUMLITE")) {
            titleTv.setText(getString(R.string.Roav_Spectrum_lite));
            if (!commonPreferenceUtil.isF1LInApp()) {
                commonPreferenceUtil.setF1lInApp(true);
            }
        }
        CommonPreferenceUtil.getIntance(this).setInAppPosition(1);

        // Chooses the page from whether any device is stored; this is where the fragments are
        // first created.
        if (!BTUtils.hasDevice()) {
            switchFragments(1);
        } else {
            switchFragments(0);
        }

        initListener();
    }


    @Override
    public void onBackPressed() {
        // 返回键只关闭抽屉
        closeDrawer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here as a double press: a press more than 2000 ms after the last
        // recorded one shows a toast and records the time, and a press within 2000 ms calls exit.
        // E.g. presses at 10000 and 11500 ms exit, while 10000 and 12500 ms only toast twice.
        boolean isReturn = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showShortToast(R.string.press_again_to_exit);
                exitTime = System.currentTimeMillis();
            } else {
                BaseAppManager.getInstance().exit(false);
            }
        } else {
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the drawer from staying open when the screen returns later.
        closeDrawer();
    }
}
