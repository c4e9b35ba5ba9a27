/*
 * Drives a settings screen for a Bluetooth-connected device. It binds the screen's views and hands
 * them to a SettingPresenter through the SettingView getters. It also changes badges and rows as
 * EventCenter events arrive. initViewsAndEvents finds the views and then calls initViewData, which
 * creates and attaches the presenter, reads preferences and sets up the version row; the
 * visibility and event callbacks rely on those fields being set. Each time the page becomes
 * visible, up to three campaign rows are refilled, from the server when a network is available
 * (which also rewrites the stored campaign table) or from the stored table otherwise. Tapping the
 * version row starts a user-requested firmware update check, and the other rows each open one
 * screen.
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.CarBatteryMonitorActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.CarFinderActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.FmTransmitterActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.HelpActivity;
import com.zenvaria.app.roav.fmplayer_f2.presenter.MainPresenter;
import com.zenvaria.app.roav.fmplayer_f2.presenter.SettingPresenter;
import com.zenvaria.app.roav.fmplayer_f2.update.CheckOtaUpdate;
import com.zenvaria.app.roav.fmplayer_f3.view.SettingView;
import com.zenvaria.app.roav.fmplayer_f2.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f3.widget.switchbutton.SwitchButton;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.AnswerMode;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.bean.FirmwareNeedUpdate;
import com.qc.app.bt.bean.MusicMode;
import com.qc.app.bt.bean.OpenNewSetting;
import com.qc.app.bt.bean.PlayMode;
import com.qc.app.bt.bean.UsbState;
import com.qc.app.bt.bean.VoiceCueMode;
import com.qc.app.bt.bean.VoltageState;
import com.qc.app.bt.dao.CampaignInfo;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.review.response.BaseCheckResponse;
import com.nortetia.roav.review.response.CampaignGetListData;
import com.nortetia.roav.review.response.CampaignGetListResponse;
import com.nortetia.roav.review.response.NetListener;
import com.nortetia.roav.utils.system.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the SettingView for SettingPresenter: the getters near the end hand the presenter the
 * switches, rows, radio buttons and text views it drives, while this class handles badges,
 * campaign rows and navigation itself.
 */
public class SettingFragment extends BaseLazyFragment implements SettingView, View.OnClickListener {

    private SwitchButton playMusicModelSb, batterySaverSb;
    private RelativeLayout musicModeRl;
    private View musicModeV;
    private RadioButton radioBt, radioUsb;
    private TextView voiceCueTv, answerModeTv;
    private ImageView settingMessageIv;
    private RelativeLayout newSettingRl1, newSettingRl2, newSettingRl3;
    private RelativeLayout hardwareVersionRl;
    private RelativeLayout commonIssuesRl, carFinderRl, carBatteryMonitorRl, fmTransmitterRl;
    private TextView hardwareVersionTv;
    private ImageView batteryMonitorIv, voiceMonitorIv;
    /**
     * Set to true in initViewData; setUserVisibleHint checks it so campaign loading never touches
     * views before the layout is bound, since the visibility hint can arrive before
     * initViewsAndEvents runs.
     */
    private boolean isViewCreated;
    private SettingPresenter presenter;
    /**
     * Kept after a tap on the version row so onDestroyView can dismiss any dialog it still has
     * open; null until the first such tap.
     */
    private CheckOtaUpdate checkOtaUpdate;
    private PreferenceUtil preferenceUtil;
    private BluetoothTransferUtils transferUtils;
    /**
     * Built by initAlertDialog on the first onDisconnect call and reused for every later one.
     */
    private AlertDialog alertDialog;
    /**
     * Time in milliseconds of the last accepted tap on the version row; starting at 0 lets the
     * first tap always pass the 1500 ms guard in onClick.
     */
    private long clickTime = 0;
    /**
     * firmwareVersion is cached by initHardwareVersion and deviceId by onClick; both go to the
     * update check builder and keep their last values while the device manager is null.
     */
    private String firmwareVersion, deviceId;
    /**
     * Fetched from transferUtils by initHardwareVersion; onClick reads the device ID from it only
     * when it is non-null.
     */
    private BluetoothDeviceManager bluetoothDeviceManager;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_frag_setting;
    }

    @Override
    protected void initViewsAndEvents() {
        playMusicModelSb = (SwitchButton) findViewById(R.id.sb_play_music_mode);
        batterySaverSb = (SwitchButton) findViewById(R.id.sb_battery_saver);
        musicModeRl = (RelativeLayout) findViewById(R.id.rl_music_mode);
        musicModeV = findViewById(R.id.view_music_mode);
        radioBt = (RadioButton) findViewById(R.id.rb_bt);
        radioUsb = (RadioButton) findViewById(R.id.rb_usb);
        voiceCueTv = (TextView) findViewById(R.id.tv_voice_cue);
        answerModeTv = (TextView) findViewById(R.id.tv_answer_mode);
        settingMessageIv = (ImageView) findViewById(R.id.iv_setting_message);
        newSettingRl1 = (RelativeLayout) findViewById(R.id.new_setting_rl1);
        newSettingRl2 = (RelativeLayout) findViewById(R.id.new_setting_rl2);
        newSettingRl3 = (RelativeLayout) findViewById(R.id.new_setting_rl3);
        hardwareVersionRl = (RelativeLayout) findViewById(R.id.rl_hardware_version);
        hardwareVersionTv = (TextView) findViewById(R.id.hardware_version_tv);
        commonIssuesRl = (RelativeLayout) findViewById(R.id.rl_common_issues);
        carFinderRl = (RelativeLayout) findViewById(R.id.car_finder_rl);
        carBatteryMonitorRl = (RelativeLayout) findViewById(R.id.car_battery_monitor_rl);
        fmTransmitterRl = (RelativeLayout) findViewById(R.id.fm_transmitter_rl);
        batteryMonitorIv = (ImageView) findViewById(R.id.iv_battery_monitor);
        voiceMonitorIv = (ImageView) findViewById(R.id.iv_voice_cue_monitor);

        carBatteryMonitorRl.setOnClickListener(this);
        hardwareVersionRl.setOnClickListener(this);
        fmTransmitterRl.setOnClickListener(this);
        commonIssuesRl.setOnClickListener(this);
        carFinderRl.setOnClickListener(this);

        // Runs after the views are found because it creates the presenter and reads preferences
        // that set those views' visibility.
        initViewData();
    }

    /**
     * Hides all three campaign rows before reloading, so a row left from an earlier, longer list
     * does not stay visible when fewer campaigns come back; each loader then shows only the rows
     * it fills. Nothing happens until the view has been created.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isViewCreated) {
            findViewById(R.id.rl_campaign_first).setVisibility(View.GONE);
            findViewById(R.id.rl_campaign_second).setVisibility(View.GONE);
            findViewById(R.id.rl_campaign_third).setVisibility(View.GONE);
            // Without a network the stored campaign table is used; with one, the server list is
            // requested and, on success, also replaces that table.
            if (!NetUtils.isNetworkAvailable(getContext())) {
                loadCampaignInfoNoNetwork();
            } else {
                loadCampaignInfoHaveNetwork();
            }
        }
    }

    /**
     * The version row is hidden while no device is connected. When a device is connected, the
     * row is shown and its text is refreshed.
     */
    private void initHardwareVersionRl() {
        if (transferUtils.isConnected()) {
            hardwareVersionRl.setVisibility(View.VISIBLE);
            initHardwareVersion();
        } else {
            hardwareVersionRl.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message dot only when a firmware update is flagged in preferences and a device is
     * connected; any other combination, such as a flagged update while disconnected, hides it.
     */
    private void initFirmwareUpdateIv() {
        if (preferenceUtil.hasFirmwareNeedUpdate()) {
            //判断当前是否连接设备，有更新请求，已连接
            if (transferUtils.isConnected()) {
                settingMessageIv.setVisibility(View.VISIBLE);
                return;
            }
        }
        settingMessageIv.setVisibility(View.GONE);
    }

    private void initViewData() {
        isViewCreated = true;
        // The presenter is attached here and attached again in onUserVisible if onDestroyView
        // detached it in between.
        presenter = new SettingPresenter(mContext);
        presenter.attachView(this);
        preferenceUtil = PreferenceUtil.getIntance();
        // Reads the stored flag; false hides the three extra setting rows, which include the voice
        // cue and answer mode rows the presenter is given.
        openNewSetting(preferenceUtil.isOpenNewSetting());
        // Must be assigned before initHardwareVersionRl and initHardwareVersion below, since both
        // call it.
        transferUtils = BluetoothTransferUtils.getInstance(getContext());

        CommonPreferenceUtil commonPreferenceUtil = CommonPreferenceUtil.getIntance(getContext());
        // Opening settings clears the first-launch flag; nothing here sets it back to true.
        if (commonPreferenceUtil.isFirstInApp()) {
            commonPreferenceUtil.setFirstInApp(false);
        }

        // The voice cue badge is hidden when the stored F2 voice monitor flag is true and shown
        // when it is false.
        if(commonPreferenceUtil.getF2VoiceMonitor()){
            voiceMonitorIv.setVisibility(View.GONE);
        } else {
            voiceMonitorIv.setVisibility(View.VISIBLE);
        }

        initHardwareVersionRl();
        // Loads the firmware version even when the row is hidden, so firmwareVersion is also
        // available to a later update check.
        initHardwareVersion();
    }

    /**
     * Requests the campaign list with the current info from a new MainPresenter. Only a successful
     * response with a non-empty list reaches updateCampaignTerm; a failure only logs, and an empty
     * list changes nothing, leaving the rows hidden by setUserVisibleHint.
     */
    private void loadCampaignInfoHaveNetwork() {
        Log.e("有网", "开始");
        ReviewManager.getInstance().getCampaignListResult(AppConfig.DOMAIN_ROAV, new MainPresenter(getActivity()).getCurrentInfo(), new NetListener() {
            @Override
            public void onResponse(BaseCheckResponse baseCheckResponse) {
                // The cast expects the listener to be handed a CampaignGetListResponse; a null
                // response passes the cast and is stopped by the null check below.
                CampaignGetListResponse response = (CampaignGetListResponse) baseCheckResponse;
                if (response != null && response.isSuccess() && response.getList() != null && !response.getList().isEmpty()) {
                    updateCampaignTerm(response.getList());
                }
            }

            @Override
            public void onFailed() {
                Log.e("F2_SettingFragment", "CampaignGetListResponse failed");
            }
        });
    }

    /**
     * Fills the rows from the stored campaign table, keeping only entries with device type F2 and
     * showing at most the first three in stored order. For example, five F2 entries fill all three
     * rows and the last two are ignored, while no F2 entries leave every row hidden.
     */
    private void loadCampaignInfoNoNetwork() {
        Log.e("没有网", "开始");
        List<CampaignInfo> campaignInfoList;
        campaignInfoList = CommonDataUtils.getInstance(getContext()).queryAllCampaignDate();
        //获取所有的 campaign
        if (campaignInfoList != null && campaignInfoList.size() >= 1) {
            //判断 从 list 中获取到 f2 类型的 campaign
            campaignInfoList = getF2CampaignInfoList(campaignInfoList);
            if (campaignInfoList.size() > 0) {
                //获取页面上最多三个布局
                RelativeLayout firstLayout = (RelativeLayout) findViewById(R.id.rl_campaign_first);
                firstLayout.setVisibility(View.VISIBLE);
                TextView firstCampaign = (TextView) findViewById(R.id.tv_campaign_first);
                firstCampaign.setText(campaignInfoList.get(0).getTitle());
                final ImageView firstMonitor = (ImageView) findViewById(R.id.iv_campaign_first_monitor);
                setCampaignMonitor(firstMonitor, campaignInfoList.get(0).getIs_read());
                // The list is copied into a final local so the click listener can capture it; each
                // listener opens the campaign at its own fixed index.
                final List<CampaignInfo> finalCampaignInfoList = campaignInfoList;
                firstLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        firstMonitor.setVisibility(View.GONE);
                        // Converts the stored entry back to the network data type so offline and
                        // online rows share one link-opening method.
                        gotoAmazon(changeCampaignExample(finalCampaignInfoList.get(0)));
                    }
                });
                if (campaignInfoList.size() >= 2) {
                    RelativeLayout secondLayout = (RelativeLayout) findViewById(R.id.rl_campaign_second);
                    secondLayout.setVisibility(View.VISIBLE);
                    TextView secondCampaign = (TextView) findViewById(R.id.tv_campaign_second);
                    secondCampaign.setText(campaignInfoList.get(1).getTitle());
                    final ImageView secondMonitor = (ImageView) findViewById(R.id.iv_campaign_second_monitor);
                    setCampaignMonitor(secondMonitor, campaignInfoList.get(1).getIs_read());
                    final List<CampaignInfo> finalCampaignInfoList1 = campaignInfoList;
                    secondLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            secondMonitor.setVisibility(View.GONE);
                            gotoAmazon(changeCampaignExample(finalCampaignInfoList1.get(1)));
                        }
                    });
                }
                if (campaignInfoList.size() >= 3) {
                    RelativeLayout thirdLayout = (RelativeLayout) findViewById(R.id.rl_campaign_third);
                    thirdLayout.setVisibility(View.VISIBLE);
                    TextView thirdCampaign = (TextView) findViewById(R.id.tv_campaign_third);
                    thirdCampaign.setText(campaignInfoList.get(2).getTitle());

                    final ImageView thirdMonitor = (ImageView) findViewById(R.id.iv_campaign_third_monitor);
                    setCampaignMonitor(thirdMonitor, campaignInfoList.get(2).getIs_read());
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
     * Returns a new list of the entries whose device type is exactly F2, in input order; a null
     * device type is skipped rather than throwing, because equals is called on the literal.
     */
    private List<CampaignInfo> getF2CampaignInfoList(List<CampaignInfo> campaignInfoList) {
        List<CampaignInfo> campaignList = new ArrayList<>();
        for (CampaignInfo campaignInfo : campaignInfoList) {
            if ("F2".equals(campaignInfo.getDevice_type())) {
                campaignList.add(campaignInfo);
            }
        }
        return campaignList;
    }

    /**
     * Copies the seven fields the link opener uses from a stored entry; the stored device type is
     * not carried over.
     */
    private CampaignGetListData changeCampaignExample(CampaignInfo campaignInfo) {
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
     * Builds a stored entry with a null first argument and the device type fixed to F2. This lets
     * getF2CampaignInfoList keep network-fetched entries when they are read back offline.
     */
    private CampaignInfo changeCampaignExample(CampaignGetListData campaignGetListData) {
        CampaignInfo campaignInfo = new CampaignInfo(null, campaignGetListData.campaign_name, campaignGetListData.title,
                campaignGetListData.description, campaignGetListData.is_read, campaignGetListData.pic_url,
                campaignGetListData.url, campaignGetListData.url_ex, "F2");
        return campaignInfo;
    }
    /**
     * Only the exact string false shows the unread dot; null, true or any other value hides it.
     */
    private void setCampaignMonitor(ImageView imageView, String isRead) {
        if ("false".equals(isRead)) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the stored campaign table with the full network list before touching the UI, so the
     * next offline load shows this same list. The row binding is posted with runOnUiThread so it
     * runs on the UI thread whichever thread delivers the response, and it is skipped when the
     * fragment has no activity.
     */
    private void updateCampaignTerm(final List<CampaignGetListData> campaignList) {
        if (campaignList == null || campaignList.size() == 0) {
            return;
        }
        // Deleting first means the table holds exactly this list afterwards instead of a mix of
        // old and new entries.
        CommonDataUtils.getInstance(getContext()).deleteAllCampaignDate();
        for (int i = 0; i < campaignList.size(); i++) {
            CommonDataUtils.getInstance(getContext()).insertCampaignData(changeCampaignExample(campaignList.get(i)));
        }
        // A NullPointerException thrown while posting or while binding rows is logged instead of
        // propagating, and rows not yet bound are left as they were.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same three-row layout as the offline path, but the listeners pass
                            // the network items directly.
                            if (campaignList.size() >= 1) {
                                RelativeLayout firstLayout = (RelativeLayout) findViewById(R.id.rl_campaign_first);
                                firstLayout.setVisibility(View.VISIBLE);
                                TextView firstCampaign = (TextView) findViewById(R.id.tv_campaign_first);
                                firstCampaign.setText(campaignList.get(0).title);
                                final ImageView firstMonitor = (ImageView) findViewById(R.id.iv_campaign_first_monitor);
                                setCampaignMonitor(firstMonitor, campaignList.get(0).is_read);
                                firstLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        firstMonitor.setVisibility(View.GONE);
                                        gotoAmazon(campaignList.get(0));
                                    }
                                });
                            }
                            if (campaignList.size() >= 2) {
                                RelativeLayout secondLayout = (RelativeLayout) findViewById(R.id.rl_campaign_second);
                                secondLayout.setVisibility(View.VISIBLE);
                                TextView secondCampaign = (TextView) findViewById(R.id.tv_campaign_second);
                                secondCampaign.setText(campaignList.get(1).title);
                                final ImageView secondMonitor = (ImageView) findViewById(R.id.iv_campaign_second_monitor);
                                setCampaignMonitor(secondMonitor, campaignList.get(1).is_read);
                                secondLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        secondMonitor.setVisibility(View.GONE);
                                        gotoAmazon(campaignList.get(1));
                                    }
                                });
                            }
                            if (campaignList.size() >= 3) {
                                RelativeLayout thirdLayout = (RelativeLayout) findViewById(R.id.rl_campaign_third);
                                thirdLayout.setVisibility(View.VISIBLE);
                                TextView thirdCampaign = (TextView) findViewById(R.id.tv_campaign_third);
                                thirdCampaign.setText(campaignList.get(2).title);

                                final ImageView thirdMonitor = (ImageView) findViewById(R.id.iv_campaign_third_monitor);
                                setCampaignMonitor(thirdMonitor, campaignList.get(2).is_read);
                                thirdLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        thirdMonitor.setVisibility(View.GONE);
                                        gotoAmazon(campaignList.get(2));
                                    }
                                });
                            }
                        } catch (NullPointerException npe) {
                            Log.d("MISS", npe.getMessage());
                        }
                    }
                });
            }
        } catch (NullPointerException npe) {
            Log.d("MISS", npe.getMessage());
        }


    }

    /**
     * Tries url_ex first with an ACTION_VIEW intent. If starting it throws, for example
     * ActivityNotFoundException when no installed app handles that URI, url is opened through
     * LauncherUtils.launchBrowser instead. Each successful start is reported to ReviewManager with
     * the campaign name and a label naming the route taken; if both attempts throw, only a log
     * line is written and nothing is reported.
     */
    public void gotoAmazon(CampaignGetListData campaignGetListData) {
        String currentCampaignName = campaignGetListData.campaign_name;
        long clickTime = System.currentTimeMillis();
        Log.d("MISS", " gotoAmazon ---------- " + campaignGetListData.url_ex + " --- " + campaignGetListData.url);
        String jumpMetod;

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaignGetListData.url_ex)));

            jumpMetod = "AmazonApp";
            ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);
        } catch (Exception e) {
            try {
                LauncherUtils.launchBrowser(getContext(), campaignGetListData.url);

                jumpMetod = "ExternalWebview";
                ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);
            } catch (Exception e1) {
                AppLogs.d("f2_SettingFragment", "start amazon play failed!");
            }
        }
    }

    /**
     * Caches the firmware version whenever a device manager exists, but the text view is updated
     * only for a non-empty version, so an empty result leaves the previous text on screen while
     * firmwareVersion itself is overwritten.
     */
    private void initHardwareVersion() {
        bluetoothDeviceManager = transferUtils.getBluetoothDeviceManager();
        if (bluetoothDeviceManager != null) {
            firmwareVersion = bluetoothDeviceManager.getFirmwareVersion();
            if (!TextUtils.isEmpty(firmwareVersion)) {
                hardwareVersionTv.setText(firmwareVersion);
            }
        }
    }

    /**
     * The stored last voltage is divided by 10.0 before the check, so a stored 125 is passed as
     * 12.5; the badge is shown when VoltageUtil.isBadState reports a bad state and hidden
     * otherwise.
     */
    private void initBatteryMonitor() {
        if (VoltageUtil.isBadState((float) (preferenceUtil.getLastVoltage() / 10.0), 1)) {
            batteryMonitorIv.setVisibility(View.VISIBLE);
        } else {
            batteryMonitorIv.setVisibility(View.GONE);
        }
    }

    /**
     * Both visibility callbacks refresh the battery and firmware badges, so they reflect the
     * stored values each time the page is shown.
     */
    @Override
    protected void onFirstUserVisible() {
        initBatteryMonitor();
        initFirmwareUpdateIv();
    }

    @Override
    protected void onUserVisible() {
        initBatteryMonitor();
        initFirmwareUpdateIv();
        // Reattaches only when the presenter is detached, so an attached presenter is not attached
        // twice.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onUserInvisible() {
    }

    /**
     * Returning null gives the base fragment no loading target view.
     */
    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Dispatches on the event code, and each branch casts the event data to the type that code
     * carries. Data of another type would throw ClassCastException. Branches that forward to the
     * presenter skip null data and a null presenter.
     */
    @Override
    protected void onEventComming(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == 12) {
            UsbState usbState = (UsbState) eventCenter.getData();
            if (usbState != null) {
                if (presenter != null) {
                    presenter.setMusicModeVisibility(usbState.isPlugin());
                    LogUtil.d(" USB_PLUGIN ------> ");
                }
            }
        } else if (eventCenter.getEventCode() == 2) {
            // The version row is refreshed for every code 2 event, before and regardless of the
            // state check.
            initHardwareVersionRl();
            BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
            if (bluetoothState != null) {
                // State 0 hides the music mode row through the presenter and hides the message
                // dot.
                if (bluetoothState.getState() == 0) {
                    if (presenter != null) {
                        presenter.setMusicModeVisibility(false);
                    }
                    settingMessageIv.setVisibility(View.GONE);
                }
            }
        } else if (eventCenter.getEventCode() == 13) {
            MusicMode musicMode = (MusicMode) eventCenter.getData();
            if (musicMode != null) {
                if (presenter != null) {
                    presenter.changeMusicModeRg(musicMode);
                    LogUtil.d(" MUSIC_MODE ------> ");
                }
            }
        } else if (eventCenter.getEventCode() == 15) {
            PlayMode playMode = (PlayMode) eventCenter.getData();
            if (playMode != null) {
                if (presenter != null) {
                    presenter.changePlayMode(playMode.isModeOn());
                    LogUtil.d(" PLAY_MODE ------> ");
                }
            }
        } else if (eventCenter.getEventCode() == 16) {
            VoiceCueMode voiceSex = (VoiceCueMode) eventCenter.getData();
            if (voiceSex != null) {
                if (presenter != null) {
                    presenter.changeVoiceSex(voiceSex.getVoiceMode());
                    LogUtil.d(" VOICE_SEX ------> ");
                }
            }
        } else if (eventCenter.getEventCode() == 17) {
            AnswerMode answerMode = (AnswerMode) eventCenter.getData();
            if (answerMode != null) {
                if (presenter != null) {
                    presenter.changeAnswerMode(answerMode.isAnswerModePhone());
                    LogUtil.d(" ANSWER_MODE ------> " + answerMode.isAnswerModePhone());
                }
            }
        } else if (eventCenter.getEventCode() == 21) {
            FirmwareNeedUpdate firmwareNeedUpdate = (FirmwareNeedUpdate) eventCenter.getData();
            // This branch reads the data without a null check, so code 21 events must carry data;
            // the dot follows the flag without the connection check that initFirmwareUpdateIv
            // makes.
            if (firmwareNeedUpdate.isFirmwareNeedUpdate()) {
                settingMessageIv.setVisibility(View.VISIBLE);
            } else {
                settingMessageIv.setVisibility(View.GONE);
            }
        } else if (eventCenter.getEventCode() == 22) {
            OpenNewSetting openNewSetting = (OpenNewSetting) eventCenter.getData();
            if (presenter == null || openNewSetting == null) {
                return;
            }
            // The voice cue dialog is rebuilt before the extra rows are hidden or left as they
            // are.
            presenter.initVoiceCueDialog();
            openNewSetting(openNewSetting.isOpen());
        } else if (eventCenter.getEventCode() == 20) {
            initHardwareVersionRl();
        } else if (eventCenter.getEventCode() == 27) {
            VoltageState state = (VoltageState) eventCenter.getData();
            // Same check as initBatteryMonitor, but on the voltage carried by the event, so a
            // value of 118 is tested as 11.8.
            if (VoltageUtil.isBadState((float) (state.getVoltage() / 10.0), 1)) {
                batteryMonitorIv.setVisibility(View.VISIBLE);
            } else {
                batteryMonitorIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only hides: passing true leaves the rows with whatever visibility they already have, and
     * nothing here makes them visible again.
     */
    private void openNewSetting(boolean open) {
        if (!open){
            newSettingRl1.setVisibility(View.GONE);
            newSettingRl2.setVisibility(View.GONE);
            newSettingRl3.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public SwitchButton getPlayMusicModeView() {
        return playMusicModelSb;
    }

    @Override
    public SwitchButton getBatterySaverView() {
        return batterySaverSb;
    }

    /**
     * The answer mode row is the third extra setting row, so openNewSetting(false) also hides the
     * row the presenter manages through this getter.
     */
    @Override
    public RelativeLayout getAnswerModeRl() {
        return newSettingRl3;
    }

    @Override
    public RelativeLayout getMusicModeRl() {
        return musicModeRl;
    }

    @Override
    public View getMusicModeV() {
        return musicModeV;
    }

    @Override
    public RadioButton getRadioBt() {
        return radioBt;
    }

    @Override
    public RadioButton getRadioUsb() {
        return radioUsb;
    }

    @Override
    public TextView getVoiceCueTv() {
        return voiceCueTv;
    }

    @Override
    public TextView getAnswerModeTv() {
        return answerModeTv;
    }

    /**
     * The voice cue row is the second extra setting row and is hidden together with it.
     */
    @Override
    public RelativeLayout getVoiceCueRl() {
        return newSettingRl2;
    }

    @Override
    public ImageView getVoiceMonitorIv() {
        return voiceMonitorIv;
    }

    /**
     * Creates the dialog on the first disconnect and shows the same instance each time after; its
     * OK button has no listener, so pressing it only closes the dialog.
     */
    @Override
    public void onDisconnect() {
        if (alertDialog == null) {
            initAlertDialog();
        }
        alertDialog.show();
    }

    /**
     * Asks before enabling the battery saver. On the positive button the preference is written
     * first and then the switch is set to match; cancel changes neither.
     */
    @Override
    public void onBatterySaver() {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.f2_notice))
                .content(getString(R.string.f2_battert_save_notice))
                .positiveText(getString(R.string.f2_turn_on))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        preferenceUtil.setBatterySaver(true);
                        batterySaverSb.setCheckedNoEvent(true);
                    }
                })
                .negativeText(getString(R.string.cancel))
                .show();
    }

    /**
     * Detaches the presenter so it stops driving this fragment's views, and closes any update
     * dialog still open; presenter is not null-checked here because initViewData created it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
        if (checkOtaUpdate != null) {
            checkOtaUpdate.dismissDialog();
        }
    }

    private void initAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.f2_alert_dialog_title);
        alertDialogBuilder.setMessage(R.string.f2_alert_dialog_content);
        alertDialogBuilder.setPositiveButton(R.string.f2_btn_ok, null);
        alertDialog = alertDialogBuilder.create();
    }

    /**
     * Handles the rows registered in initViewsAndEvents: the version row starts an update check,
     * and every other row starts one activity.
     */
    @Override
    public void onClick(View view) {
        Intent it = null;
        int id = view.getId();
        if (id == R.id.rl_hardware_version) {
            // Taps within 1500 ms of the last accepted one are ignored. With an accepted tap at
            // 10000 ms, a tap at 11000 ms is dropped and one at 11600 ms passes; dropped taps do
            // not move clickTime.
            if (System.currentTimeMillis() - clickTime < 1500) {
                return;
            }
            clickTime = System.currentTimeMillis();
            // The device ID is refreshed and saved to preferences only when a device manager was
            // found; otherwise the previous deviceId value is passed on.
            if (bluetoothDeviceManager != null) {
                deviceId = bluetoothDeviceManager.getFirmwareDeviceID();
                preferenceUtil.setFirmwareDeviceId(deviceId);
            }
            // 参数，设备序列号(sn).没有当成测试序列号处理
            String sn = transferUtils.getSn();
            // A null serial and an empty serial both get the fixed fallback value.
            if (sn == null || sn.equals("")) {
                sn = "R5111CB024";
            }
            // Marks the check as user-triggered and passes the firmware version cached by
            // initHardwareVersion, which stays null if no device manager was ever found.
            checkOtaUpdate = new CheckOtaUpdate.Builder(getActivity())
                    .setCheckUpdateByUser(true)
                    .setVersionName(firmwareVersion)
                    .setDeviceSn(sn)
                    .setDeviceId(deviceId)
                    .build();
            checkOtaUpdate.check();
        } else if (id == R.id.rl_common_issues) {
            it = new Intent(getActivity(), HelpActivity.class);
            startActivity(it);
        } else if (id == R.id.car_finder_rl) {
            it = new Intent(getActivity(), CarFinderActivity.class);
            startActivity(it);
        } else if (id == R.id.car_battery_monitor_rl) {
            it = new Intent(getActivity(), CarBatteryMonitorActivity.class);
            startActivity(it);
        } else if (id == R.id.fm_transmitter_rl) {
            it = new Intent(getActivity(), FmTransmitterActivity.class);
            startActivity(it);
        }
    }
}
