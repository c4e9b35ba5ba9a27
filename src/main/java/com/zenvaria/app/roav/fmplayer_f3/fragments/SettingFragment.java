/*
 * Runs the device settings page. It binds the layout's switches, rows and badges, creates a
 * SettingPresenter, and hands the views to it through the SettingView getters. After that, bus
 * events keep the music mode, play mode, voice cue, answer mode, firmware badge, battery badge and
 * hardware version row up to date. Each time the page becomes visible after its view exists, up to
 * three campaign rows are filled, from the network when it is available and otherwise from the
 * campaign table stored on the device. A successful network fetch replaces that table.
 * initViewsAndEvents must run before the visibility and event hooks, because it sets up the
 * presenter, preferenceUtil and transferUtils that they dereference.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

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
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.CarBatteryMonitorActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.CarFinderActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.FmTransmitterActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.HelpActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.LEDBrightnessActivity;
import com.zenvaria.app.roav.fmplayer_f3.presenter.MainPresenter;
import com.zenvaria.app.roav.fmplayer_f3.presenter.SettingPresenter;
import com.zenvaria.app.roav.fmplayer_f3.update.CheckOtaUpdate;
import com.zenvaria.app.roav.fmplayer_f3.view.SettingView;
import com.zenvaria.app.roav.fmplayer_f3.voltage.VoltageUtil;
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
 * Settings page fragment that also acts as the SettingView for SettingPresenter, and as the shared
 * click listener for five of its rows.
 */
public class SettingFragment extends BaseLazyFragment implements SettingView, View.OnClickListener {

    /**
     * Built once, on the first onDisconnect call, and then shown again on later calls rather than
     * rebuilt.
     */
    private AlertDialog alertDialog;
    /**
     * Created and attached in initViewData and detached in onDestroyView. onUserVisible attaches
     * it again if it finds it detached.
     */
    private SettingPresenter presenter;

    private SwitchButton playMusicModelSb, batterySaverSb;
    private RelativeLayout musicModeRl, commonIssuesRl, carFinderRl, carBatteryMonitorRl, fmTransmitterRl;

    /**
     * Shown or hidden together by openNewSetting. Row 1 opens LED brightness, and rows 2 and 3 are
     * given to the presenter as the voice cue and answer mode rows.
     */
    private RelativeLayout newSettingRl1, newSettingRl2, newSettingRl3;

    private RelativeLayout hardwareVersionRl;
    private TextView hardwareVersionTv;

    private PreferenceUtil preferenceUtil;
    private ImageView settingMessageIv, batteryMonitorIv, voiceMonitorIv;
    private TextView voiceCueTv, answerModeTv;
    private View musicModeV;
    private RadioButton radioBt, radioUsb;

    private BluetoothTransferUtils transferUtils;
    private BluetoothDeviceManager bluetoothDeviceManager;
    /**
     * Filled by initHardwareVersion and passed to the OTA check. It stays null until a device
     * manager reports a version.
     */
    private String firmwareVersion;
    private String deviceId;

    /**
     * Set in initViewData and not cleared in this class. It keeps setUserVisibleHint, which can
     * arrive before the view is built, from looking up campaign rows too early.
     */
    private boolean isViewCreated;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_frag_setting;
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
        // These five rows route through onClick below. newSettingRl1 gets its own listener in
        // initLEDBrightness instead.
        carBatteryMonitorRl.setOnClickListener(this);
        hardwareVersionRl.setOnClickListener(this);
        fmTransmitterRl.setOnClickListener(this);
        commonIssuesRl.setOnClickListener(this);
        carFinderRl.setOnClickListener(this);
        initLEDBrightness();

        initViewData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isViewCreated) {
            findViewById(R.id.rl_campaign_first).setVisibility(View.GONE);
            findViewById(R.id.rl_campaign_second).setVisibility(View.GONE);
            findViewById(R.id.rl_campaign_third).setVisibility(View.GONE);
            if (!NetUtils.isNetworkAvailable(getContext())) {
                loadCampaignInfoNoNetwork();
            } else {
                loadCampaignInfoHaveNetwork();
            }

        }
    }

    /**
     * Shows the version row and refreshes its text only while transferUtils reports a connection.
     * Runs at setup and again on bus codes 2 and 20.
     */
    private void initHardwareVersionRl() {
        if (transferUtils.isConnected()) {
            hardwareVersionRl.setVisibility(View.VISIBLE);
            initHardwareVersion();
        } else {
            hardwareVersionRl.setVisibility(View.GONE);
        }
    }

    private void initLEDBrightness() {
        newSettingRl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LEDBrightnessActivity.class));
            }
        });
    }

    /**
     * The update badge needs both the stored update flag and a live connection. If either is
     * false, it is hidden.
     */
    private void initFirmwareUpdateIv() {
        Log.d("MISS", " initFirmwareUpdateIv ----- " + preferenceUtil.hasFirmwareNeedUpdate());
        if (preferenceUtil.hasFirmwareNeedUpdate() && transferUtils.isConnected()) {
            settingMessageIv.setVisibility(View.VISIBLE);
        } else {
            settingMessageIv.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here. preferenceUtil must exist before openNewSetting reads it, and
     * transferUtils must exist before initHardwareVersionRl and initHardwareVersion use it.
     */
    private void initViewData() {
        isViewCreated = true;
        presenter = new SettingPresenter(mContext);
        presenter.attachView(this);

        preferenceUtil = PreferenceUtil.getIntance();

        // new setting
        openNewSetting(preferenceUtil.isOpenNewSetting());

        transferUtils = BluetoothTransferUtils.getInstance(getContext());
        CommonPreferenceUtil commonPreferenceUtil = CommonPreferenceUtil.getIntance(getContext());
        // Clears the first-launch flag the first time this page is set up, so later reads see
        // false.
        if (commonPreferenceUtil.isFirstInApp()) {
            commonPreferenceUtil.setFirstInApp(false);
        }
        // The voice cue dot is visible while the stored voice monitor flag is false, and hidden
        // once it is true.
        if (commonPreferenceUtil.getF3VoiceMonitor()) {
            voiceMonitorIv.setVisibility(View.GONE);
        } else {
            voiceMonitorIv.setVisibility(View.VISIBLE);
        }
        initHardwareVersionRl();
        // Reads the firmware text even when the row above was hidden, so the text is ready if the
        // row is shown later.
        initHardwareVersion();
    }

    /**
     * Requests the campaign list using the current info from a fresh MainPresenter. Only a
     * successful, non-null, non-empty list is passed to updateCampaignTerm. On failure the call
     * just logs, which leaves the rows hidden as setUserVisibleHint left them.
     */
    private void loadCampaignInfoHaveNetwork() {
        Log.e("有网F3", "开始");
        ReviewManager.getInstance().getCampaignListResult(AppConfig.DOMAIN_ROAV, new MainPresenter(getActivity()).getCurrentInfo(), new NetListener() {
            @Override
            public void onResponse(BaseCheckResponse baseCheckResponse) {
                CampaignGetListResponse response = (CampaignGetListResponse) baseCheckResponse;
                if (response != null && response.isSuccess() && response.getList() != null && !response.getList().isEmpty()) {
                    updateCampaignTerm(response.getList());
                }
            }

            @Override
            public void onFailed() {
                Log.e("F3_SettingFragment", "CampaignGetListResponse failed");
            }
        });
    }


    /**
     * Offline path. It reads every stored campaign, keeps those for "F3", and fills the rows in
     * list order. Example: with two F3 entries, rows one and two are shown, the size < 3 check
     * returns, and row three stays hidden.
     */
    private void loadCampaignInfoNoNetwork() {
        Log.e("没有网F3", "开始");
        List<CampaignInfo> campaignInfoList = CommonDataUtils.getInstance(getContext()).queryAllCampaignDate();
        if (campaignInfoList == null || campaignInfoList.size() < 1) {
            return;
        } else {
            campaignInfoList = getF3CampaignInfoList(campaignInfoList);
            if (campaignInfoList.size() <= 0) {
                return;
            } else {
                RelativeLayout firstLayout = (RelativeLayout) findViewById(R.id.rl_campaign_first);
                firstLayout.setVisibility(View.VISIBLE);
                TextView firstCampaign = (TextView) findViewById(R.id.tv_campaign_first);
                firstCampaign.setText(campaignInfoList.get(0).getTitle());
                final ImageView firstMonitor = (ImageView) findViewById(R.id.iv_campaign_first_monitor);
                setCampaignMonitor(firstMonitor, campaignInfoList.get(0).getIs_read());
                // A final copy is needed because campaignInfoList is reassigned above, so the
                // anonymous listener cannot capture it directly.
                final List<CampaignInfo> finalCampaignInfoList = campaignInfoList;
                firstLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the unread dot on screen only. The stored is_read value is not
                        // changed here, so the dot can come back on the next load.
                        firstMonitor.setVisibility(View.GONE);
                        // Stored records are converted into the network data shape, because
                        // gotoAmazon accepts only CampaignGetListData.
                        gotoAmazon(changeCampaignExample(finalCampaignInfoList.get(0)));
                    }
                });
                if (campaignInfoList.size() < 2) {
                    return;
                } else {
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
                if (campaignInfoList.size() < 3) {
                    return;
                } else {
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
     * Keeps, in their original order, the entries whose device type equals exactly "F3". An entry
     * with a null or different type is dropped, and the result may be empty.
     */
    private List<CampaignInfo> getF3CampaignInfoList(List<CampaignInfo> campaignInfoList) {
        List<CampaignInfo> campaignInfoList1 = new ArrayList<>();
        for (CampaignInfo campaignInfo : campaignInfoList) {
            if ("F3".equals(campaignInfo.getDevice_type())) {
                campaignInfoList1.add(campaignInfo);
            }
        }
        return campaignInfoList1;
    }

    /**
     * Copies the seven fields listed here. Any other field of the new object keeps its default
     * value.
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
     * Passes null as the first constructor argument and tags every record "F3". Because of that
     * tag, every campaign saved from the network passes getF3CampaignInfoList when read back
     * offline.
     */
    private CampaignInfo changeCampaignExample(CampaignGetListData campaignGetListData) {
        CampaignInfo campaignInfo = new CampaignInfo(null, campaignGetListData.campaign_name
                , campaignGetListData.title, campaignGetListData.description
                , campaignGetListData.is_read, campaignGetListData.pic_url
                , campaignGetListData.url, campaignGetListData.url_ex
                ,"F3");
        return campaignInfo;
    }

    /**
     * The dot appears only when isRead is exactly the string "false". A null, "true" or any other
     * value hides it.
     */
    private void setCampaignMonitor(ImageView imageView, String isRead) {
        if ("false".equals(isRead)) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the stored table with the full list, then fills at most three rows. Entries beyond
     * the third are stored but not shown.
     */
    private void updateCampaignTerm(final List<CampaignGetListData> campaignList) {
        if (campaignList == null || campaignList.size() == 0) {
            return;
        } else {
            // The table is cleared before the inserts, so that afterwards it holds just this list
            // and not a mix with older campaigns.
            CommonDataUtils.getInstance(getContext()).deleteAllCampaignDate();
            for (int i = 0; i < campaignList.size(); i++) {
                CommonDataUtils.getInstance(getContext()).insertCampaignData(changeCampaignExample(campaignList.get(i)));
            }
            try {
                if (this != null && getActivity() != null) {
                    // The row updates are posted through runOnUiThread, so the views are changed
                    // on the main thread whatever thread delivered the response.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A NullPointerException while filling the rows is logged, and any
                            // rows not yet filled are skipped.
                            try {
                                // The null and empty cases have already returned above.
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
                                            // The network entry is passed straight through, with
                                            // no conversion, because it is already
                                            // CampaignGetListData.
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
    }

    /**
     * First tries an ACTION_VIEW intent on url_ex. startActivity throws if no activity handles it,
     * and in that case the code falls back to opening url in a browser. Each successful path
     * reports the campaign name with its own jump label. If both fail, only a log line is written.
     */
    public void gotoAmazon(CampaignGetListData campaignGetListData) {
        String campaignName = campaignGetListData.campaign_name;
        String jumpMetod;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaignGetListData.url_ex));
            startActivity(intent);
            jumpMetod = "AmazonApp";
            ReviewManager.getInstance().reportCampaignResult(0, true, campaignName, jumpMetod);
        } catch (Exception e) {
            try {
                LauncherUtils.launchBrowser(getContext(), campaignGetListData.url);
                jumpMetod = "ExternalWebview";
                ReviewManager.getInstance().reportCampaignResult(0, true, campaignName, jumpMetod);
            } catch (Exception ee) {
                AppLogs.d("MISS", "start amazon play failed!");
            }
        }
    }

    /**
     * Leaves the version text as it was when there is no device manager or the reported version is
     * empty. The manager is kept for the device ID lookup in onClick.
     */
    private void initHardwareVersion() {
        bluetoothDeviceManager = transferUtils.getBluetoothDeviceManager();
        if (bluetoothDeviceManager != null) {
            firmwareVersion = bluetoothDeviceManager.getFirmwareVersion();
            Log.d("MISS", " firmwareVersion ------ " + firmwareVersion);
            if (!TextUtils.isEmpty(firmwareVersion)) {
                hardwareVersionTv.setText(firmwareVersion);
            }
        }
    }

    private void initBatteryMonitor() {
        // The stored voltage is divided by ten before the check. For example, a stored 118 becomes
        // 11.8f, which is passed to VoltageUtil.isBadState along with 1.
        if (VoltageUtil.isBadState((float) (preferenceUtil.getLastVoltage() / 10.0), 1)) {
            batteryMonitorIv.setVisibility(View.VISIBLE);
        } else {
            batteryMonitorIv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFirstUserVisible() {
        initBatteryMonitor();
        initFirmwareUpdateIv();
    }

    @Override
    protected void onUserVisible() {
        // battery monitor
        initBatteryMonitor();
        initFirmwareUpdateIv();
        // Attaches the presenter again if something detached it while the page was hidden.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Code 12 carries a UsbState, and the plug-in flag decides whether the presenter shows the
        // music mode controls.
        if (eventCenter.getEventCode() == 12) {
            UsbState usbState = (UsbState) eventCenter.getData();
            if (usbState != null && presenter != null) {
                presenter.setMusicModeVisibility(usbState.isPlugin());
                LogUtil.d(" USB_PLUGIN ------> ");
            }
        } else if (eventCenter.getEventCode() == 2) {
            // The version row is refreshed for any code 2 event. When the state is 0, the music
            // mode controls and the update badge are also hidden.
            initHardwareVersionRl();
            BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
            if (bluetoothState != null) {
                if (bluetoothState.getState() == 0) {
                    if (presenter != null) {
                        presenter.setMusicModeVisibility(false);
                    }
                    settingMessageIv.setVisibility(View.GONE);
                }
            }
        } else if (eventCenter.getEventCode() == 13) {
            MusicMode musicMode = (MusicMode) eventCenter.getData();
            if (musicMode != null && presenter != null) {
                presenter.changeMusicModeRg(musicMode);
                LogUtil.d(" MUSIC_MODE ------> ");
            }
        } else if (eventCenter.getEventCode() == 15) {
            PlayMode playMode = (PlayMode) eventCenter.getData();
            if (playMode != null && presenter != null) {
                presenter.changePlayMode(playMode.isModeOn());
                LogUtil.d(" PLAY_MODE ------> ");
            }
        } else if (eventCenter.getEventCode() == 16) {
            VoiceCueMode voiceSex = (VoiceCueMode) eventCenter.getData();
            if (voiceSex != null && presenter != null) {
                presenter.changeVoiceSex(voiceSex.getVoiceMode());
                LogUtil.d(" VOICE_SEX ------> ");
            }
        } else if (eventCenter.getEventCode() == 17) {
            AnswerMode answerMode = (AnswerMode) eventCenter.getData();
            if (answerMode != null && presenter != null) {
                presenter.changeAnswerMode(answerMode.isAnswerModePhone());
                LogUtil.d(" ANSWER_MODE ------> " + answerMode.isAnswerModePhone());
            }
        } else if (eventCenter.getEventCode() == 21) {
            FirmwareNeedUpdate firmwareNeedUpdate = (FirmwareNeedUpdate) eventCenter.getData();
            // Unlike initFirmwareUpdateIv, this path sets the badge straight from the event flag,
            // without checking the connection.
            if (firmwareNeedUpdate.isFirmwareNeedUpdate()) {
                settingMessageIv.setVisibility(View.VISIBLE);
            } else {
                settingMessageIv.setVisibility(View.GONE);
            }
        } else if (eventCenter.getEventCode() == 22) {
            OpenNewSetting openNewSetting = (OpenNewSetting) eventCenter.getData();
            if (presenter != null && openNewSetting != null) {
                // The presenter's voice cue dialog is set up again before the three new setting
                // rows are shown or hidden to match the event.
                presenter.initVoiceCueDialog();
                openNewSetting(openNewSetting.isOpen());
            }
        } else if (eventCenter.getEventCode() == 20) {
            initHardwareVersionRl();
        }else if(eventCenter.getEventCode() == 27){
            VoltageState state = (VoltageState) eventCenter.getData();
            // Uses the same scaling as initBatteryMonitor: the voltage is divided by ten and then
            // checked with VoltageUtil.isBadState.
            if (VoltageUtil.isBadState((float) (state.getVoltage() / 10.0), 1)) {
                batteryMonitorIv.setVisibility(View.VISIBLE);
            } else {
                batteryMonitorIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches all three new setting rows between VISIBLE and GONE together.
     */
    private void openNewSetting(boolean open) {
        if (open) {
            newSettingRl1.setVisibility(View.VISIBLE);
            newSettingRl2.setVisibility(View.VISIBLE);
            newSettingRl3.setVisibility(View.VISIBLE);
        } else {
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
     * The presenter sees newSettingRl3 as the answer mode row, and newSettingRl2 through
     * getVoiceCueRl as the voice cue row.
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

    @Override
    public RelativeLayout getVoiceCueRl() {
        return newSettingRl2;
    }

    @Override
    public ImageView getVoiceMonitorIv() {
        return voiceMonitorIv;
    }

    @Override
    public void onDisconnect() {
        if (alertDialog == null) {
            initAlertDialog();
        }
        alertDialog.show();
    }

    @Override
    public void onBatterySaver() {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.f3_notice))
                .content(getString(R.string.f3_battert_save_notice))
                .positiveText(getString(R.string.f3_turn_on))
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    /**
     * The single OK button has a null listener, so tapping it just dismisses the dialog, as
     * AlertDialog buttons do by default.
     */
    private void initAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.f3_alert_dialog_title);
        alertDialogBuilder.setMessage(R.string.f3_alert_dialog_content);
        alertDialogBuilder.setPositiveButton(R.string.f3_btn_ok, null);
        alertDialog = alertDialogBuilder.create();
    }

    /**
     * Time of the last accepted tap on the version row. Starting at 0 lets the first tap through.
     */
    private long clickTime = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_hardware_version) {
            // Taps less than 1500 ms apart are ignored. For example, a tap at 10000 ms is
            // accepted, one at 11000 ms is dropped because the gap is 1000, and one at 11600 ms
            // runs because the gap is 1600.
            if (System.currentTimeMillis() - clickTime >= 1500) {
                clickTime = System.currentTimeMillis();
                // If there is no manager, deviceId keeps whatever it held from an earlier tap,
                // which may still be null.
                if (bluetoothDeviceManager != null) {
                    deviceId = bluetoothDeviceManager.getFirmwareDeviceID();
                }
                String sn = transferUtils.getSn();
                // A null or empty serial number is replaced with the fixed string below, so the
                // OTA builder always receives a non-empty SN.
                if(sn == null || sn.equals("")){
                    sn = "R5132CB024";
                }
                // The check is marked as started by the user, and it carries the cached firmware
                // version, which may be null if none was read.
                CheckOtaUpdate.Builder checkOta = new CheckOtaUpdate.Builder(mContext)
                        .setCheckUpdateByUser(true)    //是否为用户手动检测
                        .setVersionName(firmwareVersion)    //当前固件版本名
                        .setDeviceSn(sn)    //当前设备SN
                        .setDeviceId(deviceId);
                CheckOtaUpdate mCheckOtaUpdate = checkOta.build();
                mCheckOtaUpdate.check(); //检查更新
            }
        } else if (id == R.id.rl_common_issues) {
            // The remaining rows each start their own activity, with no extra data in the intent.
            startActivity(new Intent(getActivity(), HelpActivity.class));
        } else if (id == R.id.car_finder_rl) {
            startActivity(new Intent(getActivity(), CarFinderActivity.class));
        } else if (id == R.id.car_battery_monitor_rl) {
            startActivity(new Intent(getActivity(), CarBatteryMonitorActivity.class));
        } else if (id == R.id.fm_transmitter_rl) {
            startActivity(new Intent(getActivity(), FmTransmitterActivity.class));
        }
    }
}
