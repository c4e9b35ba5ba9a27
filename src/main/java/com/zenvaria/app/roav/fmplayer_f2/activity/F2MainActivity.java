/*
 * Runs the F2 device's main screen: a five-page view pager switched by a bottom radio group, a
 * title bar whose icons show only on the first page, and a left drawer that holds the user-center
 * page. initViewData builds the fragment list before it attaches the adapter and the tab listener,
 * then queues delayed jobs on the shared handler, and onDestroy clears them. Bus events and
 * onResume give the presenter the stored devices and reconnect the saved Bluetooth address, and an
 * SN event starts an OTA check. The activity also runs the camera capture for car finding with its
 * permission handling, plus the store and campaign jumps, and onStart reports how long the user
 * was away after a campaign jump.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.bean.PhotoExistChangeVo;
import com.zenvaria.app.roav.fmplayer_f2.fragments.FindCarFragment;
import com.zenvaria.app.roav.fmplayer_f2.fragments.FmFragment;
import com.zenvaria.app.roav.fmplayer_f2.fragments.FmTransmitterFragment;
import com.zenvaria.app.roav.fmplayer_f2.fragments.ReadyConnectFragment;
import com.zenvaria.app.roav.fmplayer_f2.fragments.SettingFragment;
import com.zenvaria.app.roav.fmplayer_f2.fragments.UserCenterFragment;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.presenter.MainPresenter;
import com.zenvaria.app.roav.fmplayer_f2.update.CheckOtaUpdate;
import com.zenvaria.app.roav.fmplayer_f2.utils.CurrentPictureDialog;
import com.zenvaria.app.roav.fmplayer_f2.view.MainView;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.bean.F1BluetoothState;
import com.qc.app.bt.bean.SnNumber;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.MainClassUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;
import com.qc.app.library.views.NoScrollViewPager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.nortetia.roav.base.util.FileUtil;
import com.nortetia.roav.review.CampaignPushCheckData;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.utils.system.LauncherUtils;
import com.nortetia.roav.utils.ui.UIKit;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The route path lets other modules open this screen through ARouter, and the connect_jump_flag
 * extra chooses the starting page.
 */
@Route(path = "/roav_f2/main")
public class F2MainActivity extends BaseAppCompatActivity implements MainView {
    public static final String IS_FROM_SUCCESS_NOTIFICATION = "isFromSuccessNotification";
    /**
     * When this extra is true, initViewData or onNewIntent asks for a manual photo after a 2000 ms
     * delay.
     */
    public static final String IS_FROM_WEAK_GPS = "isFromWeakGps";
    /**
     * Request code for the permission-settings screen. On return, onActivityResult resumes the
     * capture with the stored hasManualPhoto if the camera permission is now granted.
     */
    private static final int SETTING_CAMERA = 3006;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private CommonPreferenceUtil commonPreferenceUtil;
    private String currentCampaignName;
    private DrawerLayout drawerLayout;
    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
     * exits the app.
     */
    private long exitTime;
    private List<Fragment> fragments;
    private String jumpMetod;
    private NoScrollViewPager pager;
    private PreferenceUtil preferenceUtil;
    private MainPresenter presenter;
    private String sn;
    private RadioGroup tabRg;
    private TitleView titleView;
    /**
     * One page index shared by the pager, the title and the checked tab. It is 0 by default, or
     * the value of the connect_jump_flag extra.
     */
    private int mSelectedPageIndex = 0;
    /**
     * Set when a campaign link is opened, and onStart uses it to report how long the user was
     * away. Zero means no jump has happened.
     */
    private long gotoAmazonTime = 0L;
    /**
     * Once true, the return time is not reported again. Nothing resets it, so only the first
     * return after a campaign jump is reported for each activity instance.
     */
    private boolean hasRecordAmazon = false;
    /**
     * Holds the manual flag of the last permission request, so the capture can resume after the
     * user comes back from the settings screen.
     */
    private boolean hasManualPhoto = false;
    private CheckOtaUpdate checkOtaUpdate;
    /**
     * Main-thread handler for every delayed start-up job. onDestroy clears its queue so none of
     * those jobs run after the activity is gone.
     */
    private final Handler handler = new Handler();

    /**
     * Reads the starting page; if the extra is absent, page 0 is used.
     */
    protected void getBundleExtras(Bundle extras) {
        this.mSelectedPageIndex = extras.getInt("connect_jump_flag", 0);
    }

    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_main;
    }

    protected void initViewsAndEvents() {
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // In monkey-test mode the drawer is locked closed (mode 1 is LOCK_MODE_LOCKED_CLOSED), and
        // initViewData never adds the drawer fragment, so random input cannot open it.
        if (AppConfig.isMONKEY()) {
            this.drawerLayout.setDrawerLockMode(1);
        }
        this.titleView = (TitleView) findViewById(R.id.title_view);
        this.pager = (NoScrollViewPager) findViewById(R.id.pager);
        this.tabRg = (RadioGroup) findViewById(R.id.tab_rg);
        initViewData();
    }

    private void initViewData() {
        // Stays true while this activity lives; onDestroy sets it back to false.
        AppConfig.appRunState = true;
        this.commonPreferenceUtil = CommonPreferenceUtil.getIntance(this);
        this.bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);
        this.preferenceUtil = PreferenceUtil.getIntance();
        // preferenceUtil is initialised with the saved device name before any of its getters are
        // called below.
        this.preferenceUtil.init(this, this.commonPreferenceUtil.getBluetoothDeviceName());
        // Runs only on the first F2 launch. It reads the stored SN, falls back to a fixed value
        // when that is empty, and sets the flag so later launches skip this block.
        if (!this.commonPreferenceUtil.isF2InApp()) {
            this.sn = this.preferenceUtil.getDeviceSn();
            if (this.sn == null || this.sn.equals("")) {
                this.sn = "R5111CB024";
            }
            this.commonPreferenceUtil.setF2InApp(true);
        }
        MainClassUtils.getInstance().setActivity(F2MainActivity.class);
        this.presenter = new MainPresenter(this);
        // This runs before initListener, so tabRg.check inside it does not fire the tab listener.
        // The pager gets its page later, once its adapter is set.
        setTitleString(this.mSelectedPageIndex);
        // The fragments must exist before the adapter is created, because MyPagerAdapter reads
        // this list for getItem and getCount.
        initTabFragments();
        if (this.commonPreferenceUtil.isFirstInApp()) {
            this.commonPreferenceUtil.setFirstInApp(false);
        }
        // After 3 s, records once that the user has used the device functions.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                if (!F2MainActivity.this.preferenceUtil.isUseFunction()) {
                    F2MainActivity.this.preferenceUtil.setHasUseFunction(true);
                }
            }
        }, 3000);
        // The adapter is attached only after the fragment list is built, and before setCurrentItem
        // selects the start page.
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        this.pager.setAdapter(adapter);
        // A limit equal to the page count keeps every tab fragment alive while switching tabs.
        this.pager.setOffscreenPageLimit(this.fragments.size());
        this.pager.setCurrentItem(this.mSelectedPageIndex, false);
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra(IS_FROM_WEAK_GPS, false)) {
                // When the screen is opened from the weak-GPS notification, it asks for the camera
                // after 2 s and takes a manual photo.
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        F2MainActivity.this.checkPermissionAndTakePicture(true);
                    }
                }, 2000);
            }
        }
        // After 1 s, shows the captured-picture dialog if takePicture flagged a manual photo and
        // the file exists. The flag is cleared first, so the dialog appears only once.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                File file = FindCarConfigManager.getInstance().getCaptureImageFile();
                if (file != null && F2MainActivity.this.preferenceUtil.hasManualPhoto() && file.exists()) {
                    F2MainActivity.this.preferenceUtil.setHasManualPhoto(false);
                    new CurrentPictureDialog(F2MainActivity.this, R.style.f2_Dialog).show();
                }
            }
        }, 1000);
        initListener();
        if (!AppConfig.isMONKEY()) {
            initDrawerLayout();
        }
        // The review check is the earliest delayed job (500 ms), and it passes this activity to
        // the presenter as host.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                F2MainActivity.this.presenter.checkReview(F2MainActivity.this);
            }
        }, 500);
    }

    private void initDrawerLayout() {
        this.drawerLayout.setScrimColor(getResources().getColor(R.color.f2_black_33000000));
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Puts UserCenterFragment into the drawer container. commitAllowingStateLoss commits even
        // after the state has been saved, where commit would throw.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.home_drawer_left, new UserCenterFragment());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens the left drawer when it is closed, and closes it when it is open.
     */
    public void toggleDrawer() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            this.drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void initListener() {
        // Maps each tab id to its page index, then syncs the title and the pager. Inside
        // setTitleString, tabRg.check is called for the id that is already checked, which does not
        // fire this listener again, so there is no loop. An unknown id keeps the previous index.
        this.tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if (checkId == R.id.tab_equipment_rb) {
                    F2MainActivity.this.mSelectedPageIndex = 0;
                } else if (checkId == R.id.tab_find_car_rb) {
                    F2MainActivity.this.mSelectedPageIndex = 1;
                } else if (checkId == R.id.tab_fm_rb) {
                    F2MainActivity.this.mSelectedPageIndex = 2;
                } else if (checkId == R.id.tab_more_setting_rb) {
                    F2MainActivity.this.mSelectedPageIndex = 3;
                } else if (checkId == R.id.tab_setting_rb) {
                    F2MainActivity.this.mSelectedPageIndex = 4;
                }
                F2MainActivity.this.setTitleString(F2MainActivity.this.mSelectedPageIndex);
                F2MainActivity.this.pager.setCurrentItem(F2MainActivity.this.mSelectedPageIndex, false);
            }
        });
    }

    /**
     * The order here fixes the page indices: 0 is ReadyConnectFragment, 2 FmFragment, 3
     * SettingFragment and 4 FmTransmitterFragment. setTitleString and the tab listener assume this
     * same order.
     */
    private void initTabFragments() {
        this.fragments = new ArrayList();
        this.fragments.add(new ReadyConnectFragment());
        // Index 1 is the find-car tab that the parking notifications open (connect_jump_flag=1).
        this.fragments.add(new FindCarFragment());
        this.fragments.add(new FmFragment());
        this.fragments.add(new SettingFragment());
        this.fragments.add(new FmTransmitterFragment());
    }

    /**
     * Sets the title text, the title-bar icons and the checked tab for a page index. For example,
     * index 3 shows f2_settings_tab_title and checks tab_more_setting_rb, while index 4 checks
     * tab_setting_rb. An index outside 0 to 4 changes nothing.
     */
    private void setTitleString(int index) {
        Log.e("devtag", "index " + index);
        switch (index) {
            case 0:
                this.titleView.setTitleText(R.string.f2_first_tab_title);
                displayView(true);
                this.tabRg.check(R.id.tab_equipment_rb);
                return;
            case 1:
                this.titleView.setTitleText(R.string.f2_second_tab_title);
                displayView(false);
                this.tabRg.check(R.id.tab_find_car_rb);
                return;
            case 2:
                this.titleView.setTitleText(R.string.f2_third_tab_title);
                displayView(false);
                this.tabRg.check(R.id.tab_fm_rb);
                return;
            case 3:
                this.titleView.setTitleText(R.string.f2_settings_tab_title);
                displayView(false);
                this.tabRg.check(R.id.tab_more_setting_rb);
                return;
            case 4:
                this.titleView.setTitleText(R.string.f2_fourth_tab_title);
                displayView(false);
                this.tabRg.check(R.id.tab_setting_rb);
                return;
            default:
                return;
        }
    }

    /**
     * On page 0 it shows both right icons, sets the centre icon image and enables the title and
     * the right area for taps. On every other page it hides the icons and disables both areas.
     */
    private void displayView(boolean show) {
        if (show) {
            this.titleView.centerRightIv.setVisibility(View.VISIBLE);
            this.titleView.rightIv.setVisibility(View.VISIBLE);
            this.titleView.centerRightIv.setImageResource(R.mipmap.f2_ic_nav_cbb);
            this.titleView.titleTv.setEnabled(true);
            this.titleView.rightRl.setEnabled(true);
            return;
        }
        // INVISIBLE hides the icons but keeps their space, so the title does not shift between
        // tabs.
        this.titleView.centerRightIv.setVisibility(View.INVISIBLE);
        this.titleView.rightIv.setVisibility(View.INVISIBLE);
        this.titleView.titleTv.setEnabled(false);
        this.titleView.rightRl.setEnabled(false);
    }

    /**
     * Handles bus events by code. Code 2, carrying a BluetoothState in state 1, reloads all stored
     * devices into the presenter and re-attaches the view. Code 20 starts an OTA check with the SN
     * kept in preferences. Code 26, in state 1 and while the presenter's jumpAPP flag is false,
     * copies the device name into the common preferences.
     */
    protected void onEventComming(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == 2) {
            BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
            if (bluetoothState != null && bluetoothState.getState() == 1) {
                this.presenter.updateDevices(CommonDataUtils.getInstance(this).queryAllData());
                this.presenter.attachView(this);
                if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(bluetoothState.getBluetoothDevice().getAddress()))) {
                }
            }
        } else if (eventCenter.getEventCode() == 20) {
            SnNumber snNumber = (SnNumber) eventCenter.getData();
            // F2BluetoothStateManager saves the SN before posting it.
            checkOtaUpdate(this.preferenceUtil.getDeviceSn());
        } else if (eventCenter.getEventCode() == 26) {
            F1BluetoothState f1BluetoothState = (F1BluetoothState) eventCenter.getData();
            if (f1BluetoothState != null && f1BluetoothState.getState() == 1 && !this.presenter.isJumpAPP()) {
                this.commonPreferenceUtil.setBluetoothDeviceName(this.preferenceUtil.getDeviceName());
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult requestCode" + requestCode + ":rc:" + resultCode);
        // Request 7 is the capture started in takePicture.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            // On success it records the capture time, posts that a photo now exists, opens
            // RecordPictureActivity and logs a tracker event.
            UIKit.showToast(this, getString(R.string.f2_success_record_photo));
            this.preferenceUtil.setRecordPictureTime(System.currentTimeMillis());
            EventBus.getDefault().post(new PhotoExistChangeVo(true));
            startActivity(new Intent(this, RecordPictureActivity.class));
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_WeakGPSNotification_Take Photo");
        } else if (requestCode == 7 && resultCode != -1) {
            Log.e("MISS", "delete picture");
            File file = FindCarConfigManager.getInstance().getCaptureImageFile();
            if (file == null) {
                return;
            }
            if (file.exists()) {
                file.delete();
            }
        }
        // This is the return from the settings screen opened by the permission dialog. The capture
        // resumes only if the camera permission is now granted.
        if (requestCode == SETTING_CAMERA && isShowLocationPermission()) {
            takePicture(this.hasManualPhoto);
        }
    }

    /**
     * Returns true when CAMERA is granted (0 is PERMISSION_GRANTED); only the camera permission is
     * checked.
     */
    public boolean isShowLocationPermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0;
    }

    /**
     * Does nothing without external storage; otherwise it requests CAMERA and takes the picture
     * when the permission is granted. The cameraPermission preference tracks denials that come
     * without a rationale: the first such denial only sets it, and the next one shows a dialog
     * that opens app settings with request SETTING_CAMERA. A grant, or a denial with a rationale,
     * clears it.
     */
    public void checkPermissionAndTakePicture(final boolean hasManualPhoto) {
        if (FileUtil.hasExternalStorage()) {
            this.hasManualPhoto = hasManualPhoto;
            new RxPermissions(this).requestEach("android.permission.CAMERA").subscribe(new Consumer<Permission>() {
                public void accept(Permission permission) throws Exception {
                    if (permission.granted) {
                        F2MainActivity.this.commonPreferenceUtil.setCameraPermission(false);
                        F2MainActivity.this.takePicture(hasManualPhoto);
                        return;
                    }
                    if (permission.shouldShowRequestPermissionRationale) {
                        F2MainActivity.this.commonPreferenceUtil.setCameraPermission(false);
                    } else {
                        if (F2MainActivity.this.commonPreferenceUtil.isCameraPermission()) {
                            UiUtils.showGoPermissionSettingDialog(F2MainActivity.this, F2MainActivity.this.getString(R.string.camer_permision_need), F2MainActivity.this.getString(R.string.open_camera_permission_tip), null, F2MainActivity.SETTING_CAMERA);
                        }
                        F2MainActivity.this.commonPreferenceUtil.setCameraPermission(true);
                    }
                }
            });
        }
    }

    /**
     * Captures to the file from FindCarConfigManager, and returns without launching the camera
     * when that file is null or no URI can be built. Before Android N it passes a file URI. From N
     * on, file URIs in intents throw FileUriExposedException, so it uses a FileProvider URI whose
     * authority is the package name, and any failure of getUriForFile aborts. The result arrives
     * in onActivityResult with request 7.
     */
    private void takePicture(boolean isManual) {
        if (isManual) {
            // Stored before the camera is launched, so the delayed check in initViewData can show
            // CurrentPictureDialog on a later start.
            this.preferenceUtil.setHasManualPhoto(true);
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (file != null) {
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                URI fileUri = null;
                try {
                    // Parsing the raw path as a URI throws for characters such as spaces, and the
                    // method then returns without capturing.
                    fileUri = new URI(file.getAbsolutePath());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                if (fileUri == null) {
                    return;
                }
                if ("content".equals(fileUri.getScheme())) {
                    uri = new Uri.Builder().path(fileUri.getPath()).authority(fileUri.getAuthority()).scheme("content").build();
                } else {
                    try {
                        uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName(), file);
                    } catch (Exception e2) {
                        return;
                    }
                }
            }
            if (uri != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra("output", uri);
                    startActivityForResult(intent, 7);
                    return;
                }
                intent.putExtra("output", uri);
                // The two grant flags give the camera app read and write access to the content URI;
                // without them it cannot write the photo.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, 7);
            }
        }
    }

    /**
     * Handles an intent delivered to the running activity. Unlike getBundleExtras, a missing
     * connect_jump_flag here selects page 1 rather than 0, and a weak-GPS extra again queues a
     * photo after 2 s.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("MISS", " onNewIntent ");
        if (intent != null && this.pager != null) {
            this.mSelectedPageIndex = intent.getIntExtra("connect_jump_flag", 1);
            setTitleString(this.mSelectedPageIndex);
            this.pager.setCurrentItem(this.mSelectedPageIndex, false);
            if (intent.getBooleanExtra(IS_FROM_WEAK_GPS, false)) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        F2MainActivity.this.checkPermissionAndTakePicture(true);
                    }
                }, 2000);
            }
        }
    }

    /**
     * On each resume it reloads the stored devices into the presenter and clears the presenter's
     * jump flag, so bus code 26 can update the device name again. It also reconnects to the saved
     * MAC address when a device manager exists. A null or empty address skips the reconnect, and
     * getRemoteDevice throws IllegalArgumentException for a malformed one.
     */
    protected void onResume() {
        super.onResume();
        List<CommonBean> lists = CommonDataUtils.getInstance(this).queryAllData();
        this.presenter.updateDevices(lists);
        this.presenter.attachView(this);
        this.presenter.setJumpAPP(false);
        CommonPreferenceUtil.getIntance(this).setInAppPosition(2);
        if (this.bluetoothTransferUtils.getBluetoothDeviceManager() != null) {
            String address = PreferenceUtil.getIntance().getMacAddress();
            if (address != null && !address.equals("")) {
                this.bluetoothTransferUtils.getBluetoothDeviceManager().connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
            }
        }
    }

    /**
     * Runs when the user comes back from the page opened by gotoAmazon. The elapsed milliseconds
     * are cast to int and then divided by 1000, so 45,300 ms reports 45 seconds, sent with the
     * campaign name and the jump method.
     */
    protected void onStart() {
        super.onStart();
        if (this.gotoAmazonTime != 0 && !this.hasRecordAmazon) {
            this.hasRecordAmazon = true;
            ReviewManager.getInstance().reportCampaignResult((int) (System.currentTimeMillis() - this.gotoAmazonTime) / 1000, true, this.currentCampaignName, this.jumpMetod);
        }
    }

    /**
     * Used by onStop and onBackPressed; it does nothing when the drawer is already closed.
     */
    private void closeDrawer() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    protected View getLoadingTargetView() {
        return null;
    }

    protected void onNetworkConnected(NetUtils.NetType type) {
    }

    protected void onNetworkDisConnected() {
    }

    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    protected boolean isBindEventBusHere() {
        return true;
    }

    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    public TitleView getTitleView() {
        return this.titleView;
    }

    /**
     * Opens the app's page in the Play Store app. If that throws, for example because no store app
     * is installed, it opens the web page in BaseWebViewActivity. If that fails too, it shows a
     * short toast (duration 0 is LENGTH_SHORT).
     */
    public void goToAppRate() {
        String packageName = getPackageName();
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            try {
                BaseWebViewActivity.launch(this, null, "https://play.google.com/store/apps/details?id=" + packageName);
            } catch (Exception e1) {
                Toast.makeText(this, getString(R.string.google_play_not_found), 0).show();
                AppLogs.d("MISS", "start google play failed!");
            }
        }
    }

    /**
     * Stores the campaign name and start time for onStart, then opens url_ex with ACTION_VIEW and
     * reports a zero-duration result with method AmazonApp. If no activity handles that URL, it
     * opens url in a browser with method ExternalWebview. gotoAmazonTime is set before either
     * attempt, so onStart reports a return even when both attempts fail.
     */
    public void gotoAmazon(CampaignPushCheckData campaignPushCheckData) {
        this.currentCampaignName = campaignPushCheckData.campaign_name;
        this.gotoAmazonTime = System.currentTimeMillis();
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(campaignPushCheckData.url_ex)));
            this.jumpMetod = "AmazonApp";
            ReviewManager.getInstance().reportCampaignResult(0, true, this.currentCampaignName, this.jumpMetod);
        } catch (Exception e) {
            try {
                LauncherUtils.launchBrowser(this, campaignPushCheckData.url);
                this.jumpMetod = "ExternalWebview";
                ReviewManager.getInstance().reportCampaignResult(0, true, this.currentCampaignName, this.jumpMetod);
            } catch (Exception e2) {
                AppLogs.d("MISS", "start amazon play failed!");
            }
        }
    }

    /**
     * Opens the chat page in BaseWebViewActivity, using the URL that AppConfig builds for the F2_
     * prefix.
     */
    public void chatWithRoav() {
        BaseWebViewActivity.launch(this, getString(R.string.chat_with_roav), AppConfig.getChatUrl(this, "F2_"));
    }

    /**
     * keyCode 4 is KEYCODE_BACK and action 0 is ACTION_DOWN, and every other key goes to super.
     * The first back press shows a toast and stamps exitTime; another press within 2000 ms exits
     * every activity through BaseAppManager. The event is consumed in both cases.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != 4 || event.getAction() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        if (System.currentTimeMillis() - this.exitTime > 2000) {
            ToastUtils.showShortToast(R.string.f2_press_again_to_exit);
            this.exitTime = System.currentTimeMillis();
        } else {
            BaseAppManager.getInstance().exit(false);
        }
        return true;
    }

    /**
     * Reads the firmware version and device ID from the Bluetooth device manager and saves the ID;
     * with no manager, both stay empty. The check runs only when the ID, the version and the
     * stored MAC address are all non-empty, and it runs as a check the user did not start. An
     * empty SN becomes the same fixed value used in initViewData. The checker is kept so onDestroy
     * can dismiss its dialog.
     */
    private void checkOtaUpdate(String sn) {
        String version = "";
        String deviceId = "";
        if (this.bluetoothTransferUtils.getBluetoothDeviceManager() != null) {
            version = this.bluetoothTransferUtils.getBluetoothDeviceManager().getFirmwareVersion();
            deviceId = this.bluetoothTransferUtils.getBluetoothDeviceManager().getFirmwareDeviceID();
            this.preferenceUtil.setFirmwareDeviceId(deviceId);
        }
        if (sn == null || sn.equals("")) {
            sn = "R5111CB024";
        }
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(this.commonPreferenceUtil.getMacAddress())) {
            this.checkOtaUpdate = new CheckOtaUpdate.Builder(this).setCheckUpdateByUser(false).setVersionName(version).setDeviceSn(sn).setDeviceId(deviceId).build();
            this.checkOtaUpdate.check();
        }
    }

    /**
     * Closes the drawer, so the activity comes back with the drawer closed.
     */
    protected void onStop() {
        super.onStop();
        closeDrawer();
    }

    /**
     * Clears appRunState, drops every pending handler job from start-up or onNewIntent, and
     * detaches the presenter.
     */
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.appRunState = false;
        this.handler.removeCallbacksAndMessages(null);
        if (this.presenter != null) {
            this.presenter.detachView();
        }
        // Dismisses the dialog of the running OTA check, if any.
        if (this.checkOtaUpdate != null) {
            this.checkOtaUpdate.dismissDialog();
        }
    }

    /**
     * Back presses that reach here only close the drawer; exiting the app is handled in onKeyDown.
     */
    public void onBackPressed() {
        closeDrawer();
    }

    /**
     * Serves the prebuilt fragment list in the order of initTabFragments, matching
     * mSelectedPageIndex.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the instance built in initTabFragments, so each page keeps the same fragment for
         * the activity's lifetime.
         */
        public Fragment getItem(int position) {
            return F2MainActivity.this.fragments.get(position);
        }

        public int getCount() {
            return F2MainActivity.this.fragments.size();
        }
    }
}
