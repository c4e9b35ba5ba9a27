/*
 * Drives a device-picker screen. It checks that Bluetooth, the location service and location
 * permissions are ready, then runs discovery through a shared device manager. Matching devices are
 * collected into a list shown by a pager adapter with dot indicators, and a connection is started
 * to the device at the stored pager position. The `type` field moves between SCAN, CONNECT and
 * CONNECTING and gates most callbacks: discovery callbacks reset or advance it only from SCAN, the
 * 5-second handler acts only in CONNECT, and CONNECTING stops discovery from restarting. Two
 * handlers carry timers: `handler` ends a scan after 15 s if still in SCAN, and `mHandler`
 * switches to the connect layout 5 s after the first device is found. attachView must run before
 * scanning or connecting, because it creates the adapter those methods use.
 */
package com.zenvaria.app.roav.bt.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetia.roav.base.util.WeakHandler;
import com.zenvaria.app.roav.bt.R;
import com.zenvaria.app.roav.bt.adapter.DeviceAdapter;
import com.zenvaria.app.roav.bt.bean.MyBluetoothDevice;
import com.zenvaria.app.roav.bt.utils.DeviceImageUtil;
import com.zenvaria.app.roav.bt.view.MainView;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.dao.DeviceProfile;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Receives discovery callbacks because initBluetooth registers this presenter as the manager's
 * listener.
 */
public class MainPresenter extends BasePresenter<MainView> implements BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener {
    private Activity activity;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private BluetoothDeviceManager bluetoothDeviceManager;
    private GifDrawable gifDrawable;
    /**
     * Discovered devices in discovery order. The position stored in preferences indexes into this
     * list. It is cleared when a discovery starts in SCAN and in initPause.
     */
    private List<MyBluetoothDevice> devices;
    private DeviceAdapter adapter;
    /**
     * Built with a null callback and used only to delay the classic connect by 800 ms.
     */
    private WeakHandler weakHandler;
    /**
     * Set from outside; showConnected reads it to switch straight to the failure layout.
     */
    private boolean isConnectFail;
    private CommonDataUtils commonDataUtils;
    private CommonPreferenceUtil preferenceUtil;
    /**
     * One-shot flag: set when a device is found in CONNECT, then consumed by showCurrentDevices,
     * which highlights the stored dot and clears it.
     */
    private boolean isHasDevice;
    private BLEConnManager bleConnManager;
    /**
     * Kept so attachView can dismiss a settings dialog left open from an earlier attach.
     */
    private MaterialDialog materialDialog;
    /**
     * Starts at SCAN, so the first tap on the scan button runs a search rather than a connect.
     */
    public int type = ConnectType.SCAN;

    /**
     * MainPresenter
     *
     * @param activity 当前Activity
     */
    public MainPresenter(Activity activity) {
        this.activity = activity;
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance((activity.getApplication()));
        devices = new ArrayList<>();
        weakHandler = new WeakHandler(null);
        commonDataUtils = CommonDataUtils.getInstance(activity);
        preferenceUtil = CommonPreferenceUtil.getIntance(activity.getApplication());
        // The manager comes from the shared transfer singleton; if it is null, no discovery
        // callbacks arrive and discovery and connect calls do nothing.
        initBluetooth();

    }

    public void setConnectFail(boolean connectFail) {
        isConnectFail = connectFail;
    }

    /**
     * Public so it can be re-run to pick up the manager and re-register the listener later.
     */
    public void initBluetooth() {
        bleConnManager = BLEConnManager.getInstance();
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        if (null != bluetoothDeviceManager) {
            bluetoothDeviceManager.setOnBluetoothDeviceDiscoveryListener(this);
        }
    }

    public BluetoothDeviceManager getBluetoothDeviceManager() {
        return bluetoothDeviceManager;
    }

    @Override
    public void detachView() {
        // Removes the pending scan timeout and the 5-second layout message so neither touches a
        // detached view. The 15-second check in doConnect runs on its own Handler and guards with
        // a null view check instead.
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        super.detachView();
    }

    /**
     * True only when both fine and coarse location are granted; doSearchDevice asks the view to
     * request them otherwise.
     */
    public boolean isShowLocationPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 监听View的事件
     */
    private void initViewListener() {
        // Called from attachView after initViewData, so the adapter used in onPageSelected already
        // exists.
        if (null != getMvpView()) {

            if (null != getMvpView().getScanBgRl()) {
                getMvpView().getScanBgRl().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSearchDevice();
                    }
                });
            }

            if (null != getMvpView().getViewPager()) {
                getMvpView().getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The modulo maps the pager position into the device range; for example,
                        // position 5 with 3 devices selects dot 2. Dots follow the page only in
                        // CONNECT.
                        if (type == ConnectType.CONNECT) {
                            selectNavImage(position % devices.size());
                        }
                        showCurrentDevices();
                        // doConnect uses this stored index to pick the device, and
                        // showCurrentDevices and showConnectedFail use it to highlight the dot.
                        preferenceUtil.setDevicePosition(position % devices.size());
                        adapter.hasInstantiateItem(false);

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }

            if (null != getMvpView().getDeviceLeftIv()) {
                getMvpView().getDeviceLeftIv().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMvpView().getViewPager().previous();
                    }
                });
            }


            if (null != getMvpView().getDeviceRightIv()) {
                getMvpView().getDeviceRightIv().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMvpView().getViewPager().next();
                    }
                });
            }

        }
    }

    /**
     * One button both scans and connects: SCAN runs a search, while CONNECT or CONNECTING goes to
     * intoConnect.
     */
    public void startSearchDevice() {
        if (type == ConnectType.SCAN) {
            //Open Bluetooth and Location Permissions
            doSearchDevice();
        } else {
            //To a connection
            intoConnect();
        }
    }

    /**
     * Checks run in order: Bluetooth on, then location service on, then permissions granted. Each
     * failure routes to its own prompt and nothing is scanned.
     */
    public void doSearchDevice() {
        //Turn on the Bluetooth
        if (BluetoothUtil.isBluetoothEnable()) {
            //The location service must be enabled to scan
            if (isLocServiceEnable(activity)) {
                //Shows permission to access GPS location
                if (isShowLocationPermission()) {
                    type = ConnectType.SCAN;
                    adapter.hasInstantiateItem(false);
                    getMvpView().onDeviceSearch();
                    startGifDrawable();
                    // Discovery is scheduled unless both the classic transfer link and the BLE
                    // manager report connected. It runs 200 ms later on a Handler bound to the
                    // calling thread's looper.
                    if (!bluetoothTransferUtils.isConnected() || !bleConnManager.isConnected()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startDiscovery();
                            }
                        }, 200);
                    }
                    getMvpView().getViewPager().setScanScroll(true);
                } else {//Access to location permission denied
                    getMvpView().openLocationPermission();
                }
            } else {//The GPS is not open
                UiUtils.showLocationSettingDialog(activity, activity.getResources().getString(R.string.enable_location_to_find_car), null);
            }
        } else {//Did not turn on the Bluetooth
            getMvpView().openBT();
        }
    }

    /**
     * Starts a device search without the Bluetooth and location checks
     */
    public void onSerch() {
        // Repeats the permitted branch of doSearchDevice. The caller must already know Bluetooth
        // and location are ready; startDiscovery quietly does nothing while the manager reports
        // Bluetooth off.
        type = ConnectType.SCAN;
        adapter.hasInstantiateItem(false);
        getMvpView().onDeviceSearch();
        startGifDrawable();
        if (!bluetoothTransferUtils.isConnected() || !bleConnManager.isConnected()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDiscovery();
                }
            }, 200);
        }
        getMvpView().getViewPager().setScanScroll(true);
    }

    /**
     * 跳转到设置界面去设置权限
     *
     * @param content 对话框内容
     */
    public void showGoPermissionSettingDialog(Activity activity, String title, String content) {
        // The dialog cannot be closed by touching outside. Its positive button opens this app's
        // details page in system settings.
        materialDialog = new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText(activity.getText(com.qc.app.common.R.string.grant_permission))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        Intent localIntent = new Intent();
                        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(localIntent);
                    }
                })
                .negativeText(activity.getText(com.qc.app.common.R.string.later))
                .canceledOnTouchOutside(false)
                .build();
        materialDialog.show();
    }

    /***
     * 判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
     * @param context
     * @return true 表示开启
     */
    public boolean isLocServiceEnable(Context context) {
        // Returns true if either the GPS or the network provider is enabled; for example, GPS off
        // with network on still returns true.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    public void intoConnect() {
        //To determine whether to open the Bluetooth
        if (BluetoothUtil.isBluetoothEnable()) {
            // CONNECTING keeps onBluetoothDeviceDiscoveryFinished from restarting discovery and
            // makes the 5-second layout message return early.
            type = ConnectType.CONNECTING;
            // Items are rebuilt for the connecting layout before the view switches and the scale
            // animation plays.
            adapter.hasInstantiateItem(true);
            adapter.notifyDataSetChanged();
            getMvpView().getViewPager().setScanScroll(false);
            getMvpView().onDeviceConnected();
            adapter.doItemScaleAnimation();
            doConnect();
            // Discovery is cancelled after the connect request is issued; the classic branch of
            // connect also cancels it before its delayed connect.
            cancelDiscovery();
        } else {
            getMvpView().openBT();
        }
    }

    public void doConnect() {
        Log.d("MISS", " bt ---- doConnect ---- bluetoothDeviceManager ---- " + bluetoothDeviceManager);
        if (null != bluetoothDeviceManager) {
            // Requires the stored position to be a valid index into devices; List.get throws
            // otherwise.
            MyBluetoothDevice device = devices.get(preferenceUtil.getDevicePosition());
            connect(device);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 15 s, failure is reported if either the classic link is not connected
                    // or BLE reports disconnected; one of the two is enough.
                    if (!bluetoothTransferUtils.isConnected() || bleConnManager.isDisconnected()) {
                        if (null != getMvpView()) {
                            getMvpView().onConnectFailed();
                        }
                    }
                }
            }, 15 * 1000);
        }
    }

    /**
     * connect
     *
     * @param device my bluetooth device
     */
    private void connect(MyBluetoothDevice device) {
        Log.d("MISS", " bt ---- connect ----- ");
        // The event is posted on the default bus before any check, so it fires even when no
        // connect branch below runs.
        EventBus.getDefault().post(new ConnectDevice());
        try {
            if (null != device && null != device.getBluetoothDevice().getAddress()) {
                if (BluetoothUtil.isCanConnectDevice(device.getBluetoothDevice().getName())) {
                    // A BLE device whose address differs from the saved MAC is added as a new
                    // device and recorded in the database. When the address matches, forceConnect
                    // reconnects the saved device instead.
                    if (null != device.getBluetoothDevice() && null != device.getBluetoothDevice().getAddress() && !device.getBluetoothDevice().getAddress().equals(preferenceUtil.getMacAddress())) {
                        //BLE
                        bleConnManager.startAddDevice(device.getBluetoothDevice());
                        insertDevice(device.getBluetoothDevice());
                    } else {
                        bleConnManager.forceConnect();
                    }
                } else if (BluetoothUtil.isCanConnectDevice(BluetoothProfile.STATE_DISCONNECTED, BluetoothUtil.getMacAddressHeader(device.getBluetoothDevice().getAddress()))) {
                    Log.d("MISS", " bt ---- connect ----- F2连接");
                    //F2
                    cancelDiscovery();//在确定找到自己想要的设备后，可以关闭搜索的过程。
                    // The classic connect runs 800 ms after discovery is cancelled. The manager
                    // field is read again when the runnable runs.
                    weakHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("MISS", " bluetoothDeviceManager ----- " + bluetoothDeviceManager);
                            if (bluetoothDeviceManager != null) {
                                bluetoothDeviceManager.connect(device.getBluetoothDevice());
                                Log.d("MISS", " BluetoothDevice ------- " + device.getBluetoothDevice());
                            }
                        }
                    }, 800);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so a failed attempt surfaces only through
            // the 15-second check in doConnect.
            e.printStackTrace();
        }
    }

    /**
     * Upsert keyed by address: it inserts a new row when no row matches, or else overwrites name
     * and address on the first matching row, reusing its id.
     */
    private void insertDevice(BluetoothDevice bluetoothDevice) {
        DeviceProfile profile = new DeviceProfile();
        if (commonDataUtils.queryDeviceData(bluetoothDevice.getAddress()).size() <= 0 || commonDataUtils.queryDeviceData(bluetoothDevice.getAddress()).isEmpty()) {
            profile.setAddress(bluetoothDevice.getAddress());
            profile.setName(bluetoothDevice.getName());
            commonDataUtils.insertDeviceData(profile);
        } else {
            profile.setName(bluetoothDevice.getName());
            profile.setAddress(bluetoothDevice.getAddress());
            profile.setId(commonDataUtils.queryDeviceData(bluetoothDevice.getAddress()).get(0).getId());
            commonDataUtils.updateDeviceData(profile);
        }
    }

    /**
     * 初始化装圆点的容器
     */
    private void initDotViews() {
        // Rebuilds one dot per device with the first one dark. It is called after each new device
        // is added so the dot count matches the list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置圆点的外边距
        params.leftMargin = 10;
        params.rightMargin = 10;
        if (null != getMvpView()) {
            getMvpView().getIndicateLl().removeAllViews();
            for (int i = 0; i < devices.size(); i++) {
                // 循环加入点点
                ImageView imageView = new ImageView(activity);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.bt_ic_dot_gray);
                } else {
                    imageView.setImageResource(R.drawable.bt_ic_dot_light_gray);
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                getMvpView().getIndicateLl().addView(imageView, params);
            }
        }
    }

    /**
     * Darkens only the dot at position and lightens the rest; a position outside the child range
     * leaves every dot light.
     */
    public void selectNavImage(int position) {
        if (null != getMvpView()) {
            for (int i = 0; i < getMvpView().getIndicateLl().getChildCount(); i++) {
                ImageView imageView = (ImageView) getMvpView().getIndicateLl().getChildAt(i);
                if (i == position) {
                    imageView.setImageResource(R.drawable.bt_ic_dot_gray);
                } else {
                    imageView.setImageResource(R.drawable.bt_ic_dot_light_gray);
                }
            }
        }
    }

    /**
     * 绑定view，一般在初始化中调用该方法
     *
     * @param mainView the view associate with this presenter
     */
    @Override
    public void attachView(MainView mainView) {
        // Order matters: the adapter is created and set first, listeners are attached next, then
        // any stale dialog is dismissed.
        super.attachView(mainView);
        initViewData();
        initViewListener();
        if (materialDialog != null) {
            materialDialog.dismiss();
            materialDialog = null;
        }

    }


    /**
     * 初始化数据
     */
    private void initViewData() {
        // Each attach creates a fresh, empty adapter; it shows devices only after the next update
        // call.
        adapter = new DeviceAdapter(activity);
        if (null != getMvpView()) {
            getMvpView().getViewPager().setAdapter(adapter);
        }
    }

    /**
     * Only false does anything: it returns the UI to the scan-failed state on the UI thread and
     * resets type to SCAN. With true it is a no-op.
     */
    private void stopGifDrawable(boolean showStartView) {
        if (!showStartView) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != getMvpView()) {
                            getMvpView().getScanTv().setText(activity.getResources().getString(R.string.scan));
                            getMvpView().getLoadingSv().setVisibility(View.GONE);
                            getMvpView().getScanBgRl().setEnabled(true);
                            getMvpView().getScanFailTv().setVisibility(View.VISIBLE);
                            stop();
                            type = ConnectType.SCAN;
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("all")
        @Override
        public void handleMessage(Message msg) {
            if (type == ConnectType.SCAN) {
                stopGifDrawable(false);
            }

        }
    };

    private void startGifDrawable() {
        // Any earlier timeout message is removed, so a restarted scan gets its full timeout.
        stopGifDrawable(true);
        handler.removeCallbacksAndMessages(null);
        Message m = handler.obtainMessage();
        // Scan timeout of 15 000 ms, matching the connect-failure check in doConnect.
        long delayMillis = (long) (15 * 1000);
        handler.sendMessageDelayed(m, delayMillis);
    }

    public void stop() {
        // Caches the animation when the search image currently shows one, so a cached animation
        // can still be stopped after the view is gone.
        if (null != getMvpView() && getMvpView().getDeviceSearchIv().getDrawable() instanceof GifDrawable) {
            gifDrawable = (GifDrawable) getMvpView().getDeviceSearchIv().getDrawable();
        }
        if (null != gifDrawable) {
            gifDrawable.stop();
            // Seeking to frame 1 leaves a still image in place of the running animation.
            gifDrawable.seekToFrame(1);
        }
    }

    /**
     * Returns false with no manager or with Bluetooth off. Otherwise it cancels any running
     * discovery and starts a new one, so a call mid-scan restarts it.
     */
    private boolean startDiscovery() {
        if (null == bluetoothDeviceManager || !bluetoothDeviceManager.isBluetoothEnabled()) {
            return false;
        } else {
            if (bluetoothDeviceManager.isDiscovering()) {
                bluetoothDeviceManager.cancelDiscovery();
            }
            bluetoothDeviceManager.startDiscovery();
            return true;
        }
    }

    public void cancelDiscovery() {
        if (null != bluetoothDeviceManager && bluetoothDeviceManager.isDiscovering()) {
            bluetoothDeviceManager.cancelDiscovery();
        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryStarted() {
        // Only a discovery started in SCAN wipes the list. Rounds restarted from
        // onBluetoothDeviceDiscoveryFinished in CONNECT keep the devices already collected.
        if (type == ConnectType.SCAN) {
            activity.runOnUiThread(() -> {
                devices.clear();
                adapter.update(devices);
                adapter.notifyDataSetChanged();
            });
            // The position resets immediately on the callback thread, while the list clearing is
            // posted to the UI thread.
            preferenceUtil.setDevicePosition(0);
        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryFound(BluetoothDevice bluetoothDevice) {
        // Found devices are ignored while the classic transfer link is connected.
        if (!bluetoothTransferUtils.isConnected()) {
            if (null != bluetoothDevice.getName() && !TextUtils.isEmpty(bluetoothDevice.getName()) && !"".equals(bluetoothDevice.getName())) {
                //判断扫描到的设备不是 "ROAV F2 CN"
                if (!bluetoothDevice.getName().toUpperCase().startsWith("ROAV F2 CN")) {
                    if (BluetoothUtil.isCanUseDevice(bluetoothDevice.getName())) {
                        MyBluetoothDevice bluetoothDev = new MyBluetoothDevice();
                        bluetoothDev.setBluetoothDevice(bluetoothDevice);
                        bluetoothDev.setImage(DeviceImageUtil.getDeviceImage(bluetoothDevice.getName()));
                        bluetoothDev.setConnected(false);

                        // Duplicates are filtered with contains, so which entries count as the
                        // same device depends on MyBluetoothDevice's equals.
                        if (!devices.contains(bluetoothDev)) {
                            devices.add(bluetoothDev);
                            // The first device moves SCAN to CONNECT and schedules the 5-second
                            // layout message; later devices only add dots.
                            if (type == ConnectType.SCAN) {
                                getDeviceConnected();
                                type = ConnectType.CONNECT;
                            }
                            initDotViews();
                        }

                        // In CONNECT every found device, new or repeated, sets isHasDevice and
                        // refreshes the arrows and dots.
                        if (type == ConnectType.CONNECT) {
                            isHasDevice = true;
                            showCurrentDevices();
                        }
                        // The list changes on the callback thread, and the adapter is refreshed
                        // with it on the UI thread.
                        activity.runOnUiThread(() -> {
                            adapter.update(devices);
                            adapter.notifyDataSetChanged();

                        });
                    }
                }
            }
        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryFinished() {
        // An empty round returns to SCAN. Otherwise discovery restarts unless a connection is in
        // progress, so scanning keeps running in rounds while the user picks a device.
        if (devices.size() <= 0 || devices.isEmpty()) {
            type = ConnectType.SCAN;
        } else {
            //Starts the device search for a full search
            if (type != ConnectType.CONNECTING) {
                startDiscovery();
            }

        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("all")
        @Override
        public void handleMessage(Message msg) {
            // Each message hops to the UI thread because the view and adapter are touched there.
            super.handleMessage(msg);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs 5 s after the first device is found and does nothing unless the state
                    // is still CONNECT.
                    if (type != ConnectType.CONNECT) {
                        return;
                    }
                    showConnected();
                    stop();
                }
            });

        }
    };

    /**
     * The get device connection status
     */
    private void getDeviceConnected() {
        // Its caller adds a device first, so normally the else branch runs and queues a single
        // message 5000 ms ahead.
        if (devices.size() <= 0 || devices.isEmpty()) {
            type = ConnectType.SCAN;
        } else {
            //Issues a request after 5 seconds.
            Message m = mHandler.obtainMessage();
            long delayMillis = (long) (5 * 1000);
            mHandler.sendMessageDelayed(m, delayMillis);
        }

    }

    /**
     * Hides the search animation and shows the device card with the connect label. If
     * isConnectFail is set, it also restores the browsing layout through showConnectedFail.
     */
    public void showConnected() {
        if (null != getMvpView()) {
            getMvpView().getDeviceSearchIv().setVisibility(View.GONE);
            getMvpView().getDeviceSearchbg().setVisibility(View.GONE);
            getMvpView().getDeviceRl().setVisibility(View.VISIBLE);
            getMvpView().getScanFailTv().setVisibility(View.INVISIBLE);
            getMvpView().getScanTv().setText(activity.getResources().getString(R.string.connect));
            getMvpView().getLoadingSv().setVisibility(View.GONE);
            getMvpView().getScanBgRl().setEnabled(true);
            if (isConnectFail) {
                showConnectedFail();
            }
        }
    }

    /**
     * With one device, both arrows and the dot row are hidden. Otherwise arrows follow the pager
     * item: the last item shows only left, item 0 shows only right, and a middle item shows both;
     * for example, count 3 at item 2 shows left only.
     */
    private void showCurrentDevices() {
        if (null != getMvpView()) {
            //If there is only one device, the button on both sides and the indicator.
            if (devices.size() == 1) {
                getMvpView().getDeviceLeftIv().setVisibility(View.INVISIBLE);
                getMvpView().getDeviceRightIv().setVisibility(View.INVISIBLE);
                getMvpView().getIndicateLl().setVisibility(View.GONE);
            } else {
                getMvpView().getIndicateLl().setVisibility(View.VISIBLE);
                PagerAdapter pagerAdapter = getMvpView().getViewPager().getAdapter();
                if (pagerAdapter != null) {
                    int count = pagerAdapter.getCount();
                    int currentItem = getMvpView().getViewPager().getCurrentItem();
                    if (currentItem == count - 1) {
                        getMvpView().getDeviceLeftIv().setVisibility(View.VISIBLE);
                        getMvpView().getDeviceRightIv().setVisibility(View.INVISIBLE);
                    } else if (currentItem == 0) {
                        getMvpView().getDeviceLeftIv().setVisibility(View.INVISIBLE);
                        getMvpView().getDeviceRightIv().setVisibility(View.VISIBLE);
                    } else if (currentItem > 0 && currentItem < count - 1) {
                        getMvpView().getDeviceLeftIv().setVisibility(View.VISIBLE);
                        getMvpView().getDeviceRightIv().setVisibility(View.VISIBLE);
                    }
                }
            }
            // The stored dot is highlighted once per device found in CONNECT, then the flag is
            // cleared.
            if (isHasDevice) {
                selectNavImage(preferenceUtil.getDevicePosition());
                isHasDevice = false;
            }
        }
    }

    /**
     * Reverses the connect animation and returns type to CONNECT, so the button connects again. It
     * then refreshes the list and dots and highlights the stored position.
     */
    private void showConnectedFail() {
        adapter.backItemScaleAnimation();
        adapter.hasInstantiateItem(false);
        getMvpView().getIndicateLl().setVisibility(View.VISIBLE);
        getMvpView().getViewPager().setScanScroll(true);
        type = ConnectType.CONNECT;
        activity.runOnUiThread(() -> {
            adapter.update(devices);
            adapter.notifyDataSetChanged();
        });

        initDotViews();
        showCurrentDevices();
        selectNavImage(preferenceUtil.getDevicePosition());
    }

    /**
     * Clears devices and adapter on the UI thread, cancels the 5-second layout message, resets
     * type to SCAN and stops the animation.
     */
    public void initPause() {
        activity.runOnUiThread(() -> {
            devices.clear();
            if (null != adapter) {
                adapter.clearDeVice();
                adapter.notifyDataSetChanged();
            }
        });
        mHandler.removeCallbacksAndMessages(null);
        type = ConnectType.SCAN;
        stop();
    }

    /**
     * Plain int states for `type`: SCAN is idle or searching, CONNECT means devices are listed and
     * waiting for a pick, and CONNECTING means a connect attempt is running.
     */
    public final static class ConnectType {
        public final static int SCAN = 0;
        public final static int CONNECT = 1;
        public final static int CONNECTING = 2;
    }
}
