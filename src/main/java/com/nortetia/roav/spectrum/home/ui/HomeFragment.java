/*
 * Hosts the home screen: a tabbed pager of sub-pages whose set depends on the stored Bluetooth
 * device name. A name starting with "SPECTRUMLITE" gives three pages (connection, colour picker,
 * settings); any other name gives five (connection, find car, voltage, colour picker, settings).
 * The same test picks which icon arrays draw the tabs, and the last icon of each array turns red
 * when a firmware update is pending. EventBus events for voltage, charging state, update-check
 * results and charger config feed the tab icons and the firmware update dialogs. Presenter
 * callbacks open the Play Store, a campaign link or chat, and the campaign stay time is reported
 * when the user comes back.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DateTimeUtils;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.nortetia.roav.base.util.ContextUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.review.CampaignPushCheckData;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.spectrum.AppOpenShowDialogManager;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaFragment;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.f3interaction.AllChargerConfigRead;
import com.nortetia.roav.spectrum.f3ui.colorpicker.ColorPickerFragment;
import com.nortetia.roav.spectrum.f3ui.connection.F3ChargerConnectionFragment;
import com.nortetia.roav.spectrum.f3ui.setting.F3SettingFragment;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageFragment;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageUtil;
import com.nortetia.roav.spectrum.f3ui.voltage.model.VoltageChangeVo;
import com.nortetia.roav.spectrum.home.presenter.IHomeFragmentView;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.spectrum.ota.CheckUpdateResponseEvent;
import com.nortetia.roav.spectrum.ota.CheckUpdatemanager;
import com.nortetia.roav.spectrum.ota.NeedUpdateEvent;
import com.nortetia.roav.spectrum.ota.UpdateDataResponse;
import com.nortetia.roav.spectrum.ota.UpdateDeviceActivity;
import com.nortetia.roav.spectrum.ui.findcar.FindCarFragment;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.spectrum.util.VersionUtils;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.system.LauncherUtils;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter built in onViewCreated gets this fragment as its view and calls back into
 * goToAppRate, gotoAmazon and chatWithRoav.
 */
public class HomeFragment extends BaseRoavVivaFragment implements IHomeFragmentView {
    /**
     * Index-aligned with the five pages built by initChildFragments. The normal and selected
     * arrays are read in pairs by getF3Icon. changeSettingIcon rewrites their last entry, so a
     * later rebuild of the tabs keeps the red dot.
     */
    public int[] f3TabIcons = {R.drawable.icon_connect_n, R.drawable.icon_car_n, R.drawable.icon_voltage_n, R.drawable.icon_atmosphere_lights_n, R.drawable.icon_setting_n};
    public int[] f3TabSelectIcons = {R.drawable.icon_connect_p, R.drawable.icon_car_p, R.drawable.icon_voltage_p, R.drawable.icon_atmosphere_lights_p, R.drawable.icon_setting_p};
    /**
     * Index-aligned with the three pages built by initChildF1LFragments. As with the five-page
     * arrays, the last entry is the settings icon, which changeSettingIcon swaps.
     */
    public int[] f1lTabSelectIcons = {R.drawable.icon_connect_p, R.drawable.icon_atmosphere_lights_p, R.drawable.icon_setting_p};
    public int[] f1lTabIcons = {R.drawable.icon_connect_n, R.drawable.icon_atmosphere_lights_n, R.drawable.icon_setting_n};
    ViewPager viewPager;
    TabLayout tabLayout;
    ImageView closeKeepFailedNotify;
    RelativeLayout keepFailedNotify;
    /**
     * Pages handed to the adapter. A device-family change replaces this list, so initDeviceChange
     * must run before initTab rebuilds the pager from it.
     */
    List<HomeSubFragment> fragments = new ArrayList<>();
    private HomeFragmentAdapter homeFragmentAdapter;
    F3ChargerConnectionFragment connectionFragment = null;
    FindCarFragment findCarFragment = null;
    VoltageFragment voltageFragment = null;
    ColorPickerFragment colorPickerFragment = null;
    F3SettingFragment f3SettingFragment = null;
    private SPHelper f4Helper;
    private UpdateDataResponse mUpdateDataResponse;
    private CommonPreferenceUtil preferenceUtil;
    private Context context;
    private AlertDialog mUpdateDialog;
    /**
     * Holds the custom tab views by tab position. setTabIcon reads it by index, so initTabLayout
     * must fill it before any icon is set.
     */
    private ArrayList<View> tabTitleViews = new ArrayList<>();
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Position of the page last told it is visible. onPageSelected uses it to hide that page. It
     * is clamped when the page list shrinks and reset to 0 when charging starts.
     */
    int currentPosition = 0;
    private String deviceName;
    private Handler handler;
    /**
     * When true, and the five-page set is showing, tab 2 (voltage) uses the red voltage icons.
     */
    private boolean isBadVoltage;
    /**
     * Last charging state seen. It starts false, so the first event that reports charging counts
     * as a change.
     */
    private boolean isCharging;

    /**
     * Elapsed-realtime timestamp taken in onCreate. isInAppOpenShortPeriod measures the
     * SHORT_PERIOD window of 5000 ms from it.
     */
    private long cureateTime;
    private final static long SHORT_PERIOD = 5000;

    private HomeFragmentPresenter homeFragmentPresenter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogs.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Application-level context from ContextUtils. getTabView and initTabLayout use it for
        // inflation and screen width.
        context = ContextUtils.getInstance().getContext();
        f4Helper = SPHelper.get(getContext(), "f4-app");
        handler = new Handler();
        preferenceUtil = CommonPreferenceUtil.getIntance(context);
        cureateTime = SystemClock.elapsedRealtime();
        // Registered here and unregistered in onDestroy. The subscribers below can therefore fire
        // during the whole fragment lifetime, not only while the view is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Only the pager is looked up here; initViews finds the tab strip and the keep-alive
        // banner.
        viewPager = contentView.findViewById(R.id.viewPager);
        return contentView;
    }

    @Override
    protected void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        closeKeepFailedNotify = (ImageView) findViewById(R.id.close_keep_failed_notify);
        keepFailedNotify = (RelativeLayout) findViewById(R.id.keep_failed_notify);
    }

    private void initListener() {
        // Tapping the banner opens the keep-alive guide page and hides the banner. The close icon
        // below only hides it. checkAndShowKeepAliveFailedNotify is what makes it visible.
        keepFailedNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), KeepAliveGuideWebActivity.class));
                keepFailedNotify.setVisibility(View.GONE);
            }
        });

        closeKeepFailedNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keepFailedNotify.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        AppLogs.i(TAG, "onStart");
        super.onStart();
        // Tells the page currently in the pager that it is visible; onStop mirrors this with
        // onInvisible. The isAdded check skips a page the child fragment manager has not attached
        // yet.
        if (fragments != null && !fragments.isEmpty()) {
            HomeSubFragment fragment = fragments.get(viewPager.getCurrentItem());
            if (fragment.isAdded()) {
                fragment.onVisible();
            }
        }

        // 回到当前页面, 需要上报 CampaignResult
        if (gotoAmazonTime != 0 && hasRecordAmazon == false) {
            // 只做一次唯一效果上报
            hasRecordAmazon = true;
            // Whole seconds spent away since gotoAmazon ran. For example, a launch at 1,000,000 ms
            // and a return at 1,045,000 ms give 45. gotoAmazonTime stays 0 until gotoAmazon runs,
            // and hasRecordAmazon limits this to one report per fragment instance.
            int stayTime = (int) (System.currentTimeMillis() - gotoAmazonTime) / 1000;
            // Sent in addition to the zero-stay report that gotoAmazon sends when the link opens,
            // using the jump method that succeeded there.
            ReviewManager.getInstance().reportCampaignResult(stayTime, true, currentCampaignName, jumpMetod);
        }
    }

    /**
     * Index of the settings tab: the last page of whichever set the current device name selects, 2
     * for three pages and 4 for five.
     */
    private int getSettingPosition() {
        if (preferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
            return 2;
        } else {
            return 4;
        }
    }

    @Override
    public void onStop() {
        AppLogs.i(TAG, "onStop");
        super.onStop();
        if (fragments != null && !fragments.isEmpty()) {
            HomeSubFragment fragment = fragments.get(viewPager.getCurrentItem());
            if (fragment.isAdded()) {
                fragment.onInvisible();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogs.i(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogs.i(TAG, "onViewCreated");
        initListener();
        // Order matters here. The presenter must exist before checkUpdate, and initDeviceChange
        // must fill the page list before initTab builds the adapter over it.
        homeFragmentPresenter = new HomeFragmentPresenter(this);
        initDeviceChange();
        initTab();
        // The result comes back asynchronously as a CheckUpdateResponseEvent, which
        // checkUpdateForResult handles.
        homeFragmentPresenter.checkUpdate();
        // The review check is posted 500 ms later instead of running during view creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延迟请求评分检查
                homeFragmentPresenter.checkReview(getActivity());
            }
        }, 500);
        //处理 保活通知条的显示
        checkAndShowKeepAliveFailedNotify();
    }

    public void initTab() {
        deviceName = f4Helper.getString("remote_device_name");
        AppLogs.i(TAG, " devicename" + deviceName);
        initViewPager();
        initTabLayout();
        // The pager was already moved to this index before the listener was attached, so no
        // selection callback fires for it. That is why the selected icon is set here by hand.
        TabLayout.Tab tab = tabLayout.getTabAt(getInitIndex());
        if (tab != null) {
            setTabIcon(tab, true);
        }
    }

    private void initTabLayout() {
        // Detaches the strip from the pager first, so attaching again below regenerates the tabs
        // from the freshly set adapter.
        tabLayout.setupWithViewPager(null);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        AppLogs.i(TAG, "initTabLayout");
        tabLayout.setupWithViewPager(viewPager);
        tabTitleViews.clear();
        Log.d("MISS", " initTabLayout ----- " + tabLayout.getTabCount());
        // Each generated tab gets an inflated custom view holding only an icon. The view is also
        // stored in tabTitleViews at the same index, so setTabIcon can find it later.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View titleView = getTabView(i);
                tabTitleViews.add(titleView);
                tab.setCustomView(titleView);
                int width = ContextUtil.getScreenWidth(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.width = width;
                layoutParams.weight = 1;
                titleView.setLayoutParams(layoutParams);
            }
        }
        // Removes the listener from a previous build so that rebuilding the tabs on a device
        // change does not stack listeners.
        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabIcon(tab, true);
                int i = tab.getPosition();
                // Switches pages without the scroll animation. The pager's own listener then
                // handles visibility.
                viewPager.setCurrentItem(i, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabIcon(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setTabIcon(tab, true);
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    private void initViewPager() {
        isBadVoltage = VoltageUtil.isBadState();
        // Clears the old adapter before binding one built over the new page list.
        viewPager.setAdapter(null);
        Log.d("MISS", " initViewPager ------ " + fragments.size());
        homeFragmentAdapter = new HomeFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(homeFragmentAdapter);
        // HomeActivity.initIndex chooses the starting page. It must be a valid index for the page
        // set just built.
        viewPager.setCurrentItem(getInitIndex());
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    setTabIcon(tab, true);
                }

                // After switching from five pages to three, the old position can be out of range.
                // For example, 4 with three pages is reset to 0 before lookup.
                if (currentPosition >= fragments.size()) {
                    currentPosition = 0;
                }
                //当前fragment不可见
                HomeSubFragment currentFragment = fragments.get(currentPosition);
                if (currentFragment.isAdded()) {
                    currentFragment.onInvisible();
                }
                //新选中的fragment可见
                HomeSubFragment incomingFragment = fragments.get(position);
                if (incomingFragment.isAdded()) {
                    incomingFragment.onVisible();
                } else {
                    // If the incoming page is not attached yet, it gets one retry 100 ms later. If
                    // it is still not added then, it gets no onVisible call.
                    viewPager.postDelayed(() -> {
                        if (incomingFragment.isAdded()) {
                            incomingFragment.onVisible();
                        }
                    }, 100);
                }
                currentPosition = position;
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Sets the offscreen limit to the page count (5 or 3), so the pager keeps every page alive
        // instead of destroying distant ones.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    private int getInitIndex() {
        return HomeActivity.initIndex;
    }

    //电压值改变，调整Tab颜色
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeVoltageTab(VoltageChangeVo vo) {
        VoltageEntity entity = vo.getVoltageLevel();
        // Recomputes the bad-voltage state from the new reading. The icon is redrawn after a 500
        // ms delay.
        isBadVoltage = VoltageUtil.isBadState(entity.getVoltage(), entity.getVoltageType());
        if (tabLayout != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Tab 2 is the voltage page only in the five-page set, so the redraw is
                    // skipped for "SPECTRUMLITE" names. The tab keeps its current selected state.
                    if (!preferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
                        TabLayout.Tab tab = tabLayout.getTabAt(2);
                        if (tab != null)
                            setTabIcon(tab, tab.isSelected());
                    }

                }
            }, 500);
        }
    }

    /**
     * Inflates one tab view showing the unselected icon for its position. The position must be
     * below the array length of the active family, which is 3 or 5.
     */
    public View getTabView(int position) {

        View customView = LayoutInflater.from(context).inflate(R.layout.home_custome_tab, null);
        ImageView tabIcon = customView.findViewById(R.id.home_custom_tab_icon);
        if (preferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
            tabIcon.setImageResource(f1lTabIcons[position]);
        } else {
            tabIcon.setImageResource(f3TabIcons[position]);
        }
        return customView;
    }

    /**
     * Finds the custom view stored for this tab's position and swaps its icon for the selected or
     * unselected variant chosen by getF3Icon.
     */
    final void setTabIcon(TabLayout.Tab tab, boolean isChoose) {
        int position = tab.getPosition();
        View titleView = tabTitleViews.get(position);
        if (titleView != null) {

            ImageView tabIcon = titleView.findViewById(R.id.home_custom_tab_icon);
            if (tabIcon != null) {
                tabIcon.setImageResource(getF3Icon(position, isChoose));
            }

        }
    }

    private int getF3Icon(int position, boolean isChoose) {
        int i;
        if (preferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
            // Clamps the three-page family to its last index. For example, position 4 gives the
            // settings icon at index 2 rather than reading past the array.
            if (position > 2) {
                position = 2;
            }
            i = isChoose ? f1lTabSelectIcons[position] : f1lTabIcons[position];
        } else {
            // In the five-page set, a bad voltage overrides the normal voltage icon with the red
            // pair. Selection still picks between the _p and _n variants.
            if (position == 2 && isBadVoltage) {
                i = isChoose ?
                        R.drawable.icon_voltage_red_p
                        : R.drawable.icon_voltage_red_n;
            } else {
                i = isChoose ? f3TabSelectIcons[position]
                        : f3TabIcons[position];
            }
        }
        return i;
    }

    private void startUpdateActivity() {
        // Needs mUpdateDataResponse with a non-null full_package. It is called only from dialogs
        // that checkUpdateForResult opens after checking that field.
        int currentVersion = CheckUpdatemanager.getInstance().getCurrentVersion();
        UpdateDeviceActivity.startThisActivity(getActivity(), false, true, currentVersion, mUpdateDataResponse.app_version, mUpdateDataResponse
                .full_package.file_md5, mUpdateDataResponse.full_package.file_name, mUpdateDataResponse.full_package.file_path, mUpdateDataResponse.full_package.file_size);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUpdateForResult(CheckUpdateResponseEvent event) {
        AppLogs.d(TAG, "checkUpdateForResult");
        // Ignores events that carry no response, leaving any earlier response in place.
        if (event == null || event.getUpdateDataResponse() == null) {
            return;
        }

        mUpdateDataResponse = event.getUpdateDataResponse();
        AppLogs.d(TAG, "mUpdateDataResponse" + mUpdateDataResponse);
        // A full package means an update is available. The settings red dot is set even when no
        // device is connected, but a dialog is offered only while BLE is connected.
        if (mUpdateDataResponse.full_package != null) {
            changeSettingIcon(true);
            if (BLEConnManager.getInstance().isConnected()) {
                //处理相关显示逻辑，弹升级引导框
                String key = "has_show_firm_need_update" + mUpdateDataResponse.current_version;
                SPHelper deviceHelper = DeviceSpUtil.getDeviceHelper(getContext());
                boolean hasShow = deviceHelper.getBoolean(key, false);
                // When no date is stored, today is used, so lastTime and today are the same
                // string.
                String lastTime = deviceHelper.getString("current_time", getCurrentTime());
                boolean daysBetween = DateTimeUtils.getDaysBetween(lastTime, getCurrentTime());
                // A forced upgrade always goes to the force dialog, subject to its own gate, and
                // clears the shown flag. Otherwise the general dialog appears if it was not shown
                // for this version yet, or if getDaysBetween returned true for the stored date
                // against today.
                if (mUpdateDataResponse.force_upgrade) {
                    showForceUpdateDialog();
                    deviceHelper.putBoolean(key, false).commit();
                } else if (!hasShow || daysBetween) {
                    showGeneralUpdateDialog();
                    deviceHelper.putBoolean(key, true).commit();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargingStateChange(ChargingStateChangeVo vo) {
        boolean isCurrentCharging = vo.isCharging();
        // Continues only when the state flips. For example, false then true goes on, while true
        // then true returns at once.
        if (isCharging ^ isCurrentCharging) {
            isCharging = isCurrentCharging;
        } else {
            return;
        }
        // Only the start of charging triggers the rebuild check. The position is reset because the
        // page list may be replaced.
        if (isCharging) {
            currentPosition = 0;
            boolean needUpdate = CheckUpdatemanager.getInstance().getNeedUpdate();

            String upperName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
            String lastName = preferenceUtil.getLastBluetoothDeviceName().toUpperCase();
            Log.d("MISS", " onChargingStateChange ----- " + upperName + " --- " + lastName);
            //1L 到其他设备切换
            if (!upperName.startsWith("SPECTRUMLITE") && lastName.startsWith("SPECTRUMLITE") ||
                    //其他设备到1L的切换
                    upperName.startsWith("SPECTRUMLITE") && !lastName.startsWith("SPECTRUMLITE")) {
                // The device family changed between the stored last name and the current name, so
                // the pages and tabs are rebuilt. Storing the new name afterwards makes the next
                // check see no switch.
                initDeviceChange();
                initTab();
                preferenceUtil.setLastBluetoothDeviceName(upperName);
            }
            // Applies the update manager's pending-update state to the settings tab, which may be
            // a new tab after the rebuild.
            changeSettingIcon(needUpdate);
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogs.i(TAG, "onResume");
        // Same family-switch check as onChargingStateChange. It covers a device change that
        // happened while this fragment was not resumed.
        String upperName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
        String lastName = preferenceUtil.getLastBluetoothDeviceName().toUpperCase();
        Log.d("MISS", " onResume ----- " + upperName + " --- " + lastName);
        //1L 到其他设备切换
        if (!upperName.startsWith("SPECTRUMLITE") && lastName.startsWith("SPECTRUMLITE")
                //其他设备到1L的切换
                || upperName.startsWith("SPECTRUMLITE") && !lastName.startsWith("SPECTRUMLITE")) {
            initDeviceChange();
            initTab();
            preferenceUtil.setLastBluetoothDeviceName(upperName);
        }
        if (fragments != null && !fragments.isEmpty()) {
            boolean needUpdate = CheckUpdatemanager.getInstance().getNeedUpdate();
            changeSettingIcon(needUpdate);
            // The flag is consumed here. Besides clearing it, only a log line is written.
            if (AppConfig.isComeFromConnectionActivity) {
                AppConfig.isComeFromConnectionActivity = false;
                AppLogs.i("home fragment onResume switch page to voice ");
            }
        }
    }

    private void initDeviceChange() {
        String upperName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
        Log.d("MISS", " initDeviceChange ---- " + upperName);
        // Every call creates new page instances and a new list. The pager does not show them until
        // initTab runs.
        if (upperName.startsWith("SPECTRUMLITE")) {
            initChildF1LFragments();
        } else {
            initChildFragments();
        }
    }

    private void initChildFragments() {
        connectionFragment = new F3ChargerConnectionFragment();// 1.我的设备
        findCarFragment = new FindCarFragment();// 2.定位
        voltageFragment = new VoltageFragment();// 3.电压变换
        colorPickerFragment = new ColorPickerFragment();// 4.灯光设置
        f3SettingFragment = new F3SettingFragment();// 5.设置
        // The order must match f3TabIcons, with settings last, because changeSettingIcon and
        // getSettingPosition treat the last index as the settings tab.
        fragments = new ArrayList<>();
        fragments.add(connectionFragment);
        fragments.add(findCarFragment);
        fragments.add(voltageFragment);
        fragments.add(colorPickerFragment);
        fragments.add(f3SettingFragment);
    }

    private void initChildF1LFragments() {
        connectionFragment = new F3ChargerConnectionFragment();// 1.我的设备
        colorPickerFragment = new ColorPickerFragment();// 2.氛围灯光设置
        f3SettingFragment = new F3SettingFragment();// 3.设置
        // The order must match f1lTabIcons. Settings is at index 2, which getSettingPosition
        // returns for this family.
        fragments = new ArrayList<>();
        fragments.add(connectionFragment);
        fragments.add(colorPickerFragment);
        fragments.add(f3SettingFragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void needUpdateFirmware(NeedUpdateEvent event) {
        AppLogs.i("needUpdateFirmware: " + event.isNeedUpdate());
        // Passes the update flag straight to the settings tab red dot. changeSettingIcon ignores
        // calls that do not change it.
        changeSettingIcon(event.isNeedUpdate());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllChargerConfigRead(AllChargerConfigRead vo) {
        AppLogs.d(TAG, "onAllChargerConfigRead");
        // Re-runs the update check once the charger configuration has been read, so the result can
        // use the fresh device data.
        homeFragmentPresenter.checkUpdate();
    }

    private void showForceUpdateDialog() {
        // A dialog is skipped only when another one was already shown and less than 5 s have
        // passed since onCreate. For example, at 3 s with the flag set it is skipped; at 7 s it
        // shows.
        if (AppOpenShowDialogManager.getInstance().isHasShowDialog() && isInAppOpenShortPeriod()) {
            return;
        }
        //设置已经展示过弹框的标志
        AppOpenShowDialogManager.getInstance().setHasShowDialog(true);

        // The forced variant has only the positive button and does not close on an outside touch.
        new MaterialDialog.Builder(getActivity())
                .positiveText(getString(R.string.update_device_negative_alert_positive))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SPHelper helper = SPHelper.get(mActivity, "f4-app");
                        RxPermissions rxPermissions = new RxPermissions(mActivity);
                        //请求写入sdcard权限
                        rxPermissions.requestEachCombined("android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE")
                                .subscribe(new Consumer<Permission>() {
                                    @Override
                                    public void accept(Permission permission) throws Exception {
                                        // Granted starts the update and clears file_permission. A
                                        // denial without rationale sets file_permission, and only
                                        // a second such denial (flag already true) opens the
                                        // settings prompt. A denial with rationale clears the
                                        // flag.
                                        if (permission.granted) {
                                            startUpdateActivity();
                                            helper.putBoolean("file_permission", false).apply();
                                        } else if (!permission.shouldShowRequestPermissionRationale) {
                                            boolean hasFilePermission = helper.getBoolean("file_permission", false);
                                            if (hasFilePermission) {
                                                showNeedSDCard();
                                            }
                                            helper.putBoolean("file_permission", true).apply();
                                        } else {
                                            helper.putBoolean("file_permission", false).apply();
                                        }

                                    }
                                });

                    }
                })
                .canceledOnTouchOutside(false)
                .content(String.format(getString(R.string.update_device_negative_alert_content), VersionUtils.translateFirmwareVersion
                        (mUpdateDataResponse.app_version)))
                .title(getString(R.string.update_device_negative_alert_title))
                .show();
    }

    private void showNeedSDCard() {
        // Opens the dialog that sends the user to system settings to grant storage access, which
        // the update download needs.
        UiUtils.showGoPermissionSettingDialog(mActivity, getString(R.string.sd_card_permission_need), getString(R.string
                .update_device_setting_alert_content));
    }

    /**
     * Same gate and permission flow as the forced dialog, plus a "later" button.
     */
    private void showGeneralUpdateDialog() {
        if (AppOpenShowDialogManager.getInstance().isHasShowDialog() && isInAppOpenShortPeriod()) {
            return;
        }
        //设置已经展示过弹框的标志
        AppOpenShowDialogManager.getInstance().setHasShowDialog(true);

        new MaterialDialog.Builder(getActivity())
                .positiveText(getString(R.string.update_device_negative_alert_positive))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SPHelper helper = SPHelper.get(mActivity, "f4-app");

                        RxPermissions rxPermissions = new RxPermissions(mActivity);
                        //请求写入sdcard权限
                        rxPermissions.requestEachCombined("android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE")
                                .subscribe(new Consumer<Permission>() {
                                    @Override
                                    public void accept(Permission permission) throws Exception {
                                        if (permission.granted) {
                                            startUpdateActivity();
                                            helper.putBoolean("file_permission", false).apply();
                                        } else if (!permission.shouldShowRequestPermissionRationale) {
                                            boolean hasFilePermission = helper.getBoolean("file_permission", false);
                                            if (hasFilePermission) {
                                                showNeedSDCard();
                                            }
                                            helper.putBoolean("file_permission", true).apply();
                                        } else {
                                            helper.putBoolean("file_permission", false).apply();
                                        }

                                    }
                                });
                    }
                })
                .negativeText(getString(R.string.later_l))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (mUpdateDialog != null) {
                            mUpdateDialog.dismiss();
                        }
                        // "Later" stores today's date as current_time. checkUpdateForResult
                        // compares that date with today to decide whether to show the general
                        // dialog again.
                        SPHelper deviceHelper = DeviceSpUtil.getDeviceHelper(getContext());
                        deviceHelper.putString("current_time", getCurrentTime()).apply();
                    }
                })
                .canceledOnTouchOutside(false)
                .content(String.format(getString(R.string.update_device_negative_alert_content), VersionUtils.translateFirmwareVersion
                        (mUpdateDataResponse.app_version)))
                .title(getString(R.string.update_device_negative_alert_title))
                .show();
    }

    //判断是否处于页面创建后的5秒内
    private boolean isInAppOpenShortPeriod() {
        // Measured with elapsedRealtime, so clock changes do not affect it. Created at 10,000 ms:
        // 14,999 gives true and 15,000 gives false.
        return SystemClock.elapsedRealtime() - cureateTime < SHORT_PERIOD;
    }

    //获取当前的日期
    private String getCurrentTime() {
        // A day-level string in the same format that is stored under current_time and compared in
        // checkUpdateForResult.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return sdf.format(date);
    }

    @Override
    public void goToAppRate() {
        String appPackageName = getContext().getPackageName();
        try {
            // Tries the Play Store app through a market URI pinned to com.android.vending. If
            // startActivity throws, it falls back to the web store page in the in-app WebView, and
            // if that fails too it shows a toast.
            Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            appStoreIntent.setPackage("com.android.vending");
            startActivity(appStoreIntent);
        } catch (Exception e) {
            try {
                String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                RoavVivaWebViewActivity.startActivity(getActivity(), url, null);
            } catch (Exception e1) {
                Toast.makeText(getActivity(), getString(R.string.google_play_not_found), Toast.LENGTH_SHORT).show();
                AppLogs.d(TAG, "start google play failed!");
            }
        }
    }

    private String currentCampaignName;
    private long gotoAmazonTime = 0; // 记录手动跳转的时间
    private boolean hasRecordAmazon = false; // 标记是否已经上报
    private String jumpMetod;

    @Override
    public void gotoAmazon(CampaignPushCheckData campaignPushCheckData) {
        // The campaign name and launch time are recorded before any attempt, so onStart can report
        // the stay time even if only the fallback opens.
        currentCampaignName = campaignPushCheckData.campaign_name;
        gotoAmazonTime = System.currentTimeMillis();
        // 跳转到 amazon.app
        Log.d("MISS", " gotoAmazon ---------- " + campaignPushCheckData.url_ex + " --- " + campaignPushCheckData.url);

        try {
            // Tries url_ex first. If no app takes it, url opens in the browser. jumpMetod records
            // the path that succeeded, and each path reports a zero-second stay right away.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaignPushCheckData.url_ex)));

            jumpMetod = "AmazonApp";

            ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);
        } catch (Exception e) {
            // 处理 amazon.app 未安装的情况
            try {
                LauncherUtils.launchBrowser(getContext(), campaignPushCheckData.url);

                jumpMetod = "ExternalWebview";
                ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);
            } catch (Exception e1) {
                AppLogs.d(TAG, "start amazon play failed!");
            }
        }
    }

    @Override
    public void chatWithRoav() {
        RoavVivaWebViewActivity.startChatWithRoav(getActivity());
    }

    public void checkAndShowKeepAliveFailedNotify() {
        // Shows the banner only when optimization is supported and keep-alive failed. Nothing here
        // hides it again; only the banner's click handlers do.
        if (KeepAliveManager.getInstance().isSupportOptimize() && KeepAliveManager.getInstance().isKeepAliveFailed()) {
            keepFailedNotify.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts false, so changeSettingIcon(false) is a no-op until a red dot has been set once.
     */
    private boolean mHasRedDot;

    /**
     * Acts only when the red-dot state changes. It rewrites the last entry of both families'
     * icon arrays, so tabs rebuilt later also show the dot.
     */
    public void changeSettingIcon(boolean hasRedDot) {
        if (mHasRedDot != hasRedDot) {
            mHasRedDot = hasRedDot;
            {
                int length = f1lTabIcons.length;
                if (mHasRedDot) {
                    f1lTabIcons[length - 1] = R.drawable.icon_setting_red_n;
                    f1lTabSelectIcons[length - 1] = R.drawable.icon_setting_red_p;
                } else {
                    f1lTabIcons[length - 1] = R.drawable.icon_setting_n;
                    f1lTabSelectIcons[length - 1] = R.drawable.icon_setting_p;
                }
            }
            {
                int length = f3TabIcons.length;
                if (mHasRedDot) {
                    f3TabIcons[length - 1] = R.drawable.icon_setting_red_n;
                    f3TabSelectIcons[length - 1] = R.drawable.icon_setting_red_p;
                } else {
                    f3TabIcons[length - 1] = R.drawable.icon_setting_n;
                    f3TabSelectIcons[length - 1] = R.drawable.icon_setting_p;
                }
            }
            // Redraws the settings tab, selected only if the pager is on it. For example, with
            // five pages and page 4 showing, it gets the red selected icon.
            int currentItem = viewPager.getCurrentItem();
            setTabIcon(tabLayout.getTabAt(getSettingPosition()), currentItem == getSettingPosition());
        }
    }

    public void setViewPageIndex(final int pageIndex) {
        // Runs the switch through runOnUiThread. The index must fit the adapter: with three pages,
        // 0 to 2 are accepted and 3 is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewPager != null && viewPager.getAdapter() != null && pageIndex <= viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(pageIndex, false);
                    TabLayout.Tab tab = tabLayout.getTabAt(pageIndex);
                    setTabIcon(tab, true);
                }
            }
        });
    }
}
