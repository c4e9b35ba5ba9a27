/*
 * Presenter for the F3 main screen. It wires the title bar to the navigation drawer, to a device
 * picker popup and to the device settings route. Picking another paired device routes to that
 * product's main screen, disconnects the device saved in preferences and asks its headset profile
 * to reconnect, then saves the picked device and exits through BaseAppManager. It also starts the
 * review prompt flow with device details and forwards its callbacks to the MainView. Call
 * updateDevices before attachView, because initViewListener adds the popup's dismiss and item
 * listeners only when the popup already exists.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.view.MainView;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.TopMiddlePopup;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.utils.ReviewTitleFactory;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.location.output.ILocationManagerWrapper;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.review.AppReviewListener;
import com.nortetia.roav.review.CampaignPushCheckData;
import com.nortetia.roav.review.IReviewManager;
import com.nortetia.roav.review.ReviewCheckInfo;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.review.ReviewTitles;
import com.nortetia.roav.utils.storage.SPHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MainPresenter extends BasePresenter<MainView> {

    /**
     * Must be an F3MainActivity, because the left title click casts it to toggle the drawer.
     */
    private Context context;
    private ILocationManagerWrapper locationManagerWrapper;
    private CommonPreferenceUtil commonPreferenceUtil;
    private PreferenceUtil preferenceUtil;
    private TopMiddlePopup dialog;
    /**
     * Backs the popup's rows; item clicks index it by position, so it must match the list given to
     * the popup.
     */
    private List<CommonBean> devices;
    /**
     * Set to true when the user leaves through device settings or a device switch; other code
     * reads it through isJumpAPP().
     */
    private boolean isJumpAPP;
    private BluetoothTransferUtils bluetoothTransferUtils;

    private IReviewManager reviewManager;

    public MainPresenter(Context context) {
        this.context = context;
        this.locationManagerWrapper = LocationInstanceManager.getLocationManagerWrapper();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(context);
    }

    /**
     * Builds a new popup on each call, and the new popup holds no listeners until initViewListener
     * runs again.
     */
    public void updateDevices(List<CommonBean> devices) {
        this.devices = devices;
        dialog = new TopMiddlePopup(context, R.color.f3_turquoise, R.color.f3_black, R.color.alpha_55_white, devices);
        dialog.setBackground(R.color.f3_turquoise);
    }

    public void setJumpAPP(boolean jumpAPP) {
        isJumpAPP = jumpAPP;
    }

    public boolean isJumpAPP() {
        return isJumpAPP;
    }

    @Override
    public void attachView(MainView mvpView) {
        // The super call comes first so that getMvpView() returns this view inside
        // initViewListener.
        super.attachView(mvpView);
        initViewListener();
    }

    private void initViewListener() {

        // With no title view, nothing is wired, not even the popup listeners below.
        if (getMvpView().getTitleView() == null) {
            return;
        }
        getMvpView().getTitleView().setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View v) {
                // While AppConfig reports monkey mode, the drawer is left alone.
                if (!AppConfig.isMONKEY())
                    ((F3MainActivity) context).toggleDrawer();
            }

            @Override
            public void onCenterViewClick(View v) {
                // Opens only if the popup is closed and swaps the title arrow icon; the dismiss
                // listener below restores the other icon.
                if (!dialog.isShowing()) {
                    dialog.show(getMvpView().getTitleView());
                    getMvpView().getTitleView().setTitleTextRightRes(R.mipmap.f3_ic_device_cbb);
                }
            }

            @Override
            public void onRightViewClick(View v) {
                try {
                    // If a transfer connection is active, it drops the device at the saved MAC and
                    // requests a headset reconnect before opening the device page. Uppercasing
                    // matters because BluetoothAdapter.getRemoteDevice rejects lowercase
                    // addresses, and any thrown exception is only printed, so navigation still
                    // goes ahead.
                    if (bluetoothTransferUtils.isConnected()) {
                        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(commonPreferenceUtil.getMacAddress().toUpperCase());
                        bluetoothTransferUtils.getBluetoothDeviceManager().disconnect(device);
                        connectHfpService(device);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isJumpAPP = true;
                commonPreferenceUtil.setJumpDevice(true);
                ARouter.getInstance()
                        .build("/roav_bt/device")
                        .navigation();
            }
        });
        if (dialog != null) {
            dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getMvpView().getTitleView().setTitleTextRightRes(R.mipmap.f3_ic_nav_cbb);
                }
            });
            dialog.setOnItemClickListener(new TopMiddlePopup.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Devices are matched by name, not MAC, so picking the current device just
                    // closes the popup.
                    if (commonPreferenceUtil.getBluetoothDeviceName().equals(devices.get(position).getName())) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        return;
                    } else {
                        // The checks run in order: MAC prefix for product type 2, then type 3,
                        // then a name check, and the first match picks the route. If none matches,
                        // nothing is routed, but the disconnect, save and exit below still run.
                        if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(devices.get(position).getMac()))) { // F2
                            ARouter.getInstance()
                                    .build("/roav_f2/main")
                                    .navigation();
                            preferenceUtil.init(context, devices.get(position).getName());
                        } else if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(devices.get(position).getMac()))) { // F3
                            ARouter.getInstance()
                                    .build("/roav_f3/main")
                                    .navigation();
                            preferenceUtil.init(context, devices.get(position).getName());
                        } else if (BluetoothUtil.isCanConnectDevice(devices.get(position).getName())) { // F1
                            ARouter.getInstance()
                                    .build("/roav_f1/main")
                                    .navigation();
                            // A BLE switch starts only when no BLE link is up, so a live
                            // connection is not torn down here.
                            if (!BLEConnManager.getInstance().isConnected()) {
                                BLEConnManager.getInstance().startSwitchAddedDevice(devices.get(position).getMac());
                            }
                            // For names that begin with SPECTRUMLITE, in any letter case,
                            // keep-alive and location requests are cancelled.
                            if (devices.get(position).getName().toUpperCase().startsWith("SPECTRUMLITE")) {
                                KeepAliveManager.getInstance().cancelKeepALive();
                                if (locationManagerWrapper != null)
                                    locationManagerWrapper.cancelLocationRequest(context);
                            }
                            // Name and MAC also go to the "f4-app" store; each put is applied on
                            // its own.
                            SPHelper sphelper = SPHelper.get(context, "f4-app");
                            sphelper.putString("remote_device_name", devices.get(position).getName()).apply();
                            sphelper.putString("remote_device_address", devices.get(position).getMac()).apply();
                        }

                        isJumpAPP = true;
                        // Disconnect the previously selected device before switching
                        try {
                            // This still reads the previous device's MAC, because the new MAC is
                            // saved only further down, so the old device is the one dropped and
                            // reconnected; swapping the order would target the new device.
                            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(commonPreferenceUtil.getMacAddress().toUpperCase());
                            bluetoothTransferUtils.getBluetoothDeviceManager().disconnect(device);
                            connectHfpService(device);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        commonPreferenceUtil.setBluetoothDeviceName(devices.get(position).getName());
                        commonPreferenceUtil.setMacAddress(devices.get(position).getMac());
                        // Runs last, after the new name and MAC are stored.
                        BaseAppManager.getInstance().exit(false);
                    }
                }
            });
        }
    }


    /**
     * 主动连接已配对设备的HFP
     */
    private void connectHfpService(BluetoothDevice device) {

        // Connects through reflection on the headset proxy's declared connect(BluetoothDevice)
        // method. It does nothing when the proxy or device is null, and reflection failures are
        // only printed.
        if (bluetoothTransferUtils.getBluetoothHeadset() != null) {
            BluetoothHeadset bluetoothHeadset = bluetoothTransferUtils.getBluetoothHeadset();
            if (device != null) {
                try {
                    //通过反射获取BluetoothHeadset的connect方法
                    Method m = bluetoothHeadset.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                    m.setAccessible(true);
                    m.invoke(bluetoothHeadset, device);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets up the review manager with the usage and already-shown flags and the localized titles,
     * then starts the check with this device's info. The three callbacks hand chat, app rating and
     * the campaign data to the view.
     */
    public void checkReview(Activity activity) {
        reviewManager = ReviewManager.getInstance();
        boolean isUseFunction = preferenceUtil.isUseFunction();
        boolean isHasShowAppReview = preferenceUtil.isShowAppReview();
        ReviewTitles reviewTitles = getReviewTitles();
        reviewManager.init(activity, isUseFunction, isHasShowAppReview, reviewTitles);
        String appType = "RoavCharger";
        String romVersion = preferenceUtil.getFirmwareVersion();
        String statisticsClientId = getClientId();
        String deviceType = AppConfig.getF3DeviceType();
        String deviceSN = preferenceUtil.getDeviceSn();
        // A null or empty serial is replaced by a fixed fallback serial, so the builder always
        // gets a value.
        if (deviceSN == null || deviceSN.equals("")) {
            deviceSN = "R5132CB024";
        }
        Log.d("MISS", " checkReview --------- " + appType + " --- " + romVersion + " --- " + statisticsClientId + " --- " + deviceType + " --- " + deviceSN);
        ReviewCheckInfo reviewCheckInfo = new ReviewCheckInfo.Builder().deviceType(deviceType).sn(deviceSN).romVersion(romVersion).appType(appType).statisticsClientId(statisticsClientId).build();
        String domain = AppConfig.DOMAIN_ROAV;
        reviewManager.startReview(activity, domain, reviewCheckInfo, new AppReviewListener() {
            @Override
            public void onChatWithRoavNeed() {
                //跳转chat with roav打开聊天页面
                getMvpView().chatWithRoav();
            }

            @Override
            public void onGotoAppRateNeed() {
                getMvpView().goToAppRate();
                // Storing this flag makes later checkReview calls pass true as the already-shown
                // flag to init.
                preferenceUtil.setHasShowAppReview(true);
            }

            @Override
            public void onGotoAmazonNeed(CampaignPushCheckData campaignPushCheckData) {
                getMvpView().gotoAmazon(campaignPushCheckData);
            }
        });
    }

    /**
     * Builds the review check info for the current device.
     */
    public ReviewCheckInfo getCurrentInfo(){
        // Builds the same info as checkReview, with the same serial fallback, but starts no
        // review.
        String appType = "RoavCharger";
        String romVersion = preferenceUtil.getFirmwareVersion();
        String statisticsClientId = getClientId();
        String deviceType = AppConfig.getF3DeviceType();
        String deviceSN = preferenceUtil.getDeviceSn();
        if (deviceSN == null || deviceSN.equals("")) {
            deviceSN = "R5132CB024";
        }
        Log.d("MISS", " checkReview --------- " + appType + " --- " + romVersion + " --- " + statisticsClientId + " --- " + deviceType + " --- " + deviceSN);
        ReviewCheckInfo reviewCheckInfo = new ReviewCheckInfo.Builder().deviceType(deviceType).sn(deviceSN).romVersion(romVersion).appType(appType).statisticsClientId(statisticsClientId).build();
        return reviewCheckInfo;
    }

    private ReviewTitles getReviewTitles() {
        // The titles come from the context, so they follow its resources.
        return ReviewTitleFactory.getReviewTitle(context);
    }

    private String getClientId() {
        // The Android ID serves as the statistics client ID in both review info builders.
        return SystemUtil.getAndroidId(context);
    }
}
