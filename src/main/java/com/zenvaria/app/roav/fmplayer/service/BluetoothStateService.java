/*
 * Runs as a long-lived service that tracks the car device's connection through three channels: the
 * headset profile proxy and its broadcast, BLE callbacks from BLEConnManager, and the connection
 * callbacks of BluetoothDeviceManager. When a usable device connects, it records the name and MAC
 * in preferences, a local database and a shared-preferences file, and cancels any pending
 * park-time alarms. The flag isA2dpAndSppConnected is set only by the device-manager callback, and
 * it decides whether foreground/background transitions re-register the listeners. onCreate wires
 * everything up and onDestroy releases the same registrations. BluetoothStateChangeReceiver's
 * OpenBluetooth event makes the service fetch the manager again and re-attach its listeners.
 */
package com.zenvaria.app.roav.fmplayer.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.zenvaria.app.roav.bt.bean.OpenBluetooth;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3ParkTimeAlertManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.bean.F1BluetoothState;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.dao.DeviceProfile;
import com.qc.app.bt.manager.ConnectedManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.Foreground;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.spectrum.util.ParkTimeAlertManager;
import com.nortetia.roav.utils.storage.SPHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothStateService extends Service implements Foreground.Listener {
    private CommonPreferenceUtil commonPreferenceUtil;
    /**
     * Headset profile proxy, set when the proxy connects, cleared when it disconnects and closed
     * in onDestroy. Each change is mirrored into bluetoothTransferUtils.
     */
    private BluetoothHeadset bluetoothHeadset;
    /**
     * Name from the latest BLE connection. It can be null when the device reports no name and the
     * database has no entry for its address.
     */
    private String deviceName;
    /**
     * True after the device manager reports state 1 and false after state 0. While true,
     * onBecameForeground and onBecameBackground skip re-registration.
     */
    private boolean isA2dpAndSppConnected = false;
    private BLEConnManager bleConnManager;
    private CommonDataUtils commonDataUtils;
    private Foreground.Binding listenerBinding;
    private ConnectedManager connectedManager;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private HfpConnectionStateReceiver hfpConnectionStateReceiver;
    /**
     * May be null in onCreate if the manager has not been created yet. Several handlers fetch it
     * again from bluetoothTransferUtils while it is null.
     */
    private BluetoothDeviceManager bluetoothDeviceManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is only used in started form.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and newer this promotes the service to the foreground with an ongoing
        // notification. On older versions it does nothing.
        startForeground(this);
        // Registers the two @Subscribe handlers below. onDestroy unregisters them.
        EventBus.getDefault().register(this);
        commonDataUtils = CommonDataUtils.getInstance(this);
        bleConnManager = BLEConnManager.getInstance();
        bleConnManager.registerBLEStateListener(bleStateListener);
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(this);
        connectedManager = ConnectedManager.getInstance();
        // The binding is kept so onDestroy can detach this listener from Foreground.
        listenerBinding = Foreground.get(getApplication()).addListener(this);
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);
        // If this is null, the initBluetoothListener call just below does nothing until a later
        // handler fetches the manager.
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        initBluetoothListener();
        initBlueToothHeadset();
        // The headset proxy result arrives asynchronously in blueHeadsetListener, while the
        // receiver catches later headset connection changes.
        initHeadsetReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns Service's default result, so the platform's default restart behaviour applies.
        return super.onStartCommand(intent, flags, startId);
    }


    @SuppressLint("WrongConstant")
    private void startForeground(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent mainIntent = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
            // Tapping the notification opens the app's launch activity.
            PendingIntent pIntent = PendingIntent.getActivity(service, 0, mainIntent, 0);
            // On API 26 and newer, a notification channel with this id must exist for the
            // notification to show.
            Notification.Builder builder = new Notification.Builder(service, "roavcharger")
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setOngoing(true)
                    .setContentIntent(pIntent)
                    .setContentTitle(service.getResources().getString(R.string.app_name))
                    .setContentText(service.getResources().getString(R.string.roav_service))
                    .setSmallIcon(R.mipmap.notification_icon21)
                    .setColor(service.getResources().getColor(R.color.turquoise));
            Notification notification = builder.build();
            // Notification id 101 keeps this notification in place while the service runs.
            service.startForeground(101, notification);
        }
    }


    /**
     * Receives the headset profile proxy requested in initBlueToothHeadset.
     */
    private BluetoothProfile.ServiceListener blueHeadsetListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceDisconnected(int profile) {
            Log.d("MISS", " ----------- onServiceDisconnected ");
            if (profile == BluetoothProfile.HEADSET) {
                // Both copies of the proxy are cleared so neither this service nor the transfer
                // utility keeps a stale proxy.
                bluetoothHeadset = null;
                bluetoothTransferUtils.setBluetoothHeadset(null);
            }
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                try {
                    bluetoothHeadset = ((BluetoothHeadset) proxy);
                    bluetoothTransferUtils.setBluetoothHeadset(bluetoothHeadset);
                    List<BluetoothDevice> deviceList = bluetoothHeadset.getConnectedDevices();
                    if (deviceList != null && !deviceList.isEmpty()) {
                        for (BluetoothDevice device : deviceList) {
                            Log.d("MISS", " onServiceConnected ---- " + device.getName() + " --- " + device.getAddress());
                        }
                        // Only the first connected headset device is classified. The rest are only
                        // logged.
                        BluetoothDevice bluetoothDevice = deviceList.get(0);
                        if (bluetoothDevice != null) {
                            // BluetoothUtil classifies the device from the leading part of its MAC
                            // address, and the result decides which slot of bluetoothTransferUtils
                            // receives it.
                            if (BluetoothUtil.isCanConnectDevice(0, BluetoothUtil.getMacAddressHeader(bluetoothDevice.getAddress()))) {
                                bluetoothTransferUtils.setCanConnectedDevice(bluetoothDevice);
                                LogUtil.i("grd--->onServiceConnected");
                                // This re-attaches the listeners but does not fetch the manager
                                // again, so it still does nothing if the field is null.
                                initBluetoothListener();
                            } else {
                                bluetoothTransferUtils.setCanNotConnectedDevice(bluetoothDevice);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Only onConnected acts. The other BLE callbacks are empty.
     */
    private BLEStateListener bleStateListener = new BLEStateListener() {

        @Override
        public void onConnecting(BluetoothDevice device) {

        }

        @Override
        public void onConnected(BluetoothDevice device) {
            if (device != null && device.getAddress() != null) {
                // BLE devices may report no name. The stored DeviceProfile is used instead. If
                // there is none, deviceName is null.
                if (device.getName() == null) {
                    deviceName = null;
                    // A BLE device may report no name, so the first stored record for its address
                    // supplies one, if any exists.
                    if (commonDataUtils.queryDeviceData(device.getAddress()).size() > 0) {
                        deviceName = commonDataUtils.queryDeviceData(device.getAddress()).get(0).getName();
                    }
                } else {
                    deviceName = device.getName();
                }
                Log.d("MISS", " BLEStateListener-->onConnected--- " + device.getName() + " --- " + deviceName);
                commonPreferenceUtil.setBluetoothDeviceName(deviceName);
                // The last-device name is written only while it is empty, so it keeps the first
                // name ever recorded.
                if (commonPreferenceUtil.getLastBluetoothDeviceName().equals("")) {
                    commonPreferenceUtil.setLastBluetoothDeviceName(deviceName);
                }
                commonPreferenceUtil.setMacAddress(device.getAddress());
                // The database row, the shared-preferences file and the alarm reset are all
                // updated before the event is posted. Subscribers therefore see the new name and
                // MAC.
                insertConnectedDevice(deviceName, device);
                saveConnectionInfo(deviceName, device);
                cancelParkTime(deviceName);
                EventBus.getDefault().post(new EventCenter<F1BluetoothState>(26, new F1BluetoothState(device, 1)));
            }
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }

        @Override
        public void onDisconnected(BluetoothDevice device) {

        }

        @Override
        public void onServiceConnected() {
        }
    };

    /**
     * Receives connection changes from the device manager and keeps the flag, connectedManager and
     * the transfer utility in step.
     */
    private BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener connectionStateListener = new BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener() {
        @Override
        public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device, int state) {
            Log.d("MISS", " onBluetoothDeviceConnectionStateChanged ------- " + state);
            Log.d("MISS", " onBluetoothDeviceConnectionStateChanged ------- name" + device.getName());
            // Every state, including the unhandled ones, is forwarded to connectedManager before
            // local handling.
            connectedManager.setConnectedState(device, state);
            switch (state) {
                // State 1 sets the flag, clears park-time alarms, stores the device and marks the
                // transfer utility connected. State 0 clears the flag and the connected mark.
                // Other values reach only connectedManager.
                case 1:
                    isA2dpAndSppConnected = true;
                    cancelParkTime(device.getName());
                    insertConnectedDevice(device.getName(), device);
                    bluetoothTransferUtils.setConnected(true);
                    break;
                case 0:
                    isA2dpAndSppConnected = false;
                    // The connected mark is only changed when it is currently set.
                    if (bluetoothTransferUtils.isConnected()) {
                        bluetoothTransferUtils.setConnected(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called from several places. Each call sets the same two listener objects again, and nothing
     * happens while the manager field is null.
     */
    private void initBluetoothListener() {
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.setOnBluetoothDeviceConnectionStateChangedListener(connectionStateListener);
            bluetoothDeviceManager.setOnBluetoothDeviceManagerReadyListener(onManagerReadyListener);
        }
    }

    /**
     * Tells connectedManager that the device manager has finished its setup.
     */
    private BluetoothDeviceManager.OnBluetoothDeviceManagerReadyListener onManagerReadyListener = new BluetoothDeviceManager.OnBluetoothDeviceManagerReadyListener() {
        @Override
        public void onBluetoothDeviceManagerReady() {
            if (connectedManager != null) {
                connectedManager.setConnectedReady();
            }
        }
    };

    /**
     * Registered once in onCreate and unregistered in onDestroy, so it lives exactly as long as
     * the service.
     */
    private void initHeadsetReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        hfpConnectionStateReceiver = new HfpConnectionStateReceiver();
        registerReceiver(hfpConnectionStateReceiver, intentFilter);
    }

    private class HfpConnectionStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    // A missing state extra is treated as disconnected.
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (bluetoothDevice != null) {
                        Log.d("MISS", " HfpConnectionStateReceiver ---- onReceive ----- " + state);
                        switch (state) {
                            case BluetoothProfile.STATE_CONNECTED:
                                if (BluetoothUtil.isCanConnectDevice(0, BluetoothUtil.getMacAddressHeader(bluetoothDevice.getAddress()))) {
                                    bluetoothTransferUtils.setCanConnectedDevice(bluetoothDevice);
                                    LogUtil.i("grd--->isHfpConnected");
                                    // Unlike the proxy callback, this path fetches the manager
                                    // again before re-attaching the listeners.
                                    if (bluetoothDeviceManager == null) {
                                        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
                                    }
                                    Log.d("MISS", " bluetoothDeviceManager ------- " + bluetoothDeviceManager);
                                    initBluetoothListener();
                                    try {
                                        int position = commonPreferenceUtil.getInAppPosition();
                                        // When the stored in-app position is 1, the device that
                                        // just connected over the headset profile is disconnected
                                        // through the device manager straight away.
                                        if (position == 1) {
                                            if (bluetoothDeviceManager != null) {
                                                bluetoothDeviceManager.disconnect(bluetoothDevice);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // This branch only logs and takes no further action.
                                    if (isA2dpAndSppConnected) {
                                        LogUtil.i("grd--->isHfpConnected---doConnectedAction");
                                    }
                                } else {
                                    bluetoothTransferUtils.setCanNotConnectedDevice(bluetoothDevice);
                                }
                                break;
                            case BluetoothProfile.STATE_CONNECTING:
                                break;
                            case BluetoothProfile.STATE_DISCONNECTED:
                                // On disconnect, the slot matching the device's classification is
                                // cleared by setting it to null.
                                if (BluetoothUtil.isCanConnectDevice(0, BluetoothUtil.getMacAddressHeader(bluetoothDevice.getAddress()))) {
                                    bluetoothTransferUtils.setCanConnectedDevice(null);
                                } else {
                                    bluetoothTransferUtils.setCanNotConnectedDevice(null);
                                }
                                break;
                            case BluetoothProfile.STATE_DISCONNECTING:
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBecameForeground() {
        // Re-registration runs only while the device manager has not reported a connection. Once
        // it has, foreground changes leave the listeners as they are.
        if (!isA2dpAndSppConnected) {
            if (bluetoothDeviceManager == null) {
                bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
            }
            if (bleConnManager == null) {
                bleConnManager = BLEConnManager.getInstance();
            }
            bleConnManager.registerBLEStateListener(bleStateListener);
            initBluetoothListener();
            Log.d("MISS", " onEventConnectDevice --- " + bleConnManager + " ---- " + bluetoothDeviceManager);
        }
    }

    @Override
    public void onBecameBackground() {
        // Same steps as onBecameForeground, for the transition to background.
        if (!isA2dpAndSppConnected) {
            if (bluetoothDeviceManager == null) {
                bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
            }
            if (bleConnManager == null) {
                bleConnManager = BLEConnManager.getInstance();
            }
            bleConnManager.registerBLEStateListener(bleStateListener);
            initBluetoothListener();
            Log.d("MISS", " onEventConnectDevice --- " + bleConnManager + " ---- " + bluetoothDeviceManager);
        }
    }

    /**
     * Posted by BluetoothStateChangeReceiver when the adapter turns on. Unlike the foreground
     * callbacks, it re-registers regardless of isA2dpAndSppConnected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenBluetooth(OpenBluetooth openBluetooth) {
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
        if (bleConnManager == null) {
            bleConnManager = BLEConnManager.getInstance();
        }
        bleConnManager.registerBLEStateListener(bleStateListener);
        initBluetoothListener();
        Log.d("MISS", " onEventConnectDevice --- " + bleConnManager + " ---- " + bluetoothDeviceManager);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventConnectDevice(ConnectDevice device) {
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
        if (bleConnManager == null) {
            bleConnManager = BLEConnManager.getInstance();
        }
        bleConnManager.registerBLEStateListener(bleStateListener);
        initBluetoothListener();
        Log.d("MISS", " onEventConnectDevice --- " + bleConnManager + " ---- " + bluetoothDeviceManager);
    }


    /**
     * On API 18 and newer the adapter comes from BluetoothManager, falling back to the default
     * adapter. Any exception is caught, in which case no proxy is requested.
     */
    private void initBlueToothHeadset() {
        try {
            BluetoothAdapter mBluetoothAdapter = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } else {
                BluetoothManager manager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
                if (manager != null) {
                    mBluetoothAdapter = manager.getAdapter();
                }
                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }
            }
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.getProfileProxy(this, blueHeadsetListener, BluetoothProfile.HEADSET);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the connected device's name and address, plus two true flags, to the "f4-app"
     * preference file, then commits them in one write.
     */
    private void saveConnectionInfo(String deviceName, BluetoothDevice device) {
        String APP_ROAV_F1 = "f4-app";
        SPHelper spHelper = SPHelper.get(this, APP_ROAV_F1);
        spHelper.putBoolean("init_finish", true);
        spHelper.putString("remote_device_name", deviceName);
        spHelper.putString("remote_device_address", device.getAddress());
        AppLogs.d("MISS", " REMOTE_DEVICE_ADDRESS " + device.getAddress());
        spHelper.putBoolean("settings_welcome", true);
        spHelper.commit();
    }

    /**
     * Eligibility is checked against device.getName(), while the row is keyed by the deviceName
     * argument. For BLE connections, that argument can be a name taken from the database.
     */
    private void insertConnectedDevice(String deviceName, BluetoothDevice device) {
        if (BluetoothUtil.isCanUseDevice(device.getName())) {
            CommonBean commonBean = new CommonBean();
            // An existing row with this name is updated under the id of its first match. Otherwise
            // a new row is inserted, so at most one row per name is added here.
            if (commonDataUtils.queryData(deviceName).size() > 0 && !commonDataUtils.queryData(deviceName).isEmpty()) {
                commonBean.setName(deviceName);
                commonBean.setMac(device.getAddress());
                commonBean.setId(commonDataUtils.queryData(deviceName).get(0).getId());
                commonDataUtils.updateData(commonBean);
            } else {
                commonBean.setMac(device.getAddress());
                commonBean.setName(deviceName);
                commonDataUtils.insertData(commonBean);
            }
        }
    }

    /**
     * Only for usable device names: cancels the clocks of the three park-time alarm managers and
     * sets the stored park time to 0 in both preference stores.
     */
    private void cancelParkTime(String deviceName) {
        if (BluetoothUtil.isCanUseDevice(deviceName)) {
            ParkTimeAlertManager.getInstance().cancelClock();
            F2ParkTimeAlertManager.getInstance().cancelClock();
            F3ParkTimeAlertManager.getInstance().cancelClock();
            PreferenceUtil.getIntance().setParkTime(0L);
            SPHelper.get(this, "f4-app").putLong("park_time", 0L).commit();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onDestroy() {
        // Teardown releases each registration made in onCreate and in the handlers: the EventBus
        // subscription, the foreground state, the receiver, the Foreground binding, the BLE
        // listener, the manager listeners and the headset proxy.
        super.onDestroy();
        Log.d("MISS", " BluetoothStateService ----- onDestroy ");
        EventBus.getDefault().unregister(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(101);
        } else {
            stopForeground(true);
        }
        unregisterReceiver(hfpConnectionStateReceiver);
        if (listenerBinding != null) {
            listenerBinding.unbind();
        }
        if (bleConnManager != null) {
            bleConnManager.unRegisterBLEStateListener(bleStateListener);
        }
        if (bluetoothDeviceManager != null) {
            // Setting both listeners to null stops the manager from calling back into this
            // destroyed service.
            bluetoothDeviceManager.setOnBluetoothDeviceConnectionStateChangedListener(null);
            bluetoothDeviceManager.setOnBluetoothDeviceManagerReadyListener(null);
        }
        if (bluetoothHeadset != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // Closing the proxy and clearing the shared copy leaves the transfer utility with
                // no stale headset proxy.
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
            }
            bluetoothTransferUtils.setBluetoothHeadset(null);
            bluetoothHeadset = null;
        }
    }

}
