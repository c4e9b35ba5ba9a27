/*
 * Sets up the app process at startup and reacts to foreground and background changes. onCreate
 * stores the singleton, fills the static notification settings for the keep-alive and location
 * services, and creates the notification channel. It then runs the device setup only in the main
 * process. That setup loads a dex-based class loader and stops early when Bluetooth is
 * unavailable. Otherwise it starts tracking, keep-alive, park-time alarms, services, receivers and
 * routing. The Bluetooth device manager is built lazily on the first foreground or background
 * change, once the adapter is enabled.
 */
package com.zenvaria.app.roav.fmplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.zenvaria.app.roav.fmplayer.receiver.BluetoothStateChangeReceiver;
import com.zenvaria.app.roav.fmplayer.receiver.HomeKeyEventReceiver;
import com.zenvaria.app.roav.fmplayer.service.BluetoothStateService;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3ParkTimeAlertManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.Foreground;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;
import com.nortetia.roav.base.ui.BaseApplication;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.spectrum.SpectrumConnConfig;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.keepalive.notification.AliveNotifParams;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.notification.LocationNotificationParams;
import com.nortetia.roav.parser.DexLoader;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.spectrum.ChargeInitManager;
import com.nortetia.roav.spectrum.util.ParkTimeAlertManager;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.system.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class CustomApplication extends BaseApplication implements Foreground.Listener {

    /**
     * Asset name passed to DexLoader; the class loader it yields is handed to the location
     * manager.
     */
    private static final String DEX_PATH = "encryptdex";

    /**
     * Assigned in onCreate, so getInstance returns null if called before the application is
     * created.
     */
    private static CustomApplication ca;
    private BluetoothDeviceManager bluetoothDeviceManager;
    private BluetoothTransferUtils bluetoothTransferUtils;

    public static CustomApplication getInstance() {
        return ca;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ca = this;

        // The static notification settings are filled before initF1Data, which starts keep-alive
        // and location setup.
        initAliveNotificationParams();

        initLocationNotificationParams();

        createNotificationChannel();

        // f1 data
        initF1Data();
    }

    private void createNotificationChannel(){
        try {
            // Notification channels exist only from API 26, so older versions skip this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "roavcharger";
                String description = "Roav Notification";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(id, description, importance);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initAliveNotificationParams() {
        AliveNotifParams.notificationTitle = getResources().getString(R.string.app_name);
        AliveNotifParams.notificationText = getResources().getString(R.string.roav_service);
        AliveNotifParams.packageName = getPackageName();
        AliveNotifParams.channelId = "Keep.Alive.Notification.Channel";
        AliveNotifParams.channelName = "Roav Alive Service";
        AliveNotifParams.notificationId = 101;
        AliveNotifParams.notificationVisibility = 1;
        AliveNotifParams.notificationIcon = R.mipmap.notification_icon21;
        AliveNotifParams.notificationColor = R.color.turquoise;
        AliveNotifParams.notificationImportance = 2;
    }

    private void initLocationNotificationParams() {
        LocationNotificationParams.notificationTitle = getResources().getString(R.string.app_name);
        LocationNotificationParams.notificationText = getResources().getString(R.string.roav_service);
        LocationNotificationParams.packageName = getPackageName();
        LocationNotificationParams.channelId = "Location.Notification.Channel";
        LocationNotificationParams.channelName = "Roav Location Service";
        LocationNotificationParams.notificationId = 101;
        LocationNotificationParams.notificationVisibility = 1;
        LocationNotificationParams.notificationIcon = R.mipmap.notification_icon21;
        LocationNotificationParams.notificationColor = R.color.turquoise;
        LocationNotificationParams.notificationImportance = 2;
    }


    @Override
    protected void init() {

    }

    /**
     * for f1
     */
    private void initF1Data() {
        // Secondary processes skip all of this, so singletons set up here exist only in the main
        // process.
        if (AppUtils.isMainProcess(this)) {
            // The dex loading runs before the Bluetooth check, so location and BLE setup happen
            // even on devices without Bluetooth.
            loaderKeepAliveClass();
            if (!BTManager.getInstance(this).isBTAvailable()) {
                // An early return skips everything below, including the Foreground listener in
                // initData, so onBecameForeground and onBecameBackground are never registered on
                // such devices.
                return;
            }
            ToastUtils.setContext(this);
            ReviewManager.setContext(this);
            ContextUtils.getInstance().setContext(this);
            Tracker.init(this);
            if (AppConfig.isMONKEY()) {
                Tracker.setUserProperty("Env", "QA");
            } else {
                Tracker.setUserProperty("Env", AppConfig.VERSION_TYPE);
            }

            initLog();

            initLocationConfig();

            startKeepAlive();

            // init park time alert
            initAlertClock();

            initData();

            // ARouter init
            initARouter();
        }
    }

    private void initARouter() {
        // ARouter.init scans the APK's dex for its route tables; the generated tables of the app and
        // of ARouter itself are handed in first, so routes also resolve where no dex is scanned.
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$arouterapi().loadInto(groups);
        new ARouter$$Root$$app().loadInto(groups);
        try {
            // Each group class is instantiated by reflection. If any one fails, the error is
            // logged, the groups after it are not added, and ARouter.init still runs.
            for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
            }
        } catch (ReflectiveOperationException e) {
            Log.e("MISS", "ARouter route tables", e);
        }
        ARouter.init(this);
    }

    private void initData() {
        LogUtil.init("MISS");
        LogUtil.setDebug(true);

        // Registers this class so that the foreground and background callbacks below run
        // initBluetoothManager.
        Foreground.get(this).addListener(this);

        // Must be set before initBluetoothManager runs, because that method hands the built
        // manager to this object.
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);

        // From API 26 a service started while the app may be in the background must be started as
        // a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, BluetoothStateService.class));
        } else {
            startService(new Intent(this, BluetoothStateService.class));
        }

        // Both receivers are registered on the application context with no matching unregister, so
        // they stay active for the life of the process.
        registerReceiver(new BluetoothStateChangeReceiver(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        registerReceiver(new HomeKeyEventReceiver(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // F1
        CommonDataUtils.getInstance(this);

        ChargeInitManager.getInstance().install(this);
    }

    private void loaderKeepAliveClass() {
        ClassLoader classLoader = DexLoader.getInstance().load(this, DEX_PATH);
        LocationInstanceManager.getInstance().init(this, classLoader);
        BLEConnManager.getInstance().init(this, SpectrumConnConfig.getConfig(), DeviceSpUtil.getRemoteDevice(this));
    }

    public void initLocationConfig() {
    }

    private void initLog() {
    }

    private void initAlertClock() {
        // A stored time of 0 (the default) is never at or after the current time, so no alarm is
        // set unless a future park time was saved.
        long f4_time = SPHelper.get(this, "f4-app").getLong("park_time", 0);
        if (f4_time >= System.currentTimeMillis()) {
            ParkTimeAlertManager.getInstance().setAlertClock(f4_time);
        }

        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        // The preference store is keyed by the saved device name, so the park time read next
        // belongs to that device.
        preferenceUtil.init(this, CommonPreferenceUtil.getIntance(this).getBluetoothDeviceName());
        long t = preferenceUtil.getParkTime();
        if (t >= System.currentTimeMillis()) {
            // The same saved name picks the manager. For example, "Roav F3 Pro" uppercases to
            // "ROAV F3 PRO" and sets the F3 alarm; a name with neither prefix sets no alarm.
            String deviceName = CommonPreferenceUtil.getIntance(this).getBluetoothDeviceName().toUpperCase();
            // f2
            if (deviceName.startsWith("ROAV F2")) {
                F2ParkTimeAlertManager.getInstance().setAlertClock(t);
            }
            // f3
            else if (deviceName.startsWith("ROAV F3")) {
                F3ParkTimeAlertManager.getInstance().setAlertClock(t);
            }
        }
    }

    public void initBluetoothManager() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Builds only when an adapter exists, is enabled, and no manager is held yet. Repeated
        // calls from the foreground and background callbacks do nothing after the first success.
        if (adapter != null && adapter.isEnabled() && bluetoothDeviceManager == null) {
            bluetoothDeviceManager = BluetoothDeviceManager.getInstance(this);
            bluetoothDeviceManager.setDeviceType(3);
            bluetoothDeviceManager.setBluetoothAddressPrefix("c9:3b:01;c9:3b:02;");
            bluetoothDeviceManager.setLogManager(false);
            // The multiple-A2DP flag is set only on API 26 and 27: true for two specific model
            // strings and false for all others; other API levels leave it unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if ("SM-G9500".equals(Build.MODEL) || "SM-N950U".equals(Build.MODEL)) {
                    bluetoothDeviceManager.setA2dpMutipleSupport(true);
                } else {
                    bluetoothDeviceManager.setA2dpMutipleSupport(false);
                }
            }
            // All settings above are applied before build(), which must come last in this chain.
            bluetoothDeviceManager.build();

            bluetoothTransferUtils.setBluetoothDeviceManager(bluetoothDeviceManager);

            // Posts an event with code 0 on the default EventBus once the manager is built and
            // attached.
            EventBus.getDefault().post(new EventCenter<>(0));
        }
    }

    public void startKeepAlive() {
        KeepAliveManager.getInstance().init(this);
        // A SecurityException from starting keep-alive is logged rather than rethrown, so startup
        // continues.
        try {
            KeepAliveManager.getInstance().startKeepAlive();
        } catch (SecurityException e) {
            Log.e("MISS", "start keep alive failed!", e);
        }
    }

    @Override
    public void onBecameForeground() {
        initBluetoothManager();

        // f2
        F2BluetoothStateManager.getInstance(this);

        // f3
        F3BluetoothStateManager.getInstance(this);
    }

    @Override
    public void onBecameBackground() {
        // Does the same work as the foreground callback, so a first background change can also
        // build the manager.
        initBluetoothManager();
        F2BluetoothStateManager.getInstance(this);

        F3BluetoothStateManager.getInstance(this);
    }
}
