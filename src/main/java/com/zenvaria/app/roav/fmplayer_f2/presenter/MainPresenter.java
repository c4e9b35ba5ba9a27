/*
 * Drives the F2 main screen: once a view is attached it wires the title bar's three click targets
 * and the device popup, and it also starts the in-app review check. The popup lists the devices
 * passed to updateDevices; picking one routes by MAC prefix or name to a device-family screen,
 * drops the current device's link and requests an HFP reconnect, saves the picked name and MAC,
 * then closes the app's activities. The right button does the same drop-and-reconnect before
 * opening the device page. updateDevices must run before attachView, because the popup's listeners
 * are only set when the popup already exists.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f2.view.MainView;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.TopMiddlePopup;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.utils.ReviewTitleFactory;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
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

/**
 * Presenter whose view is a MainView; the context given to it is cast to F2MainActivity for the
 * drawer toggle.
 */
public class MainPresenter extends BasePresenter<MainView> {
    private BluetoothTransferUtils bluetoothTransferUtils;
    private ILocationManagerWrapper locationManagerWrapper;
    private Context context;
    private CommonPreferenceUtil commonPreferenceUtil;
    private PreferenceUtil preferenceUtil;
    /**
     * The list the popup was built from; onItemClick indexes it by position, so it and dialog are
     * always replaced together.
     */
    private List<CommonBean> devices;
    /**
     * Null until updateDevices runs; the center click uses it without a null check.
     */
    private TopMiddlePopup dialog;
    /**
     * Set true whenever the user leaves for another screen, through the right button or a popup
     * choice; callers read it through isJumpAPP.
     */
    private boolean isJumpAPP;

    public MainPresenter(Context context) {
        this.context = context;
        locationManagerWrapper = LocationInstanceManager.getLocationManagerWrapper();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(context);
    }

    /**
     * Builds a fresh popup on each call; a popup built after attachView gets no dismiss or item
     * listeners, because those are only set in initViewListener.
     */
    public void updateDevices(List<CommonBean> devices) {
        this.devices = devices;
        dialog = new TopMiddlePopup(context, R.color.f2_turquoise, R.color.f2_black, R.color.alpha_55_white, devices);
        dialog.setBackground(R.color.f2_turquoise);
    }

    public void setJumpAPP(boolean jumpAPP) {
        isJumpAPP = jumpAPP;
    }

    public boolean isJumpAPP() {
        return isJumpAPP;
    }

    /**
     * Does nothing when the view has no title view, so neither clicks nor popup listeners get
     * wired.
     */
    private void initViewListener() {
        if (null != getMvpView().getTitleView()) {
            getMvpView().getTitleView().setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
                @Override
                public void onLeftViewClick(View leftView) {
                    // The drawer is not toggled in monkey-test mode; the cast fails unless the
                    // presenter's context is an F2MainActivity.
                    if (!AppConfig.isMONKEY()) {
                        ((F2MainActivity) context).toggleDrawer();
                    }
                }

                @Override
                public void onCenterViewClick(View centerView) {
                    // Shows the popup under the title view and switches the right icon to its open
                    // state; the dismiss listener switches it back.
                    if (!dialog.isShowing()) {
                        dialog.show(getMvpView().getTitleView());
                        getMvpView().getTitleView().setTitleTextRightRes(R.mipmap.f2_ic_device_cbb);
                    }
                }

                @Override
                public void onRightViewClick(View rightView) {
                    try {
                        // Only when a link is up: the stored MAC is upper-cased because
                        // BluetoothAdapter.getRemoteDevice rejects lower-case addresses, and any
                        // exception is printed so that navigation still happens.
                        if (bluetoothTransferUtils.isConnected()) {
                            BluetoothDevice blueDevSel = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                                    commonPreferenceUtil.getMacAddress().toUpperCase());
                            bluetoothTransferUtils.getBluetoothDeviceManager().disconnect(blueDevSel);
                            connectHfpService(blueDevSel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    isJumpAPP = true;
                    // ARouter is initialised with the application context right before navigating,
                    // and the jump-to-device flag is stored for the device page.
                    ARouter.init((Application) ContextUtils.getInstance().getContext());
                    commonPreferenceUtil.setJumpDevice(true);
                    ARouter.getInstance().build("/roav_bt/device").navigation();
                }
            });
            if (dialog != null) {
                dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        getMvpView().getTitleView().setTitleTextRightRes(R.mipmap.f2_ic_nav_cbb);

                    }
                });
                dialog.setOnItemClickListener(new TopMiddlePopup.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Choosing the device whose name matches the stored name only closes the
                        // popup, with no route, disconnect or state change.
                        if (commonPreferenceUtil.getBluetoothDeviceName().equals(devices.get(position).getName())) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            return;
                        } else if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(devices.get(position).getMac()))) {
                            ARouter.getInstance().build("/roav_f2/main").navigation();
                            preferenceUtil.init(context, devices.get(position).getName());

                        } else if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(devices.get(position).getMac()))) {
                            ARouter.getInstance().build("/roav_f3/main").navigation();
                            preferenceUtil.init(context, devices.get(position).getName());

                        } else if (BluetoothUtil.isCanConnectDevice(devices.get(position).getName())) {
                            ARouter.getInstance().build("/roav_f1/main").navigation();
                            // The BLE switch to the chosen address is started only when no BLE
                            // link is up yet.
                            if (!BLEConnManager.getInstance().isConnected()) {
                                BLEConnManager.getInstance().startSwitchAddedDevice(devices.get(position).getMac());
                            }
                            // Names beginning with SPECTRUMLITE, in any case, also stop keep-alive
                            // and the location request.
                            if (devices.get(position).getName().toUpperCase().startsWith("SPECTRUMLITE")) {
                                // 关闭KeepALive
                                KeepAliveManager.getInstance().cancelKeepALive();
                                if (null != locationManagerWrapper) {
                                    locationManagerWrapper.cancelLocationRequest(context);
                                }
                            }
                            // The F1 route reads the remote device from the "f4-app" store, so the
                            // name and address are written there and each put is applied.
                            SPHelper helper = SPHelper.get(context, "f4-app");
                            helper.putString("remote_device_name", devices.get(position).getName()).apply();
                            helper.putString("remote_device_address", devices.get(position).getMac()).apply();
                        }
                        // This runs while the stored MAC is still the old device's, so the
                        // disconnect and HFP reconnect target the previous device; the new MAC is
                        // only written afterwards.
                        isJumpAPP = true;
                        try {
                            BluetoothDevice blueDevSel = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                                    commonPreferenceUtil.getMacAddress().toUpperCase());
                            bluetoothTransferUtils.getBluetoothDeviceManager().disconnect(blueDevSel);
                            connectHfpService(blueDevSel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        commonPreferenceUtil.setBluetoothDeviceName(devices.get(position).getName());
                        commonPreferenceUtil.setMacAddress(devices.get(position).getMac());
                        // Closes the managed activities after the new route has been started.
                        BaseAppManager.getInstance().exit(false);
                    }
                });
            }
        }
    }

    /**
     * Calls the headset proxy's declared connect(BluetoothDevice) method by reflection. It does
     * nothing when the proxy or the device is null, and it prints reflection errors without
     * throwing them.
     */
    private void connectHfpService(BluetoothDevice device) {
        if (null != bluetoothTransferUtils.getBluetoothHeadset()) {
            BluetoothHeadset bluetoothHeadset = bluetoothTransferUtils.getBluetoothHeadset();
            if (device != null) {
                try {
                    // 通过隐藏接口连接耳机(HFP)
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
     * Set on each checkReview call; nothing else in this class reads it.
     */
    private IReviewManager reviewManager;

    /**
     * Initialises the review manager with the stored usage and already-shown flags and localized
     * titles, builds the device info, and starts the review against the configured domain.
     */
    public void checkReview(Activity activity) {
        reviewManager = ReviewManager.getInstance();
        reviewManager.init(activity, preferenceUtil.isUseFunction(), preferenceUtil.isShowAppReview(), getReviewTitles());
        String appType = "RoavCharger";
        String romVersion = preferenceUtil.getFirmwareVersion();
        String statisticsClientId = getClientId();
        String deviceType = AppConfig.getDeviceType();
        String sn = preferenceUtil.getDeviceSn();
        // An empty or missing serial falls back to a fixed serial, so the builder always gets a
        // value.
        if("".equals(sn) || sn==null ){
            sn="R5111CB024";
        }
        Log.d("MISS"," checkReview --------- "+appType+" --- "+romVersion+" --- "+statisticsClientId+" --- "+deviceType+" --- "+sn);
        ReviewCheckInfo reviewCheckInfo = new ReviewCheckInfo.Builder()
                .deviceType(deviceType)  //约定的设备类型
                .sn(sn)
                .romVersion(romVersion)
                .appType(appType)     //APP 内固定的对应不同app
                .statisticsClientId(statisticsClientId)   //CbbClientId/clientId
                .build();
        String domain = AppConfig.DOMAIN_ROAV;
        // Each callback is forwarded to the view; on the rate path the shown flag is also saved,
        // and the next init call reads that flag back through isShowAppReview.
        reviewManager.startReview(activity, domain, reviewCheckInfo, new AppReviewListener() {
            @Override
            public void onChatWithRoavNeed() {
                getMvpView().chatWithRoav();
            }

            @Override
            public void onGotoAppRateNeed() {
                getMvpView().goToAppRate();
                preferenceUtil.setHasShowAppReview(true);
            }

            @Override
            public void onGotoAmazonNeed(CampaignPushCheckData checkData) {
                getMvpView().gotoAmazon(checkData);
            }
        });

    }
    /**
     * Builds the same info as checkReview from the same stored values and fallback serial, without
     * starting a review.
     */
    public ReviewCheckInfo getCurrentInfo() {
        String appType = "RoavCharger";
        String romVersion = preferenceUtil.getFirmwareVersion();
        String statisticsClientId = getClientId();
        String deviceType = AppConfig.getDeviceType();
        String sn = preferenceUtil.getDeviceSn();
        if("".equals(sn) || sn==null ){
            sn="R5111CB024";
        }
        Log.d("MISS"," checkReview --------- "+appType+" --- "+romVersion+" --- "+statisticsClientId+" --- "+deviceType+" --- "+sn);
        ReviewCheckInfo reviewCheckInfo = new ReviewCheckInfo.Builder()
                .deviceType(deviceType)  //约定的设备类型
                .sn(sn)
                .romVersion(romVersion)
                .appType(appType)     //APP 内固定的对应不同app
                .statisticsClientId(statisticsClientId)   //CbbClientId/clientId
                .build();
        return  reviewCheckInfo;

    }

    private ReviewTitles getReviewTitles() {
        return ReviewTitleFactory.getReviewTitle(context);
    }

    /**
     * The statistics client id is the device's Android ID.
     */
    private String getClientId() {
        return SystemUtil.getAndroidId(context);
    }

    /**
     * Listeners are wired after super.attachView, so that getMvpView returns the new view when
     * initViewListener runs.
     */
    @Override
    public void attachView(MainView mvpView) {
        super.attachView(mvpView);
        initViewListener();
    }

}
