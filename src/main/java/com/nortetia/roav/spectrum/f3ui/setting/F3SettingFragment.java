/*
 * Drives a device settings screen: it loads the saved states of the parking notification, LED,
 * battery-save, auto-connect and alert switches, and their listeners persist each change or
 * forward it to the F3SettingPresenter created in onViewCreated. The presenter calls back through
 * the IF3SettingView methods here to show the firmware version, the update red dot, a blocking
 * progress dialog, toasts and LED state changes. Each time the page becomes visible after its
 * views exist, up to three campaign slots are refilled. With a network, the list is fetched, the
 * local campaign table is replaced and the slots are drawn on the UI thread; offline, stored
 * entries tagged "F1" are used. The click listeners read spHelper and presenter, which
 * onViewCreated assigns, so they depend on that method having run before any click.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.qc.app.bt.dao.CampaignInfo;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.SystemUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.review.ReviewCheckInfo;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.review.response.BaseCheckResponse;
import com.nortetia.roav.review.response.CampaignGetListData;
import com.nortetia.roav.review.response.CampaignGetListResponse;
import com.nortetia.roav.review.response.NetListener;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.views.AndroidSegmentedControlView;
import com.zenvaria.app.roav.fmplayer_f3.widget.CheckableImageView;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.home.ui.KeepAliveGuideWebActivity;
import com.nortetia.roav.spectrum.ota.CheckUpdatemanager;
import com.nortetia.roav.spectrum.ota.UpdateDataResponse;
import com.nortetia.roav.spectrum.ota.UpdateDeviceActivity;
import com.nortetia.roav.spectrum.ota.UpdateDeviceInfo;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;
import com.nortetia.roav.spectrum.util.ObjectStorageUtil;
import com.nortetia.roav.spectrum.util.VersionUtils;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.system.LauncherUtils;
import com.nortetia.roav.utils.ui.UIKit;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class F3SettingFragment extends HomeSubFragment implements IF3SettingView {

    /**
     * 如果是不允许的版本 需要提示用户升级 然后升级到允许的版本才能修改
     */
    private static final int ALLOW_CHANGE_REMIND_VERSION = 1008000;
    /**
     * 下面的值用来在灯光关闭的时候置灰离开提醒
     **/
    private static final int THIRTY_PERCENT_ALPHA = 77;
    /**
     * Image alpha runs from 0 to 255 for setImageAlpha, so 255 is fully opaque and 77 is about 30
     * percent (77 / 255 ≈ 0.30). The text pair uses View.setAlpha's 0.0 to 1.0 range, so 0.3f dims
     * the explanation text by the same amount as the icon.
     */
    private static final int NO_ALPHA = 255;
    private static final float THIRTY_PERCENT_ALPHA_TEXT = 0.3f;
    private static final float NO_ALPHA_TEXT = 1.0f;

    /**
     * Looked up by id in initViews; none of these views may be used before that method has run.
     */
    CheckableImageView parkingNotifySwitch;
    AndroidSegmentedControlView distanceUnitSelector;
    TextView settingsFirmwareVersionText;
    ImageView ivUpdateDeviceRedDot;
    CheckableImageView ledSwitch;
    CheckableImageView autoRecordSwitch;
    FrameLayout settingsAutoConnect;
    CheckableImageView alertButton;
    TextView settingsAutoConnectText;
    CheckableImageView autoConnectSwitch;
    TextView alertExplain;
    RelativeLayout otaUpdateContainer;
    FrameLayout alertFl;
    FrameLayout parkingFl;
    FrameLayout batteryFl;
    FrameLayout distanceFl;


    /**
     * Created in onViewCreated and released in onDestroyView; it receives every switch change that
     * must reach the device.
     */
    private F3SettingIPresenter presenter;
    /**
     * Holds the LED state read from the device preferences or pushed in by setLedOpen; the alert
     * controls are enabled and dimmed from it.
     */
    private boolean isLedOpen;
    /**
     * Mirrors the alert switch; it is reloaded from the device preferences in onViewCreated and
     * onVisible and flipped by the alert click or the close-reminder dialog.
     */
    private boolean isOpenAlertRing = true;
    /**
     * Assigned by showCheckProgress and dismissed by hideCheckProgress, so a hide call expects a
     * show call to have come first.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Preferences file "f4-app", holding the parking-notification, auto-connect and
     * remote-device-name keys used below.
     */
    private SPHelper spHelper;
    private CommonPreferenceUtil preferenceUtil;
    private FindCarConfigManager findCarConfigManager;
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Set once initListener runs, so setUserVisibleHint does not touch the campaign views before
     * they have been looked up.
     */
    private boolean isViewCreated;
    @Override
    protected int getLayout() {
        return R.layout.fragment_f3_settings;
    }

    /**
     * The visibility hint can arrive before the views exist, so the refresh runs only when the
     * page is visible and its views are ready. All three slots are hidden first so that a new list
     * with fewer entries does not leave an old slot showing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isViewCreated) {
            findViewById(R.id.rl_campaign_first).setVisibility(View.GONE);
            findViewById(R.id.rl_campaign_second).setVisibility(View.GONE);
            findViewById(R.id.rl_campaign_third).setVisibility(View.GONE);
            // Offline, the slots come from the local campaign table; online, they come from the
            // server, which also rewrites that table.
            if (!NetUtils.isNetworkAvailable(getContext())) {

                loadCampaignInfoNoNetwork();

            } else {

                loadCampaignInfoHaveNetwork();

            }
        }
    }

    /**
     * Binds each setting view by id and then wires the click listeners. initListener also marks
     * the view as created.
     */
    @Override
    protected void initViews() {
        parkingNotifySwitch = (CheckableImageView) findViewById(R.id.parking_notify_switch);
        distanceUnitSelector = (AndroidSegmentedControlView) findViewById(R.id.distance_unit_selector);
        settingsFirmwareVersionText = (TextView) findViewById(R.id.settings_firmware_version_text);
        ivUpdateDeviceRedDot = (ImageView) findViewById(R.id.iv_update_device_red_dot);
        ledSwitch = (CheckableImageView) findViewById(R.id.led_switch);
        autoRecordSwitch = (CheckableImageView) findViewById(R.id.auto_record);
        settingsAutoConnect = (FrameLayout) findViewById(R.id.settings_auto_connect);
        alertButton = (CheckableImageView) findViewById(R.id.alert_button);
        settingsAutoConnectText = (TextView) findViewById(R.id.settings_auto_connect_text);
        autoConnectSwitch = (CheckableImageView) findViewById(R.id.auto_connect_switch);
        alertExplain = (TextView) findViewById(R.id.alert_explain);
        otaUpdateContainer = (RelativeLayout) findViewById(R.id.ota_update_container);
        alertFl = (FrameLayout) findViewById(R.id.alert_fl);
        parkingFl = (FrameLayout) findViewById(R.id.parking_fl);
        batteryFl = (FrameLayout) findViewById(R.id.battery_fl);
        distanceFl = (FrameLayout) findViewById(R.id.distance_fl);

        initListener();
    }

    private void initListener() {
        isViewCreated = true;
        parkingNotifySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is toggled before it is read, so isChecked returns the new state;
                // commit writes it synchronously.
                parkingNotifySwitch.toggle();
                boolean checked = parkingNotifySwitch.isChecked();
                spHelper.putBoolean("showParkingNotification", checked).commit();
            }
        });
        ledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling first lets every later call use the new state. The alert switch is
                // usable only while the LED is on, and refreshUnConnectedView dims it to match.
                ledSwitch.toggle();
                presenter.switchLed(ledSwitch.isChecked());
                alertButton.setEnabled(ledSwitch.isChecked());
                refreshUnConnectedView(ledSwitch.isChecked());
            }
        });
        autoRecordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchecked switch means this click turns battery save on, which needs
                // confirmation; turning it off happens at once.
                if (!autoRecordSwitch.isChecked()) { //开启省电模式才弹出提示

                    new MaterialDialog.Builder(getActivity())
                            .title(getString(R.string.notice))
                            .content(getString(R.string.battert_save_notice))
                            .positiveText(getString(R.string.turn_on))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The toggle happens only when the positive button is pressed;
                                    // cancelling leaves the switch and the presenter untouched.
                                    switchBatterySave();
                                }
                            })
                            .negativeText(getString(R.string.cancel))
                            .show();
                    // The dialog does not block, so this return stops the immediate toggle below
                    // from running as well.
                    return;
                }

                switchBatterySave();

            }

        });
        otaUpdateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "file_permission" flag in this preferences file records whether the previous
                // click already ended in a permanent denial.
                final SPHelper helper = SPHelper.get(mActivity, "f4-app");
                Tracker.sendEvent("Settings", "Settings_Upgrade_Click");
                // requestEachCombined emits a single Permission result combining both requested
                // permissions, so this callback runs once per click.
                new RxPermissions(mActivity).requestEachCombined("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                // Once storage access is granted, the update check runs and the
                                // flag is cleared.
                                if (permission.granted) {
                                    presenter.checkUpdate();
                                    helper.putBoolean("file_permission", false).apply();
                                } else if (!permission.shouldShowRequestPermissionRationale) {
                                    // For a permanent denial, the settings dialog appears only on
                                    // the second such click in a row. For example, the first click
                                    // finds the flag false, so it shows nothing and sets it true;
                                    // the next click finds it true and calls showNeedSDCard.
                                    boolean hasFilePermission = helper.getBoolean("file_permission", false);
                                    if (hasFilePermission) {
                                        showNeedSDCard();
                                    }
                                    helper.putBoolean("file_permission", true).apply();

                                } else {
                                    // A denial that may still be asked again resets the flag, so
                                    // the permanent-denial count starts over.
                                    helper.putBoolean("file_permission", false).apply();
                                }
                            }
                        });
            }
        });
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A NullPointerException raised anywhere in this handler, for example from
                // toUpperCase on a null device name, is logged and the click has no effect.
                try {
                    String deviceName = spHelper.getString("remote_device_name");
                    String upperName = deviceName.toUpperCase();
                    // The name is upper-cased, so the prefix test ignores case. Only names
                    // starting with these two prefixes are held to the firmware version limit.
                    if (upperName.startsWith("ROAV SPECTRUM") || upperName.startsWith("SPECTRUMLITE")) {
                        if (notAllowedVersion()) { //用户不允许关闭离开告警弹出升级提示框
                            showUpdateDialog();
                            return;
                        }
                    }
                    // Turning the alert off goes through a confirmation dialog. Turning it back on
                    // takes effect at once, updating the flag, the switch and the presenter in
                    // that order.
                    if (isOpenAlertRing) { //弹出关闭提醒的确认框
                        showCloseRemindDialog();
                    } else {
                        isOpenAlertRing = true;
                        alertButton.setChecked(true);
                        presenter.changeAlertState(isOpenAlertRing);
                    }
                } catch (NullPointerException e) {
                    Log.d("MISS", e.getMessage());
                }
            }
        });
    }

    /**
     * The switch is toggled first, so the presenter gets the new battery-save state.
     */
    private void switchBatterySave() {
        autoRecordSwitch.toggle();
        presenter.changeBatterySave(autoRecordSwitch.isChecked());
    }

    private void showNeedSDCard() {
        // Shown after storage permission has been permanently denied; the dialog points the user
        // to the app's permission settings.
        UiUtils.showGoPermissionSettingDialog(mActivity, getString(R.string.sd_card_permission_need), getString(R.string.update_device_setting_alert_content));
    }

    /**
     * Reads every stored setting into its view, wires the distance and auto-connect listeners and
     * creates the presenter, which the click listeners set up earlier depend on.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All setup below runs on every view creation, including when the fragment is rebuilt
        // from saved state.
            preferenceUtil = CommonPreferenceUtil.getIntance(mActivity);
            spHelper = SPHelper.get(getContext(), "f4-app");
            findCarConfigManager = FindCarConfigManager.getInstance();

            // The listener maps the first entry of the distance_units array to feet and any other
            // value to meters.
            distanceUnitSelector.setSelectedItem(findCarConfigManager.getDistanceUnit());
            distanceUnitSelector.setOnSelectionChangedListener((identifier, value) -> {
                String[] stringArray = getResources().getStringArray(R.array.distance_units);
                findCarConfigManager.switchDistanceUnit(stringArray[0].equals(value) ? FindCarConfigManager.FEET_UNIT : FindCarConfigManager.METER_UNIT);
            });

            // Auto-connect defaults to on. If it is on but keep-alive has failed, the switch is
            // replaced by a text row that opens the keep-alive guide page.
            boolean isAutoConnect = spHelper.getBoolean("IsAutoConnect", true);
            if (isAutoConnect && KeepAliveManager.getInstance().isKeepAliveFailed()) {
                settingsAutoConnectText.setVisibility(View.VISIBLE);
                autoConnectSwitch.setVisibility(View.GONE);
                settingsAutoConnect.setOnClickListener(v ->
                        startActivity(new Intent(getActivity(), KeepAliveGuideWebActivity.class))
                );
            }
            autoConnectSwitch.setChecked(isAutoConnect);
            // The new state is persisted with apply. Turning auto-connect on starts keep-alive,
            // and it starts auto-connect polling only after an earlier manual disconnection.
            // Turning it off cancels both.
            autoConnectSwitch.setOnClickListener(v -> {
                autoConnectSwitch.toggle();
                boolean needAutoConnect = autoConnectSwitch.isChecked();
                autoConnectSwitch.setChecked(needAutoConnect);
                spHelper.putBoolean("IsAutoConnect", needAutoConnect).apply();
                if (needAutoConnect) {
                    KeepAliveManager.getInstance().startKeepAlive();
                    //只有以前手动断开过连接
                    if (BluetoothTransferUtils.getInstance(mActivity).hasManualDisconnection()) {
                        BLEConnManager.getInstance().startPollAutoConnect();
                    }
                    //如果当前已经连接,通知栏显示已连接的通知
                    if (BLEConnManager.getInstance().isConnected()) {
                        // Limited to Android O and later because getChannelNotification sets a
                        // notification channel id, which needs API 26.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Context context = ContextUtils.getInstance().getContext();
                            Intent intent = new Intent(context, HomeActivity.class);
                            intent.putExtra("pageIndex", 1);
                            intent.putExtra("isFromSuccessNotification", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request
                            // code 0, so the pageIndex and isFromSuccessNotification extras are
                            // always the current ones.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            assert notificationManager != null;
                            // Posting with the fixed id 101 replaces an existing notification with
                            // that id instead of adding a second one.
                            notificationManager.notify(101, getChannelNotification(pendingIntent).build());
                        }
                    }
                } else {
                    KeepAliveManager.getInstance().cancelKeepALive();
                    BLEConnManager.getInstance().cancelPollAutoConnect();
                }
            });

            // Battery save is read from a separate multi-process preferences file, not from
            // spHelper, and defaults to off.
            SPHelper multiSpHelper = SPHelper.get(getContext(), "f4-app-multi-process", Context.MODE_MULTI_PROCESS);
            boolean isBatterySave = multiSpHelper.getBoolean("batterySaver", false);
            autoRecordSwitch.setChecked(isBatterySave);
            boolean showParkingNotice = spHelper.getBoolean("showParkingNotification", true);
            parkingNotifySwitch.setChecked(showParkingNotice);
            // The LED and alert states come from the device-specific preferences and both default
            // to on.
            isLedOpen = DeviceSpUtil.getDeviceHelper(getContext()).getBoolean("isLEDOpen", true);
            ledSwitch.setChecked(isLedOpen);
            isOpenAlertRing = DeviceSpUtil.getDeviceHelper(getContext()).getBoolean("isOpenAlertRing", true);
            alertButton.setChecked(isOpenAlertRing);
            presenter = new F3SettingPresenter(this);
            // The alert controls follow the stored LED state: disabled and dimmed when the LED is
            // off.
            alertButton.setEnabled(isLedOpen);
            refreshUnConnectedView(isLedOpen);


    }

    /**
     * Builds an ongoing "device is connected" notification on the "roavcharger" channel. It stays
     * up when tapped because auto-cancel is off, and the tap opens the given PendingIntent.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private Notification.Builder getChannelNotification(PendingIntent pendingIntent) {
        Context context = ContextUtils.getInstance().getContext();
        Notification.Builder builder = new Notification
                .Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.device_is_connected))
                .setContentIntent(pendingIntent)
                .setChannelId("roavcharger")
                .setOngoing(true)
                .setAutoCancel(false);
        // Lollipop and later get the dedicated small icon and the turquoise accent; older versions
        // use the launcher icon.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(com.qc.app.common.R.color.turquoise));
        } else {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }
        return builder;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The alert state is re-read every time the page is shown, so a value saved elsewhere
        // appears on the switch; the card visibility is then refreshed.
        isOpenAlertRing = DeviceSpUtil.getDeviceHelper(getContext()).getBoolean("isOpenAlertRing", true);
        alertButton.setChecked(isOpenAlertRing);
        initF1lViewData();
    }

    //卡片设置
    private void initF1lViewData(){
        // Upper-casing makes the prefix test ignore case. Devices named SPECTRUMLITE... hide the
        // alert, parking, battery and distance cards, and every other name shows all four.
        if (preferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
            alertFl.setVisibility(View.GONE);
            parkingFl.setVisibility(View.GONE);
            batteryFl.setVisibility(View.GONE);
            distanceFl.setVisibility(View.GONE);
        } else {
            alertFl.setVisibility(View.VISIBLE);
            parkingFl.setVisibility(View.VISIBLE);
            batteryFl.setVisibility(View.VISIBLE);
            distanceFl.setVisibility(View.VISIBLE);
        }

    }

    private void loadCampaignInfoHaveNetwork(){
        Log.e("有网F1","开始");
        //从网络获取数据
        SPHelper spHelper = DeviceSpUtil.getDeviceHelper(getActivity());
        // The request identifies this app, the current firmware, the Android ID as client id, the
        // hardware model from the device preferences and the serial number.
        String appType = "RoavCharger";
        String romVersion = CheckUpdatemanager.getInstance().getCurrentFirmVersion();
        String statisticsClientId = SystemUtil.getAndroidId(getContext());
        String deviceType = spHelper.getString("deviceHardWare"); //获取硬件的型号
        String sn = VersionUtils.getValidSN();
        Log.d("MISS", " checkReview --------- " + appType + " --- " + romVersion + " --- " + statisticsClientId + " --- " + deviceType + " --- " + sn);
        final ReviewCheckInfo reviewCheckInfo = new ReviewCheckInfo.Builder()
                .deviceType(deviceType)
                .sn(sn)
                .romVersion(romVersion)
                .appType(appType)
                .statisticsClientId(statisticsClientId)
                .build();
        // On a successful response with a non-empty list, the table is replaced and the slots are
        // drawn. An empty list or a failure changes nothing, so the slots hidden in
        // setUserVisibleHint stay hidden.
        ReviewManager.getInstance().getCampaignListResult(AppConfig.DOMAIN_ROAV, reviewCheckInfo, new NetListener() {
            @Override
            public void onResponse(BaseCheckResponse response) {
                // The cast happens before the null check; a null response casts to null and is
                // then skipped.
                CampaignGetListResponse campaignGetListResponse = (CampaignGetListResponse) response;
                if (campaignGetListResponse != null && campaignGetListResponse.isSuccess()) {
                    if (campaignGetListResponse.getList() != null && !campaignGetListResponse.getList().isEmpty()) {
                        //更新数据库
                        updateCampaignTerm(campaignGetListResponse.getList());
                    }
                }
            }

            @Override
            public void onFailed() {
                Log.e("F1_SettingFragment","CampaignGetListResponse failed");
            }
        });
    }

    private void loadCampaignInfoNoNetwork(){
        Log.e("没有网F1","开始");
        // Only stored entries whose device type is "F1" are shown, in stored order. Entries past
        // the third are ignored, and an empty or null table leaves every slot hidden.
        List<CampaignInfo> campaignInfoList = CommonDataUtils.getInstance(getContext()).queryAllCampaignDate();
        if (campaignInfoList != null && campaignInfoList.size() >= 1) {
            campaignInfoList = getF1CampaignInfoList(campaignInfoList);
            if (campaignInfoList.size() > 0) {
                LinearLayout firstLayout = (LinearLayout) findViewById(R.id.rl_campaign_first);
                firstLayout .setVisibility(View.VISIBLE);
                TextView firstCampaign = (TextView) findViewById(R.id.tv_campaign_first);
                firstCampaign.setText(campaignInfoList.get(0).getTitle());
                ImageView firstMonitor = (ImageView) findViewById(R.id.iv_campaign_first_monitor);
                setCampaignMonitor(firstMonitor,campaignInfoList.get(0).getIs_read());
                // campaignInfoList is reassigned above, so the anonymous listener needs this final
                // copy to capture it; the later slots do the same.
                final List<CampaignInfo> finalCampaignInfoList = campaignInfoList;
                firstLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The unread marker is hidden only in the view when the slot is clicked.
                        firstMonitor.setVisibility(View.GONE);
                        // The stored entry is converted because gotoAmazon takes a
                        // CampaignGetListData.
                        gotoAmazon(changeCampaignExample(finalCampaignInfoList.get(0)));

                    }
                });

                if (campaignInfoList.size() >= 2){
                    LinearLayout secondLayout = (LinearLayout) findViewById(R.id.rl_campaign_second);
                    secondLayout .setVisibility(View.VISIBLE);
                    TextView secondCampaign = (TextView) findViewById(R.id.tv_campaign_second);
                    secondCampaign.setText(campaignInfoList.get(1).getTitle());
                    ImageView secondMonitor = (ImageView) findViewById(R.id.iv_campaign_second_monitor);
                    setCampaignMonitor(secondMonitor,campaignInfoList.get(1).getIs_read());
                    final List<CampaignInfo> finalCampaignInfoList1 = campaignInfoList;
                    secondLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            secondMonitor.setVisibility(View.GONE);
                            gotoAmazon(changeCampaignExample(finalCampaignInfoList1.get(1)));

                        }
                    });
                }

                if (campaignInfoList.size() >= 3){
                    LinearLayout thirdLayout = (LinearLayout) findViewById(R.id.rl_campaign_third);
                    thirdLayout .setVisibility(View.VISIBLE);
                    TextView thirdCampaign = (TextView) findViewById(R.id.tv_campaign_third);
                    thirdCampaign.setText(campaignInfoList.get(2).getTitle());
                    ImageView thirdMonitor = (ImageView) findViewById(R.id.iv_campaign_third_monitor);
                    setCampaignMonitor(thirdMonitor,campaignInfoList.get(2).getIs_read());
                    final List<CampaignInfo> finalCampaignInfoList2 = campaignInfoList;
                    thirdLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            thirdMonitor.setVisibility(View.GONE);
                            gotoAmazon(changeCampaignExample(finalCampaignInfoList2.get(2)));

                        }
                    });
                }
            }
        }
    }

    /**
     * 相同参数把CampaignInfo类转成CampaignGetListData类
     */
    private CampaignGetListData changeCampaignExample(CampaignInfo campaignInfo) {
        // Copies the seven shared fields one by one; the stored device type has no counterpart
        // here and is left behind.
        CampaignGetListData campaignGetListData = new CampaignGetListData();
        campaignGetListData.is_read = campaignInfo.getIs_read();
        campaignGetListData.url = campaignInfo.getUrl();
        campaignGetListData.title = campaignInfo.getTitle();
        campaignGetListData.campaign_name = campaignInfo.getCampaign_name();
        campaignGetListData.description = campaignInfo.getDescription();
        campaignGetListData.pic_url = campaignInfo.getPic_url();
        campaignGetListData.url_ex = campaignInfo.getUrl_ex();

        return campaignGetListData;
    }


    /**
     * 得到F1的campaignInfo列表
     */
    private List<CampaignInfo> getF1CampaignInfoList(List<CampaignInfo> campaignInfoList){
        // Keeps the entries whose device type is exactly "F1" (case-sensitive), in their original
        // order, in a new list; the input list is not changed.
        List<CampaignInfo> campaignList = new ArrayList<CampaignInfo>();
        for (CampaignInfo campaignInfo : campaignInfoList){
            if("F1".equals(campaignInfo.getDevice_type())){
                campaignList.add(campaignInfo);
            }
        }
        return campaignList;
    }

    //为广告插槽部分赋值
    private void updateCampaignTerm(final List<CampaignGetListData> campaignList){
        // A null or empty list returns before the delete, so the stored campaigns are kept when
        // the server sends nothing.
        if (campaignList == null || campaignList.size() == 0){
            return;
        }
        // The whole table is replaced. Each entry passes through the converter that tags it "F1",
        // so an offline load will show all of these entries.
        CommonDataUtils.getInstance(getContext()).deleteAllCampaignDate();
        for (int size = 0;size<campaignList.size();size++){
            CommonDataUtils.getInstance(getContext()).insertCampaignData(changeCampaignExample(campaignList.get(size)));
        }

        try {
            // getActivity is null once the fragment is detached; the table is still updated, but
            // nothing is drawn.
            if (this != null && getActivity() != null) {
                // The view work is posted to the main thread, whatever thread delivers the network
                // callback.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        // The first three entries fill the three slots in order, and any further
                        // entries are only stored. A NullPointerException while filling the slots
                        // is logged, and the slots not yet filled stay as they were.
                        if (campaignList.size() >= 1) {
                            LinearLayout firstLayout = (LinearLayout) findViewById(R.id.rl_campaign_first);
                            firstLayout .setVisibility(View.VISIBLE);
                            TextView firstCampaign = (TextView) findViewById(R.id.tv_campaign_first);
                            firstCampaign.setText(campaignList.get(0).title);
                            ImageView firstMonitor = (ImageView) findViewById(R.id.iv_campaign_first_monitor);
                            setCampaignMonitor(firstMonitor,campaignList.get(0).is_read);
                            firstLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    firstMonitor.setVisibility(View.GONE);
                                    gotoAmazon(campaignList.get(0));

                                }
                            });
                        }
                        if (campaignList.size() >= 2){
                            LinearLayout secondLayout = (LinearLayout) findViewById(R.id.rl_campaign_second);
                            secondLayout .setVisibility(View.VISIBLE);
                            TextView secondCampaign = (TextView) findViewById(R.id.tv_campaign_second);
                            secondCampaign.setText(campaignList.get(1).title);
                            ImageView secondMonitor = (ImageView) findViewById(R.id.iv_campaign_second_monitor);
                            setCampaignMonitor(secondMonitor,campaignList.get(1).is_read);
                            secondLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    secondMonitor.setVisibility(View.GONE);
                                    gotoAmazon(campaignList.get(1));

                                }
                            });
                        }
                        if (campaignList.size() >= 3) {
                            LinearLayout thirdLayout = (LinearLayout) findViewById(R.id.rl_campaign_third);
                            thirdLayout .setVisibility(View.VISIBLE);
                            TextView thirdCampaign = (TextView) findViewById(R.id.tv_campaign_third);
                            thirdCampaign.setText(campaignList.get(2).title);
                            ImageView thirdMonitor = (ImageView) findViewById(R.id.iv_campaign_third_monitor);
                            setCampaignMonitor(thirdMonitor,campaignList.get(2).is_read);
                            thirdLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    thirdMonitor.setVisibility(View.GONE);
                                    gotoAmazon(campaignList.get(2));

                                }
                            });
                        }

                        } catch (NullPointerException e) {
                            Log.d("MISS", e.getMessage());
                        }
                    }
                });



            }
        } catch (NullPointerException e) {
            Log.d("MISS", e.getMessage());
        }

    }
    //广告插槽跳转
    public void gotoAmazon(CampaignGetListData campaignGetListData) {
        // First tries an ACTION_VIEW intent on url_ex. If that throws, for example because no app
        // handles the link, it opens url in a browser. Each successful path reports the campaign
        // with its own method label, and if both fail only a log line is written.
        String jumpMetod = "";
        String currentCampaignName = campaignGetListData.campaign_name;
        long currentClickTime = System.currentTimeMillis();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(campaignGetListData.url_ex)));
            jumpMetod = "AmazonApp";//用亚马逊客户端打开
            ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);

        } catch (Exception e) {
            try {
                //启动浏览器
                LauncherUtils.launchBrowser(getContext(), campaignGetListData.url);
                jumpMetod = "ExternalWebview";//用外部浏览器打开
                ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);
            } catch (Exception e2) {
                AppLogs.d("MISS","start amazon play failed!");
            }

        }
    }
    //将CampaignGetListData类转成CampaignInfo
    private CampaignInfo changeCampaignExample(CampaignGetListData campaignGetListData) {
        // Builds the stored form with null as the first constructor argument and always tags the
        // device type "F1", which getF1CampaignInfoList later filters on.
        CampaignInfo campaignInfo = new CampaignInfo(null,campaignGetListData.campaign_name,campaignGetListData.title,
                campaignGetListData.description,campaignGetListData.is_read,campaignGetListData.pic_url,campaignGetListData.url,campaignGetListData.url_ex,"F1");
        return campaignInfo;
    }

    /**
     * 设置CampaignMonitor
     * @param imageView
     * @param isRead 是否已读
     */
    private void setCampaignMonitor(ImageView imageView,String isRead){
        // Only the exact string "false" shows the unread marker; null, "true" or any other value
        // hides it.
        if ("false".equals(isRead)){
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
    //是否允许关闭离开提醒功能
    private boolean notAllowedVersion() {
        // Strict comparison with ALLOW_CHANGE_REMIND_VERSION: 1007999 is below 1008000 and blocks
        // the change, while 1008000 itself is allowed.
        return CheckUpdatemanager.getInstance().getCurrentVersion() < ALLOW_CHANGE_REMIND_VERSION;
    }

    //提示升级
    private void showUpdateDialog() {
        // "Later" only closes the dialog; "Update now" closes it and tries to open the update
        // screen.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.update_fime_to_change)
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gotoUpdateActivity();
                    }
                }).show();


    }

    //跳到升级界面
    private void gotoUpdateActivity() {

            // Reads the last update-check response cached under "checkUpdateKey" plus the remote
            // device. The TypeToken gives Gson the concrete type to restore. If no response is
            // cached or it has no full package, nothing opens and the user gets no message.
            UpdateDataResponse lastResponse = (UpdateDataResponse) ObjectStorageUtil.readObject("checkUpdateKey" + DeviceSpUtil.getRemoteDevice(ContextUtils.getInstance().getContext()), new TypeToken<UpdateDataResponse>() {
            }.getType());
            if (lastResponse != null){
                if (lastResponse.full_package!= null) {
                    startUpdateActivity(lastResponse);
                }
            }

    }

    /**
     * Launches the update screen with the current firmware version and the cached package's
     * version, MD5, name, path and size.
     */
    private void startUpdateActivity(UpdateDataResponse mUpdateDataResponse){

            int currentVersion = CheckUpdatemanager.getInstance().getCurrentVersion();
        UpdateDeviceActivity.startThisActivity(getActivity(), false, true, currentVersion, mUpdateDataResponse.app_version, mUpdateDataResponse.full_package.file_md5,
                mUpdateDataResponse.full_package.file_name, mUpdateDataResponse.full_package.file_path, mUpdateDataResponse.full_package.file_size);

}

    /**
     * Only "Yes" turns the alert off, by updating the flag, then the switch, then the presenter;
     * "Cancel" leaves everything unchanged.
     */
    private void showCloseRemindDialog() { //提示是否关闭提醒
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.un_connected_reminder)
                .setMessage(R.string.un_connected_reminder_explain)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isOpenAlertRing = false;
                        alertButton.setChecked(false);
                        presenter.changeAlertState(isOpenAlertRing);
                    }
                }).show();
    }

    @Override
    public void onFrameVersionRead(String versionStr) {
        // The presenter's version string is shown as received.
        settingsFirmwareVersionText.setText(versionStr);
    }

    @Override
    public void onDestroyView() {
        // The presenter is released only if onViewCreated created it; the ButterKnife binding from
        // onCreateView is then released.
        super.onDestroyView();
        if (presenter != null)
            presenter.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void showCheckProgress() {
        // Showing a dialog on an activity that is finishing or destroyed fails, so the call does
        // nothing then. The dialog cannot be cancelled, so it stays until hideCheckProgress runs.
        if (mActivity.isDestroyed() || mActivity.isFinishing()) return;
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("Checking...");
        mProgressDialog.show();
    }

    @Override
    public void hideCheckProgress() {
        // Uses the same activity guard as showCheckProgress, and dismisses the dialog that method
        // created.
        if (mActivity.isDestroyed() || mActivity.isFinishing()) return;
        mProgressDialog.dismiss();
    }

    @Override
    public void showMessage(final String string) {
        // The toast is wrapped in runOnUiThread, so the presenter may call this from a background
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIKit.showToastLong(getActivity(), string);
            }
        });
    }

    @Override
    public void startUpdateActivity(UpdateDeviceInfo deviceInfo) {
        UpdateDeviceActivity.startThisActivity(getActivity(), deviceInfo);
    }

    @Override
    public void changeUpDateNotify(boolean needUpdate) {
        // The red dot beside the update row is shown only while an update is needed.
        ivUpdateDeviceRedDot.setVisibility(needUpdate ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLedOpen(boolean ledOpen) {
        isLedOpen = ledOpen;
        ledSwitch.setChecked(ledOpen);
        alertButton.setEnabled(ledOpen);
        refreshUnConnectedView(ledOpen);
    }

    /**
     * Changes only transparency; whether the alert button is enabled is set separately by its
     * callers.
     */
    private void refreshUnConnectedView(boolean ledOpen) {
        if (ledOpen) {
            alertButton.setImageAlpha(NO_ALPHA);
            alertExplain.setAlpha(NO_ALPHA_TEXT);
        } else {
            alertButton.setImageAlpha(THIRTY_PERCENT_ALPHA);
            alertExplain.setAlpha(THIRTY_PERCENT_ALPHA_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout, and ButterKnife binds to that view; the Unbinder is
        // kept for onDestroyView.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }
}
