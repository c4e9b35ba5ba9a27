/*
 * Keeps one process-wide manager around the default BluetoothAdapter and relays system Bluetooth
 * broadcasts to listeners registered in code. The constructor registers four broadcast receivers
 * on the application context, one each for adapter on/off, device connection state, bond state and
 * discovery. Each receiver's overrides call a notify method that walks the matching listener list.
 * Connected-device queries are asynchronous: callers first add a result callback for a profile id,
 * then call a query method, and the result reaches every callback for that profile through
 * performQueryResult. BLE scan results arrive at one internal callback, which forwards them to
 * every registered LeScanCallback, and destroy undoes the receiver registration and drops the
 * singleton.
 */
package com.nortetia.roav.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nortetia.roav.bluetooth.util.BTLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙2.0、3.0和4.0设备管理器
 */
public final class BTManager {

    /**
     * Application context taken in the constructor; every receiver is registered and unregistered
     * on this same context, as unregisterReceiver requires.
     */
    private Context mAppContext;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile BTManager sManager;

    /**
     * Null when the hardware has no Bluetooth adapter; isBTAvailable tests exactly this, and many
     * public methods check it before touching the adapter.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * One listener list per broadcast kind, created only when an adapter exists; the register
     * methods skip duplicates, so each listener hears an event once.
     */
    private List<BluetoothSwitchStateListener> mBluetoothSwitchStateListeners;
    private List<BluetoothConnectionStateListener> mBluetoothConnectionStateListeners;
    private List<BluetoothBondStateListener> mBluetoothBondStateListeners;
    private List<BluetoothDiscoveryListener> mBluetoothDiscoveryListeners;
    /**
     * External BLE scan callbacks; additions here are not checked for duplicates, so a callback
     * added twice gets each result twice.
     */
    private List<BluetoothAdapter.LeScanCallback> leScanCallbacks;
    /**
     * The single callback handed to the adapter, so startLeScan and stopLeScan pass the same
     * object and the adapter can match them.
     */
    private BTLeScanCallBack btLeScanCallBack;

    /**
     * Result callbacks keyed by BluetoothProfile id such as HEADSET or A2DP; a profile gets its
     * list on the first add, and a result for a profile with no entry reaches nobody.
     */
    private Map<Integer, List<AsyncResultCallback<List<BluetoothDevice>>>> ResultCallbackMap = new HashMap<>();

    /**
     * 蓝牙开关状态转变广播接收器
     */
    private BroadcastReceiver mBluetoothSwitchStateReceiver = new BluetoothSwitchStateReceiver() {

        // Each override hands one adapter on/off transition to the matching notify method, which
        // calls every switch-state listener.
        @Override
        public void onOpening() {
            notifyBTStateOpening();
        }

        @Override
        public void onOpened() {
            notifyBTStateOpen();
        }

        @Override
        public void onClosing() {
            notifyBTStateClosing();
        }

        @Override
        public void onClosed() {
            notifyBTStateClose();
        }
    };

    /**
     * 连接状态监听广播接收器
     */
    private BroadcastReceiver mBluetoothConnectionStateReceiver = new BluetoothConnectionStateReceiver() {

        // The base class below decodes EXTRA_CONNECTION_STATE and passes the device from
        // EXTRA_DEVICE, so these overrides only fan it out to connection listeners.
        @Override
        public void onConnecting(BluetoothDevice device) {
            notifyBTDeviceConnecting(device);
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            notifyBTDeviceConnected(device);
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {
            notifyBTDeviceDisconnecting(device);
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            notifyBTDeviceDisconnected(device);
        }

    };

    /**
     * 配对状态监听广播接收器
     */
    private BroadcastReceiver mBluetoothBondStateReceiver = new BluetoothBondStateReceiver() {
        // Bond transitions from the base receiver are forwarded unchanged to every bond-state
        // listener.
        @Override
        public void onBonding(BluetoothDevice device) {
            notifyBTDeviceBonding(device);
        }

        @Override
        public void onBonded(BluetoothDevice device) {
            notifyBTDeviceBonded(device);
        }

        @Override
        public void onUnbonded(BluetoothDevice device) {
            notifyBTDeviceUnbonded(device);
        }

    };

    /**
     * 蓝牙扫描状态监听广播接收器
     */
    private BroadcastReceiver mBluetoothDiscoveryReceiver = new BluetoothDiscoveryReceiver() {
        // onFound fires once per device seen during classic discovery; onStart and onFinish
        // bracket a discovery run.
        @Override
        public void onFound(BluetoothDevice device) {
            notifyBTDiscoveryFound(device);
        }

        @Override
        public void onStart() {
            notifyBTDiscoveryStart();
        }

        @Override
        public void onFinish() {
            notifyBTDiscoveryStop();
        }
    };

    /**
     * 私有化构造函数
     */
    private BTManager(Context context) {
        mAppContext = context.getApplicationContext();
        // getDefaultAdapter returns null without Bluetooth hardware; the whole block is then
        // skipped, leaving the lists, the scan callback and the receivers unset.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (isBTAvailable()) {
            mBluetoothSwitchStateListeners = new ArrayList<>();
            mBluetoothConnectionStateListeners = new ArrayList<>();
            mBluetoothBondStateListeners = new ArrayList<>();
            mBluetoothDiscoveryListeners = new ArrayList<>();
            leScanCallbacks = new ArrayList<>();
            btLeScanCallBack = new BTLeScanCallBack();
            // Receivers are registered once here and unregistered only in destroy, each with its
            // own filter, so their order does not matter.
            registerBTStateChangeReceiver();
            registerBTConnectionReceiver();
            registerBTBondReceiver();
            registerBTDiscoveryReceiver();
        }
    }

    /**
     * The unlocked null check avoids locking after creation; the second check under the lock stops
     * two threads that both saw null from building two managers. Only the first caller's context
     * is used; later contexts are ignored.
     */
    public static BTManager getInstance(Context context) {
        if (sManager == null) {
            synchronized (BTManager.class) {
                if (sManager == null) {
                    sManager = new BTManager(context);
                }
            }
        }
        return sManager;
    }

    /**
     * 注册蓝牙开关状态广播接收器
     */
    private void registerBTStateChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mAppContext.registerReceiver(mBluetoothSwitchStateReceiver, filter);
    }

    /**
     * 反注册蓝牙开关状态广播接收器
     */
    private void unregisterBTStateChangeReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must run once per registration; destroy is its only caller.
        mAppContext.unregisterReceiver(mBluetoothSwitchStateReceiver);
        mBluetoothSwitchStateListeners.clear();
    }

    /**
     * 通知蓝牙处于正在打开的状态
     */
    private void notifyBTStateOpening() {
        // Listeners run on the thread that delivers broadcasts, which for registerReceiver without
        // a handler is the main thread.
        for (BluetoothSwitchStateListener listener : mBluetoothSwitchStateListeners) {
            listener.onOpening();
        }
    }

    /**
     * 通知蓝牙处于已经打开的状态
     */
    private void notifyBTStateOpen() {
        for (BluetoothSwitchStateListener listener : mBluetoothSwitchStateListeners) {
            listener.onOpened();
        }
    }

    /**
     * 通知蓝牙处于正在关闭的状态
     */
    private void notifyBTStateClosing() {
        for (BluetoothSwitchStateListener listener : mBluetoothSwitchStateListeners) {
            listener.onClosing();
        }
    }

    /**
     * 通知蓝牙处于已经关闭的状态
     */
    private void notifyBTStateClose() {
        for (BluetoothSwitchStateListener listener : mBluetoothSwitchStateListeners) {
            listener.onClosed();
        }
    }

    /**
     * 注册蓝牙设备连接状态广播接收器
     */
    private void registerBTConnectionReceiver() {
        // This action reports an adapter-level connection change to a remote device for any
        // profile.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        mAppContext.registerReceiver(mBluetoothConnectionStateReceiver, filter);
    }

    /**
     * 反注册蓝牙设备连接状态广播接收器
     */
    private void unregisterBTConnectionReceiver() {
        mAppContext.unregisterReceiver(mBluetoothConnectionStateReceiver);
        mBluetoothConnectionStateListeners.clear();
    }

    /**
     * 通知蓝牙设备处于连接中的状态
     */
    private void notifyBTDeviceConnecting(BluetoothDevice device) {
        for (BluetoothConnectionStateListener listener : mBluetoothConnectionStateListeners) {
            listener.onConnecting(device);
        }
    }

    /**
     * 通知蓝牙设备处于连接上的状态
     */
    private void notifyBTDeviceConnected(BluetoothDevice device) {
        for (BluetoothConnectionStateListener listener : mBluetoothConnectionStateListeners) {
            listener.onConnected(device);
        }
    }

    /**
     * 通知蓝牙设备处于断开中的状态
     */
    private void notifyBTDeviceDisconnecting(BluetoothDevice device) {
        for (BluetoothConnectionStateListener listener : mBluetoothConnectionStateListeners) {
            listener.onDisconnecting(device);
        }
    }

    /**
     * 通知蓝牙设备处于断开的状态
     */
    private void notifyBTDeviceDisconnected(BluetoothDevice device) {
        for (BluetoothConnectionStateListener listener : mBluetoothConnectionStateListeners) {
            listener.onDisconnected(device);
        }
    }

    /**
     * 注册蓝牙配对状态广播接收器
     */
    private void registerBTBondReceiver() {
        // Bond changes are a BluetoothDevice action, not a BluetoothAdapter one.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mAppContext.registerReceiver(mBluetoothBondStateReceiver, filter);
    }

    /**
     * 反注册蓝牙配对状态广播接收器
     */
    private void unregisterBTBondReceiver() {
        mAppContext.unregisterReceiver(mBluetoothBondStateReceiver);
        mBluetoothBondStateListeners.clear();
    }

    /**
     * 通知蓝牙设备处于正在配对的状态
     */
    private void notifyBTDeviceBonding(BluetoothDevice device) {
        for (BluetoothBondStateListener listener : mBluetoothBondStateListeners) {
            listener.onBonding(device);
        }
    }

    /**
     * 通知蓝牙设备处于配对成功的状态
     */
    private void notifyBTDeviceBonded(BluetoothDevice device) {
        for (BluetoothBondStateListener listener : mBluetoothBondStateListeners) {
            listener.onBonded(device);
        }
    }

    /**
     * 通知蓝牙设备处于没有配对的状态
     */
    private void notifyBTDeviceUnbonded(BluetoothDevice device) {
        for (BluetoothBondStateListener listener : mBluetoothBondStateListeners) {
            listener.onUnbonded(device);
        }
    }

    /**
     * 注册扫描蓝牙设备广播接收器
     */
    private void registerBTDiscoveryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // One receiver serves all three discovery actions; its base class tells them apart.
        mAppContext.registerReceiver(mBluetoothDiscoveryReceiver, filter);
    }

    /**
     * 反注册扫描蓝牙设备广播接收器
     */
    private void unregisterBTDiscoveryReceiver() {
        mAppContext.unregisterReceiver(mBluetoothDiscoveryReceiver);
        mBluetoothDiscoveryListeners.clear();
    }

    /**
     * 通知处于找到了设备的状态
     */
    private void notifyBTDiscoveryFound(BluetoothDevice device) {
        for (BluetoothDiscoveryListener listener : mBluetoothDiscoveryListeners) {
            listener.onFound(device);
        }
    }

    /**
     * 通知处于扫描设备的状态
     */
    private void notifyBTDiscoveryStart() {
        for (BluetoothDiscoveryListener listener : mBluetoothDiscoveryListeners) {
            listener.onStart();
        }
    }

    /**
     * 通知处于扫描设备结束的状态
     */
    private void notifyBTDiscoveryStop() {
        for (BluetoothDiscoveryListener listener : mBluetoothDiscoveryListeners) {
            listener.onFinish();
        }
    }

    /**
     * 销毁前调用，反注册广播接收器，释放资源
     */
    public void destroy() {
        // Only undo what the constructor did: without an adapter nothing was registered and the
        // lists are null.
        if (isBTAvailable()) {
            unregisterBTStateChangeReceiver();
            unregisterBTConnectionReceiver();
            unregisterBTBondReceiver();
            unregisterBTDiscoveryReceiver();
        }
        // The next getInstance call then builds a fresh manager with newly registered receivers; a
        // caller still holding this instance keeps one whose receivers are unregistered and whose
        // listener lists are empty.
        sManager = null;
    }

    /**
     * 判断蓝牙是否可用
     */
    public boolean isBTAvailable() {
        // True means an adapter object exists, not that it is switched on; isBTEnable checks that.
        return mBluetoothAdapter != null;
    }

    /**
     * 判断低功耗蓝牙是否可用
     */
    public boolean isBLEAvailable() {
        synchronized (BTManager.class) {
            // Needs both an adapter and the system feature flag for Bluetooth LE.
            return isBTAvailable() && mAppContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
    }

    /**
     * 判断蓝牙是否已经打开
     */
    public boolean isBTEnable() {
        return isBTAvailable() && mBluetoothAdapter.isEnabled();
    }

    /**
     * 打开蓝牙
     *
     * @return 打开蓝牙结果，true表示成功，false表示失败
     */
    public boolean enableBT() {
        // enable only starts switching the adapter on; true means startup began, and completion
        // arrives later as onOpening then onOpened through the switch-state listeners.
        return isBTAvailable() && mBluetoothAdapter.enable();
    }

    /**
     * 获取已经配对的设备列表
     */
    public Set<BluetoothDevice> getBondedDevices() {
        // Null, not an empty set, when there is no adapter; the lookups below test for that.
        return isBTAvailable() ? mBluetoothAdapter.getBondedDevices() : null;
    }

    /**
     * 通过设备名称获取已经配对的设备
     */
    public List<BluetoothDevice> getBondedDeviceByName(String name) {
        // Returns null for no adapter or a null name, otherwise a list that may be empty; names
        // need not be unique, so two bonded devices both named "X" give a list of two. A device
        // whose getName is null never matches.
        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        if (bondedDevices != null && name != null) {
            List<BluetoothDevice> devices = new ArrayList<>();
            for (BluetoothDevice device : bondedDevices) {
                if (name.equals(device.getName())) {
                    devices.add(device);
                }
            }
            return devices;
        }
        return null;
    }

    /**
     * 通过设备地址获取已经配对的设备
     */
    public List<BluetoothDevice> getBondedDeviceByAddress(String address) {
        // The match is an exact, case-sensitive string compare, so the address must be written in
        // the adapter's own format.
        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        if (bondedDevices != null && address != null) {
            List<BluetoothDevice> devices = new ArrayList<>();
            for (BluetoothDevice device : bondedDevices) {
                if (address.equals(device.getAddress())) {
                    devices.add(device);
                }
            }
            return devices;
        }
        return null;
    }

    /**
     * 判断设备是否已经配对
     */
    public boolean isDeviceBonded(BluetoothDevice device) {
        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        // contains relies on BluetoothDevice equality, which compares hardware addresses, so a
        // different object for the same device still matches.
        return bondedDevices != null && bondedDevices.contains(device);
    }

    /**
     * 设备配对
     *
     * @return 配对结果，true表示成功，false表示失败
     */
    public boolean createBond(BluetoothDevice device) {
        // A null device returns false without touching the adapter.
        boolean result = false;
        if (device == null) {
            return result;
        }
        // createBond is public from KitKat (API 19); on older releases the method exists but is
        // hidden, so it is reached by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = device.createBond();
        } else {
            try {
                Method method = BluetoothDevice.class.getDeclaredMethod("createBond");
                method.setAccessible(true);
                // invoke returns a boxed Boolean; any reflection failure is logged and leaves the
                // result false.
                result = (Boolean) method.invoke(device);
            } catch (Exception e) {
                BTLog.wtf(e);
            }
        }
        // True means bonding started, not that it finished; the outcome arrives through the bond
        // listeners as onBonding, then onBonded or onUnbonded.
        return result;
    }

    /**
     * 添加蓝牙开关状态监听器
     */
    public void registerBluetoothSwitchStateListener(BluetoothSwitchStateListener listener) {
        // contains uses equals, so registering the same listener again is ignored.
        if (!mBluetoothSwitchStateListeners.contains(listener)) {
            mBluetoothSwitchStateListeners.add(listener);
        }
    }

    /**
     * 删除蓝牙开关状态监听器
     */
    public void unregisterBluetoothSwitchStateListener(BluetoothSwitchStateListener listener) {
        // Removing a listener that was never added does nothing.
        mBluetoothSwitchStateListeners.remove(listener);
    }

    /**
     * 添加连接状态监听器
     */
    public void registerBluetoothConnectionStateListener(BluetoothConnectionStateListener listener) {
        if (!mBluetoothConnectionStateListeners.contains(listener)) {
            mBluetoothConnectionStateListeners.add(listener);
        }
    }

    /**
     * 删除连接状态监听器
     */
    public void unregisterBluetoothConnectionStateListenerr(BluetoothConnectionStateListener listener) {
        mBluetoothConnectionStateListeners.remove(listener);
    }

    /**
     * 添加配对状态监听器
     */
    public void registerBluetoothBondStateListener(BluetoothBondStateListener listener) {
        if (!mBluetoothBondStateListeners.contains(listener)) {
            mBluetoothBondStateListeners.add(listener);
        }
    }

    /**
     * 删除配对状态监听器
     */
    public void unregisterBluetoothBondStateListener(BluetoothBondStateListener listener) {
        mBluetoothBondStateListeners.remove(listener);
    }

    /**
     * 添加扫描设备状态监听器
     */
    public void registerBluetoothDiscoveryListener(BluetoothDiscoveryListener listener) {
        if (!mBluetoothDiscoveryListeners.contains(listener)) {
            mBluetoothDiscoveryListeners.add(listener);
        }
    }

    /**
     * 删除扫描设备状态监听器
     */
    public void unregisterBluetoothDiscoveryListener(BluetoothDiscoveryListener listener) {
        mBluetoothDiscoveryListeners.remove(listener);
    }

    /**
     * 查询已连接设备
     *
     * @param profile BluetoothProfile.HEADSET, BluetoothProfile.A2DP
     */
    public void queryConnectedDevices(int profile) {
        // Every path ends in performQueryResult: null for no adapter, a profile not connected, or
        // a service disconnect, and the device list once the proxy connects.
        if (isBTAvailable()) {
            //获取对应profile的连接状态
            int connectionState = mBluetoothAdapter.getProfileConnectionState(profile);
            // Logging only: other profile ids are still queried, just not logged.
            if (profile == BluetoothProfile.HEADSET) {
                BTLog.v("queryConnectedDevices HEADSET,connectionState = " + connectionState);
            } else if (profile == BluetoothProfile.A2DP) {
                BTLog.v("queryConnectedDevices A2DP,connectionState = " + connectionState);
            } else if (profile == BluetoothProfile.HEALTH) {
                BTLog.v("queryConnectedDevices HEALTH,connectionState = " + connectionState);
            }

            // Only a connected profile gets a proxy; getProfileProxy answers later on this
            // listener, while the other branches report null at once on the calling thread.
            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                //获取对应profile的proxy
                mBluetoothAdapter.getProfileProxy(mAppContext, new BluetoothProfile.ServiceListener() {
                    // Per-request flag, true once this listener has delivered its device list.
                    private boolean closed;

                    @Override
                    public void onServiceDisconnected(int profile) {
                        // A service disconnect is reported to the same callbacks as a null result,
                        // except the one that closing the answered proxy brings.
                        if (!closed) {
                            performQueryResult(profile, null);
                        }
                    }

                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        // getConnectedDevices lists devices in STATE_CONNECTED for the profile and
                        // may be an empty list, unlike the null of the other paths.
                        performQueryResult(profile, proxy.getConnectedDevices());
                        // Set before closing, because the close is what may bring
                        // onServiceDisconnected.
                        closed = true;
                        mBluetoothAdapter.closeProfileProxy(profile, proxy);
                    }
                }, profile);
            } else {
                performQueryResult(profile, null);
            }
        } else {
            performQueryResult(profile, null);
        }
    }

    /**
     * 查询已连接或正在连接设备
     *
     * @param profile BluetoothProfile.HEADSET, BluetoothProfile.A2DP
     */
    public void queryConnectedOrConnectingDevices(int profile) {
        // Same flow as queryConnectedDevices, but a profile that is still connecting also gets a
        // proxy.
        if (isBTAvailable()) {
            int connectionState = mBluetoothAdapter.getProfileConnectionState(profile);
            if (connectionState == BluetoothProfile.STATE_CONNECTED
                    || connectionState == BluetoothProfile.STATE_CONNECTING) {
                // Every onServiceDisconnected on this listener is reported to the callbacks as a
                // null result.
                mBluetoothAdapter.getProfileProxy(mAppContext, new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceDisconnected(int profile) {
                        performQueryResult(profile, null);
                    }

                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        // Devices in either listed state are returned, so a headset still
                        // mid-connection is included.
                        performQueryResult(profile, proxy.getDevicesMatchingConnectionStates(
                                new int[]{BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING}));
                    }
                }, profile);
            } else {
                performQueryResult(profile, null);
            }
        } else {
            performQueryResult(profile, null);
        }
    }

    /**
     * Shared end of both queries; the profile id is the one the system passes back, and without
     * callbacks for it the result is dropped.
     */
    private void performQueryResult(int profile, List<BluetoothDevice> connectedDevices) {
        List<AsyncResultCallback<List<BluetoothDevice>>> asyncResultCallbacks = ResultCallbackMap.get(profile);
        if (asyncResultCallbacks != null) {
            for (AsyncResultCallback<List<BluetoothDevice>> listAsyncResultCallback : asyncResultCallbacks) {
                listAsyncResultCallback.onResult(connectedDevices);
            }
        }
    }

    /**
     * 添加查询已连接设备的回调，结果中无数据时回调null
     */
    public void addQueryConnectedDevicesCallback(int profile, AsyncResultCallback<List<BluetoothDevice>> resultCallback) {
        // Add callbacks before calling a query, since results for a profile with no callbacks are
        // dropped; the same callback added twice is kept once.
        List<AsyncResultCallback<List<BluetoothDevice>>> asyncResultCallbacks = ResultCallbackMap.get(profile);
        if (asyncResultCallbacks == null) {
            // Copy-on-write lets a callback remove itself while performQueryResult iterates,
            // without a ConcurrentModificationException.
            asyncResultCallbacks = new CopyOnWriteArrayList<>();
            ResultCallbackMap.put(profile, asyncResultCallbacks);
        }
        if (!asyncResultCallbacks.contains(resultCallback)) {
            asyncResultCallbacks.add(resultCallback);
        }
    }

    public void removeQueryConnectedDevicesCallback(int profile, AsyncResultCallback<List<BluetoothDevice>> resultCallback) {
        List<AsyncResultCallback<List<BluetoothDevice>>> asyncResultCallbacks = ResultCallbackMap.get(profile);
        // Unknown profile or callback does nothing; an emptied list stays in the map.
        if(asyncResultCallbacks != null) {
            asyncResultCallbacks.remove(resultCallback);
        }
    }

    /**
     * 开始扫描蓝牙外围设备
     */
    public void startScan() {
        // startDiscovery is asynchronous; start, each found device and finish come back through
        // the discovery listeners, and the guard avoids restarting a run in progress.
        if (!mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.startDiscovery();
        }
    }

    /**
     * 停止扫描蓝牙外围设备
     */
    public void stopScan() {
        // Cancelling a running discovery still ends with a finish broadcast, which reaches the
        // onFinish listeners.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BluetoothLeAdvertiser getBluetoothLeAdvertiser() {
        // Returns null when Bluetooth is off or the device cannot advertise over LE.
        return mBluetoothAdapter.getBluetoothLeAdvertiser();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback) {
        // Uses the caller's context, not the stored one; without the Bluetooth system service the
        // method returns null.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            return bluetoothManager.openGattServer(context, callback);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startLeScan() {
        // Adding or removing callbacks does not start or stop the adapter scan; only this method
        // and stopLeScan do.
        mBluetoothAdapter.startLeScan(btLeScanCallBack);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopLeScan() {
        mBluetoothAdapter.stopLeScan(btLeScanCallBack);
    }

    /**
     * Callbacks go into the list the internal scan callback walks, so they get results from scans
     * already running.
     */
    public void registerLeScanCallBack(BluetoothAdapter.LeScanCallback callback) {
        leScanCallbacks.add(callback);
    }

    public void unRegisterLeScanCallBack(BluetoothAdapter.LeScanCallback callback) {
        leScanCallbacks.remove(callback);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private class BTLeScanCallBack implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            for (BluetoothAdapter.LeScanCallback leScanCallback : leScanCallbacks) {
                leScanCallback.onLeScan(device, rssi, scanRecord);
            }
        }
    }

}
