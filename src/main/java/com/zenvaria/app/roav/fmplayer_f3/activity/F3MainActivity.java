/*
 * Hosts five tab fragments in a pager that cannot be swiped, and keeps a radio-button tab bar and
 * a title bar matched to the page on screen. A left drawer holds a user-center fragment. The
 * starting page comes from the "connect_jump_flag" extra, both at launch and through onNewIntent.
 * Bus events start an over-the-air firmware check or save the device name, and every onResume
 * reconnects to the stored Bluetooth address. The activity also runs a camera capture for the car
 * finder behind a runtime permission check, and carries out the presenter's review actions: the
 * store listing, a campaign link whose time away is reported on return, and a chat page.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.PhotoExistChangeVo;
import com.zenvaria.app.roav.fmplayer_f3.fragments.FindCarFragment;
import com.zenvaria.app.roav.fmplayer_f3.fragments.FmFragment;
import com.zenvaria.app.roav.fmplayer_f3.fragments.FmTransmitterFragment;
import com.zenvaria.app.roav.fmplayer_f3.fragments.ReadyConnectFragment;
import com.zenvaria.app.roav.fmplayer_f3.fragments.SettingFragment;
import com.zenvaria.app.roav.fmplayer_f3.fragments.UserCenterFragment;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.presenter.MainPresenter;
import com.zenvaria.app.roav.fmplayer_f3.update.CheckOtaUpdate;
import com.zenvaria.app.roav.fmplayer_f3.utils.CurrentPictureDialog;
import com.zenvaria.app.roav.fmplayer_f3.view.MainView;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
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
import com.qc.app.library.utils.other.SystemUtil;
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

@Route(path = "/roav_f3/main")
public class F3MainActivity extends BaseAppCompatActivity implements MainView {

    /**
     * Intent extra flag. When it is true, at launch or in onNewIntent, the camera flow starts 2
     * seconds later with hasManualPhoto set to true.
     */
    public static final String IS_FROM_WEAK_GPS = "isFromWeakGps";
    public static final String IS_FROM_SUCCESS_NOTIFICATION = "isFromSuccessNotification";
    private RadioGroup tabRg;
    private TitleView titleView;
    private NoScrollViewPager pager;
    private List<Fragment> fragments;
    /**
     * Page index from 0 to 4, shared by the pager, the tab bar and the title. It is set from the
     * launch extras, from tab clicks and from new intents.
     */
    private int mSelectedPageIndex = 0;
    private CommonPreferenceUtil commonPreferenceUtil;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
     * exits the app.
     */
    private long exitTime;
    private PreferenceUtil preferenceUtil;
    /**
     * Set only on the first pass through initViewData in which isF3InApp is still false, from the
     * stored serial or the fixed fallback.
     */
    private String sn;
    private MainPresenter presenter;
    /**
     * Moment the campaign link was opened. Zero means no link has been opened yet, and onStart
     * uses the value to work out how long the user stayed away.
     */
    private long gotoAmazonTime = 0;
    private String currentCampaignName;
    /**
     * Never reset, so onStart reports the stay time for only the first campaign jump in each
     * activity instance.
     */
    private boolean hasRecordAmazon = false;
    private DrawerLayout drawerLayout;
    /**
     * Request code for the system settings screen opened by the permission dialog. When that
     * screen returns, onActivityResult checks the camera permission again.
     */
    private static final int SETTING_CAMERA = 3006;
    /**
     * Holds the flag passed to checkPermissionAndTakePicture, so the retry after SETTING_CAMERA
     * uses the same value.
     */
    private boolean hasManualPhoto = false;
    /**
     * Label for how the campaign link was opened. It is sent with both the immediate report and
     * the later stay-time report.
     */
    private String jumpMetod;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // A missing extra selects page 0 here. onNewIntent falls back to page 1 instead.
        mSelectedPageIndex = extras.getInt("connect_jump_flag", 0);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_main;
    }

    @Override
    protected void initViewsAndEvents() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (AppConfig.isMONKEY()) {
            // In monkey test mode the drawer stays locked closed, and initViewData also skips
            // filling it.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        titleView = (TitleView) findViewById(R.id.title_view);
        pager = (NoScrollViewPager) findViewById(R.id.pager);
        tabRg = (RadioGroup) findViewById(R.id.tab_rg);
        initViewData();
    }

    private void initViewData() {
        Log.e("MISS", " StatusBarHeight ------- " + SystemUtil.getStatusBarHeight(F3MainActivity.this));
        // Global run flag. It is set true here and set false again in onDestroy.
        AppConfig.appRunState = true;
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(this);
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);
        MainClassUtils.getInstance().setActivity(F3MainActivity.class);
        preferenceUtil = PreferenceUtil.getIntance();
        presenter = new MainPresenter(this);

        // Loads the per-device preferences under the saved device name, before the stored serial
        // is read below.
        preferenceUtil.init(F3MainActivity.this, commonPreferenceUtil.getBluetoothDeviceName());

        //第一次进app,没有连接设备的情况下,默认给用户一个R5132CB024的kernel和firmware的组合
        if (!commonPreferenceUtil.isF3InApp()) {
            if (preferenceUtil != null) {
                sn = preferenceUtil.getDeviceSn();
            }
            // A missing or empty stored serial falls back to a fixed default. checkOtaUpdate uses
            // the same fallback.
            if (sn == null || sn.equals("")) {
                sn = "R5132CB024";
            }
            // Once this flag is set, the block does not run again on later launches.
            commonPreferenceUtil.setF3InApp(true);
        }
        // The tab listener is attached only later, in initListener. So the tabRg.check made here
        // marks the tab without firing a callback that would move the pager before it has an
        // adapter.
        setTitleString(mSelectedPageIndex);
        initTabFragments();

        if (commonPreferenceUtil.isFirstInApp()) {
            commonPreferenceUtil.setFirstInApp(false);
        }
        // After 3 seconds the "function used" preference is set, and only if it was not already
        // set.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!preferenceUtil.isUseFunction()) {
                    preferenceUtil.setHasUseFunction(true);
                }
            }
        }, 3000);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The offscreen limit equals the fragment count (5), so the views of all pages stay
        // created and switching tabs does not rebuild them.
        pager.setOffscreenPageLimit(fragments.size());
        // Jumps to the chosen page without a scroll animation.
        pager.setCurrentItem(mSelectedPageIndex, false);
        if (getIntent() != null) {
            // At launch the weak-GPS flag starts the photo flow 2 seconds later, as onNewIntent
            // does.
            boolean isNewIntentFromWeakGPS = getIntent().getBooleanExtra(IS_FROM_WEAK_GPS, false);
            if (isNewIntentFromWeakGPS) {
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionAndTakePicture(true);
                    }
                }, 2000);
            }
        }
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                File captureImageFile = FindCarConfigManager.getInstance().getCaptureImageFile();
                // A dialog is shown only if a manual photo was flagged and its file still exists.
                // The flag is cleared first, so the dialog appears once per photo.
                if (captureImageFile != null && preferenceUtil.hasManualPhoto() && captureImageFile.exists()) {
                    preferenceUtil.setHasManualPhoto(false);
                    CurrentPictureDialog dialog = new CurrentPictureDialog(F3MainActivity.this, R.style.f3_Dialog);
                    dialog.show();
                }
            }
        }, 1000L);
        // The review check runs 500 ms after start, as on the spectrum home.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The presenter gets this activity as its context for the review check.
                presenter.checkReview(F3MainActivity.this);
            }
        }, 500);
        // Attached after setTitleString has checked the starting tab, as explained above.
        initListener();
        if (!AppConfig.isMONKEY()) {
            initDrawerLayout();
        }
    }

    private void initDrawerLayout() {
        // Sets the dim colour drawn over the content while the drawer is open.
        drawerLayout.setScrimColor(getResources().getColor(R.color.f3_black_33000000));
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the drawer fragment be added even if the activity state has
        // already been saved. In that case the addition is not kept in the saved state.
        transaction.add(R.id.home_drawer_left, new UserCenterFragment());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Flips the left drawer: opens it if it is closed, closes it if it is open.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    private void initListener() {
        // Maps the checked radio id to a page index, then updates the title and the pager. An id
        // not listed here leaves the previous index in place.
        tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if (checkId == R.id.tab_equipment_rb) {
                    mSelectedPageIndex = 0;
                } else if (checkId == R.id.tab_find_car_rb) {
                    mSelectedPageIndex = 1;
                } else if (checkId == R.id.tab_fm_rb) {
                    mSelectedPageIndex = 2;
                } else if (checkId == R.id.tab_setting_rb) {
                    mSelectedPageIndex = 3;
                } else if (checkId == R.id.tab_fm_transmitter_rb) {
                    mSelectedPageIndex = 4;
                }
                // setTitleString checks the radio button that is already checked. RadioGroup
                // ignores a check of the current id, so this does not call the listener again.
                setTitleString(mSelectedPageIndex);
                pager.setCurrentItem(mSelectedPageIndex, false);
            }
        });
    }

    private void initTabFragments() {
        // The order of this list sets the page indexes used throughout the activity and returned
        // by MyPagerAdapter.
        fragments = new ArrayList<>();
        fragments.add(new ReadyConnectFragment());
        fragments.add(new FindCarFragment());
        fragments.add(new FmFragment());
        fragments.add(new SettingFragment());
        fragments.add(new FmTransmitterFragment());
    }

    /**
     * The indexes follow the order of the fragments list: 0 is ReadyConnectFragment, 1
     * FindCarFragment (the parking notifications open it), 2 FmFragment, 3 SettingFragment and 4
     * FmTransmitterFragment. Any other index changes nothing.
     */
    private void setTitleString(int index) {
        switch (index) {
            case 0:
                titleView.setTitleText(R.string.f3_first_tab_title);
                // Page 0 is the only page that shows and enables the extra title-bar controls.
                // Every other page hides them.
                displayView(true);
                tabRg.check(R.id.tab_equipment_rb);
                break;
            case 1:
                titleView.setTitleText(R.string.f3_car_finder);
                displayView(false);
                tabRg.check(R.id.tab_find_car_rb);
                break;
            case 2:
                titleView.setTitleText(R.string.f3_tab_fm);
                displayView(false);
                tabRg.check(R.id.tab_fm_rb);
                break;
            case 3:
                titleView.setTitleText(R.string.f3_fourth_tab_title);
                displayView(false);
                tabRg.check(R.id.tab_setting_rb);
                break;
            case 4:
                titleView.setTitleText(R.string.f3_fm_transmitter);
                displayView(false);
                tabRg.check(R.id.tab_fm_transmitter_rb);
                break;
            default:
                break;
        }
    }

    /**
     * true shows the right-side icons and enables the title and the right area. false makes the
     * icons INVISIBLE, so they still take up their layout space, and disables both.
     */
    private void displayView(boolean b) {
        if (b) {
            titleView.centerRightIv.setVisibility(View.VISIBLE);
            titleView.rightIv.setVisibility(View.VISIBLE);
            titleView.centerRightIv.setImageResource(R.mipmap.f3_ic_nav_cbb);
            titleView.titleTv.setEnabled(true);
            titleView.rightRl.setEnabled(true);
        } else {
            titleView.centerRightIv.setVisibility(View.INVISIBLE);
            titleView.rightIv.setVisibility(View.INVISIBLE);
            titleView.titleTv.setEnabled(false);
            titleView.rightRl.setEnabled(false);
        }
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Events are told apart by their code, and the data is cast to the type each code carries.
        if (eventCenter.getEventCode() == 2) {
            BluetoothState state = (BluetoothState) eventCenter.getData();
            if (state != null && state.getState() == 1) {
                if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(state.getBluetoothDevice().getAddress()))) {
                }
            }
        } else if (eventCenter.getEventCode() == 20) {
            SnNumber snNumber = (SnNumber) eventCenter.getData();
            // The state manager stores the SN before it posts this event.
            checkOtaUpdate(preferenceUtil.getDeviceSn());
        } else if (eventCenter.getEventCode() == 26) {
            F1BluetoothState state = (F1BluetoothState) eventCenter.getData();
            if (state != null && state.getState() == 1) {
                // The device name is saved only when the presenter does not report a jump to
                // another app. onResume resets that jump flag to false each time.
                if (!presenter.isJumpAPP()) {
                    commonPreferenceUtil.setBluetoothDeviceName(preferenceUtil.getDeviceName());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult requestCode" + requestCode + ":rc:" + resultCode);
        // Request code 7 comes from the camera launch in takePicture. On success the capture time
        // is saved, PhotoExistChangeVo(true) is posted on EventBus for subscribers, and the
        // picture screen opens.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            UIKit.showToast(this, getString(R.string.f3_success_record_photo));
            preferenceUtil.setRecordPictureTime(System.currentTimeMillis());
            EventBus.getDefault().post(new PhotoExistChangeVo(true));
            startActivity(new Intent(this, RecordPictureActivity.class));
            Tracker.sendEvent("CarFinder", "CarFinder_FindCar_WeakGPSNotification_Take Photo");
        } else if (requestCode == 7 && resultCode != RESULT_OK) {
            Log.d("MISS", " ---------------- 保存失败 ");
            // If the capture is cancelled or fails, the capture file is deleted. Existence checks
            // elsewhere, such as the delayed dialog in initViewData, then do not treat it as a
            // photo.
            FindCarConfigManager findCarConfigManager = FindCarConfigManager.getInstance();
            File captureImageFile = findCarConfigManager.getCaptureImageFile();
            if (captureImageFile == null) {
                return;
            }
            if (captureImageFile.exists()) {
                boolean delete = captureImageFile.delete();
            }
        }
        // On return from the settings screen, the camera is launched only if the permission is now
        // granted. It reuses the hasManualPhoto value stored by checkPermissionAndTakePicture.
        if (requestCode == SETTING_CAMERA) {
            if (isShowLocationPermission()) {
                takePicture(hasManualPhoto);
            }
        }
    }

    /**
     * 查看是否有相机权限
     */
    public boolean isShowLocationPermission() {
        // Checks the camera permission only.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 校验权限，并拍照
     *
     * @param hasManualPhoto
     */
    public void checkPermissionAndTakePicture(final boolean hasManualPhoto) {
        //判断是否有外部存储设备sdcard
        if (FileUtil.hasExternalStorage()) {
            // Stored so the retry after SETTING_CAMERA can pass the same flag to takePicture.
            this.hasManualPhoto = hasManualPhoto;
            RxPermissions rxPermissions = new RxPermissions(this);
            // requestEach emits one Permission per requested name, so here accept runs once, for
            // the camera.
            rxPermissions.requestEach(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                // `permission.name` is granted !
                                commonPreferenceUtil.setCameraPermission(false);
                                takePicture(hasManualPhoto);
                            } else if (!permission.shouldShowRequestPermissionRationale) {
                                // Denied permission with ask never again
                                // Need to go to the settings
                                if (commonPreferenceUtil.isCameraPermission()) {
                                    // The settings dialog opens only when the flag was already
                                    // true, which means a permanent denial has happened before.
                                    // Example: on the first never-ask denial the flag is false, so
                                    // no dialog appears and the flag becomes true. On the next
                                    // attempt the system denies at once and this dialog appears.
                                    UiUtils.showGoPermissionSettingDialog(F3MainActivity.this, getString(R.string.camer_permision_need), getString(R.string.open_camera_permission_tip), null, SETTING_CAMERA);
                                }
                                commonPreferenceUtil.setCameraPermission(true);
                            } else {
                                // Denied permission without ask never again
                                commonPreferenceUtil.setCameraPermission(false);
                            }
                        }
                    });
        }
    }


    /**
     * 启动拍照的activity
     *
     * @param hasManualPhoto 是不是手动用户主动拍的照
     */
    private void takePicture(boolean hasManualPhoto) {
        if (hasManualPhoto) {
            // The manual flag is stored in preferences before the camera starts. initViewData
            // reads it, checks that the file exists and clears it.
            preferenceUtil.setHasManualPhoto(true);
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File captureImageFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        // If there is no capture file, no camera activity is started.
        if (captureImageFile != null) {
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(captureImageFile);
            } else {
                URI imageUriHttp = null;
                try {
                    // The absolute path is parsed as a java.net.URI. For a plain path such as
                    // /storage/x.jpg the scheme is null, so the FileProvider branch runs. A path
                    // with characters that a URI does not allow fails to parse, and the method
                    // returns without launching.
                    imageUriHttp = new URI(captureImageFile.getAbsolutePath());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                if (imageUriHttp == null) {
                    return;
                }
                if ("content".equals(imageUriHttp.getScheme())) {
                    uri = new Uri.Builder()
                            .path(imageUriHttp.getPath())
                            .authority(imageUriHttp.getAuthority())
                            .scheme("content")
                            .build();
                } else {
                    // The provider authority is the package name, so it must match the
                    // FileProvider declared in the manifest. Any exception stops the launch.
                    try {
                        //大于7.0使用此方法
                        uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName(), captureImageFile);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
            if (uri != null) {
                //指定存储路径，拍照之后不从onActivityResult里面获取
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 7);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // These grants let the camera app read and write the content URI it receives.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, 7);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("MISS", " onNewIntent ");
        if (intent != null && pager != null) {
            // Without the extra, a new intent opens page 1, unlike the default of 0 used at
            // launch. The pager null check skips intents that arrive before the views exist.
            mSelectedPageIndex = intent.getIntExtra("connect_jump_flag", 1);
            setTitleString(mSelectedPageIndex);
            pager.setCurrentItem(mSelectedPageIndex, false);
            boolean isNewIntentFromWeakGPS = intent.getBooleanExtra(IS_FROM_WEAK_GPS, false);
            if (isNewIntentFromWeakGPS) {
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionAndTakePicture(true);
                    }
                }, 2000);
            }
        }

    }


    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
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

    /**
     * F3顶层导航条
     *
     * @return
     */
    @Override
    public TitleView getTitleView() {
        return titleView;
    }

    /**
     * Returns the pre-built fragments by position rather than creating new ones, so the count is
     * always the size of the fragments list.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the stored device list and attaches the presenter again. onDestroy
        // detaches it.
        List<CommonBean> commonBeen = CommonDataUtils.getInstance(this).queryAllData();
        presenter.updateDevices(commonBeen);
        presenter.attachView(this);
        presenter.setJumpAPP(false);
        CommonPreferenceUtil.getIntance(this).setInAppPosition(3);
        // When a device manager exists and a MAC address is stored, every resume asks the manager
        // to connect to that device.
        if (bluetoothTransferUtils.getBluetoothDeviceManager() != null) {
            String macAddress = PreferenceUtil.getIntance().getMacAddress();
            if (macAddress != null && !macAddress.equals("")) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(macAddress);
                bluetoothTransferUtils.getBluetoothDeviceManager().connect(mDevice);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (gotoAmazonTime != 0 && !hasRecordAmazon) {
            hasRecordAmazon = true;
            // The cast applies to the millisecond difference before the division. Example:
            // returning 90,500 ms after the jump gives 90 seconds, which is reported along with
            // the method label.
            int stayTime = (int) (System.currentTimeMillis() - gotoAmazonTime) / 1000;
            ReviewManager.getInstance().reportCampaignResult(stayTime, true, currentCampaignName, jumpMetod);
        }
    }

    /**
     * 如果抽屉打开的话，把它关闭掉
     */
    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }


    @Override
    public void goToAppRate() {
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            // setPackage targets the store app directly. If it is missing, startActivity throws,
            // the listing opens in the in-app web view instead, and a toast appears if that also
            // fails.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            try {
                String playUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
                BaseWebViewActivity.launch(this, null, playUrl);
            } catch (Exception e1) {
                Toast.makeText(this, getString(R.string.google_play_not_found), Toast.LENGTH_SHORT).show();
                AppLogs.d("MISS", "start google play failed!");
            }
        }
    }

    /**
     * 跳转到亚马逊
     *
     * @param reviewInfo
     */
    @Override
    public void gotoAmazon(CampaignPushCheckData reviewInfo) {
        // Name and time are saved before launching, so onStart can later report how long the user
        // stayed away.
        currentCampaignName = reviewInfo.campaign_name;
        gotoAmazonTime = System.currentTimeMillis();
        try {
            // The url_ex link is tried first and reviewInfo.url in a browser second. Each
            // successful path reports a stay of 0 at once, and onStart reports the real stay
            // later.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(reviewInfo.url_ex));
            startActivity(intent);
            jumpMetod = "AmazonApp";
            ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);
        } catch (Exception e) {
            try {
                LauncherUtils.launchBrowser(this, reviewInfo.url);
                jumpMetod = "ExternalWebview";
                ReviewManager.getInstance().reportCampaignResult(0, true, currentCampaignName, jumpMetod);
            } catch (Exception e1) {
                AppLogs.d("MISS", "start amazon play failed!");
            }
        }
    }

    @Override
    public void chatWithRoav() {
        // The chat URL is built with the "F3_" prefix and opened in the in-app web view.
        String chatUrl = AppConfig.getChatUrl(this, "F3_");
        BaseWebViewActivity.launch(this, getString(R.string.chat_with_roav), chatUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The first back press shows a toast and records the time. Because exitTime starts at 0,
        // the first press always takes this path. Example: presses at 0 s and 1.5 s exit the app,
        // while a second press at 2.5 s only toasts again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000L) {
                ToastUtils.showShortToast(R.string.f3_press_again_to_exit);
                exitTime = System.currentTimeMillis();
            } else {
                BaseAppManager.getInstance().exit(false);

            }
            // Returning true consumes the back key, so the superclass does not handle it.
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void checkOtaUpdate(String sn) {
        String firmwareVersion = "";
        String deviceId = "";
        // Firmware version and device ID stay empty when no device manager exists. Otherwise the
        // ID is also saved in the per-device preferences.
        if (bluetoothTransferUtils.getBluetoothDeviceManager() != null) {
            firmwareVersion = bluetoothTransferUtils.getBluetoothDeviceManager().getFirmwareVersion();
            deviceId = bluetoothTransferUtils.getBluetoothDeviceManager().getFirmwareDeviceID();
            preferenceUtil.setFirmwareDeviceId(deviceId);
        }
        String deviceSn = "";
        if (sn == null || sn.equals("")) {
            deviceSn = "R5132CB024";
        } else {
            deviceSn = sn;
        }
        CheckOtaUpdate checkOtaUpdate
                = new CheckOtaUpdate.Builder(mContext)
                .setCheckUpdateByUser(false)
                .setVersionName(firmwareVersion)
                .setDeviceSn(deviceSn)
                .setDeviceId(deviceId)
                .build();
        // The builder marks this as an automatic check, not one the user started.
        checkOtaUpdate.check();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the drawer when the activity is no longer visible, so the activity reappears with
        // it closed.
        closeDrawer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global run flag set in initViewData. The null check covers a destroy that
        // happens before initViewData has created the presenter.
        AppConfig.appRunState = false;
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back here only closes the drawer and never finishes the activity. Leaving the app goes
        // through the double press in onKeyDown.
        closeDrawer();
    }
}
