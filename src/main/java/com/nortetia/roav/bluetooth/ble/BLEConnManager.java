/*
 * Central singleton for the BLE link: it binds to RoavBLEService, fans the service's connection
 * events out to two listener lists and its GATT events out to registered callbacks, and drives the
 * heartbeat and the alarm-based auto-reconnect. init must run once before other methods, since it
 * creates the heartbeat engine, the poll engine and the handler. The service reference stays null
 * until the asynchronous bind completes, so most calls quietly do nothing until then.
 * needAutoConnect records whether dropped links should be re-established, while pollAutoConnect,
 * persisted in the BLEConfigFile preferences, decides whether periodic alarm polling is used.
 */
package com.nortetia.roav.bluetooth.ble;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.BluetoothConnectionStateListener;
import com.nortetia.roav.bluetooth.IBLEConnManager;
import com.nortetia.roav.bluetooth.util.BTLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙总管理
 */
public class BLEConnManager implements IBLEConnManager {
    private static final String TAG = "BLEConnManager";
    private static final long AUTO_CONNECT_TIME_OUT = 20 * 60 * 1000;//超过此时间不自动连接,需要用户手动连接
    private static final long UPGRADE_RECONNECT_TIME = 20 * 1000;//升级完后20s自动重连
    /**
     * Connect retries per poll when the app is in background; read by
     * AutoConnectEngine.doPollConnect.
     */
    static final int BACK_GROUND_RETRY_TIME = 1;

    /**
     * Last known device address: seeded from init, and replaced on every successful connect and by
     * startSwitchAddedDevice. AutoConnectEngine only schedules polls while it is non-null.
     */
    private String adviceAddress;
    private HeartBeatEngine heartBeatDefaultEngine;
    private Handler handler;
    private BLECommandConfig disConnectCommand;

    /**
     * The holder class is initialised on first access, so the instance is created lazily and only
     * once under JVM class-initialisation locking.
     */
    public static BLEConnManager getInstance() {
        return InnerClass.instance;
    }

    public RoavBLEService getRoavBLEService() {
        return roavBLEService;
    }

    /**
     * Copy-on-write lists let listeners unregister themselves while an event is being dispatched.
     */
    private List<BLEStateListener> commonBluetoothConnectionStateListeners = new CopyOnWriteArrayList<>();
    private List<BLEStateListener> highBluetoothConnectionStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Filled by init with the high list before the common list, so high-priority listeners hear
     * every dispatched event first.
     */
    private List<List<BLEStateListener>> stateListeners = new ArrayList<>();
    private List<BluetoothGattCallback> mGattCallbacks = new CopyOnWriteArrayList<>();

    private RoavBLEService roavBLEService;
    private Context context;
    private BLEConnConfig connConfig;
    private AutoConnectEngine pollConnectEngine;
    private boolean pollAutoConnect;
    /**
     * Cleared by manual adds and forced disconnects so that a drop is not reconnected; set again
     * by every connect path and on each successful connection.
     */
    private boolean needAutoConnect = true;

    @Override
    public boolean isConnected() {
        return roavBLEService != null && roavBLEService.isConnected();
    }

    /**
     * Returns false while the service is unbound, so it is not simply the negation of isConnected.
     */
    @Override
    public boolean isDisconnected() {
        return roavBLEService != null && roavBLEService.isDisconnected();
    }

    /**
     * Requires init to have run, since the heartbeat engine is created there.
     */
    @Override
    public void stopHeartBeat() {
        heartBeatDefaultEngine.stopHeartBeat();
    }

    @Override
    public void unRegisterGattCallback(BluetoothGattCallback mGattCallback) {
        mGattCallbacks.remove(mGattCallback);
    }

    @Override
    public void registerGattCallback(BluetoothGattCallback mGattCallback) {
        mGattCallbacks.add(mGattCallback);
    }

    /**
     * The bind is asynchronous, so roavBLEService is still null when init returns; listeners
     * registered before then learn of the service through bleServiceConnection.
     */
    @Override
    public void init(final Application application, BLEConnConfig config, String savedAddress) {
        Log.i(TAG, "BLEConnManager init");
        context = application;
        connConfig = config;
        stateListeners.add(highBluetoothConnectionStateListeners);
        stateListeners.add(commonBluetoothConnectionStateListeners);
        // Must precede the poll start below, because AutoConnectEngine only schedules an alarm
        // when getCacheDevice returns an address.
        adviceAddress = savedAddress;

        ApplicationStateMonitor.getInstance().setApplication(application);

        Intent intent = new Intent(application, RoavBLEService.class);
        application.bindService(intent, bleServiceConnection, Context.BIND_AUTO_CREATE);

        heartBeatDefaultEngine = new HeartBeatEngine();
        SharedPreferences sharedPreferences = application.getSharedPreferences("BLEConfigFile", Context.MODE_PRIVATE);
        // Polling is on unless cancelPollAutoConnect stored false in an earlier run.
        pollAutoConnect = sharedPreferences.getBoolean("pollAutoConnect", true);
        pollConnectEngine = new AutoConnectEngine(application);
        if (pollAutoConnect) {
            pollConnectEngine.startPollConnect();
        }
        handler = new Handler(Looper.getMainLooper());
        disConnectCommand = config.getDisConnectCommand();
    }

    @Override
    public BLEConnConfig getConnConfig() {
        return connConfig;
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return roavBLEService != null ? roavBLEService.getConnectedDevice() : null;
    }

    @Override
    public BLECommunicator getCommunicator(String serviceId, String charId) {
        return roavBLEService == null ? null : roavBLEService.getCommunicator(serviceId, charId);
    }

    @Override
    public void registerBLEStateListener(BLEStateListener l) {
        // Registered once: callers re-register on every foreground change.
        if (!commonBluetoothConnectionStateListeners.contains(l)) commonBluetoothConnectionStateListeners.add(l);
        // A listener registered after the bind gets onServiceConnected at once, instead of waiting
        // for an event that has already passed.
        if (roavBLEService != null) {
            l.onServiceConnected();
        }
    }

    @Override
    public void unRegisterBLEStateListener(BLEStateListener l) {
        commonBluetoothConnectionStateListeners.remove(l);
    }

    @Override
    public void registerHighBLEStateListener(BLEStateListener l) {
        // Registered once: callers re-register on every foreground change.
        if (!highBluetoothConnectionStateListeners.contains(l)) highBluetoothConnectionStateListeners.add(l);
        // Same late-registration delivery as for common listeners.
        if (roavBLEService != null) {
            l.onServiceConnected();
        }
    }

    @Override
    public void unRegisterHighBLEStateListener(BLEStateListener l) {
        highBluetoothConnectionStateListeners.remove(l);
    }

    @Override
    public int getBLEConnState() {
        // 2 is the disconnected code from the legend on connectState, reported while the service
        // is unbound.
        return roavBLEService == null ? 2 : roavBLEService.getConnectState();
    }


    /**
     * Cancels any pending poll alarm and clears needAutoConnect, so neither the poll nor the drop
     * handler starts a connection to the cached device while a new one is being added.
     */
    @Override
    public void startAddDevice(BluetoothDevice device) {
        BTLog.i("startAddDevice");
        if (roavBLEService != null) {
            needAutoConnect = false;
            roavBLEService.startAdd(device);
            pollConnectEngine.cancelPollConnect();
        }
    }

    @Override
    public void startSwitchAddedDevice(String adviceAddress) {
        if (roavBLEService != null) {
            // The address is stored before the service is reset and reconnected; any pending poll
            // alarm is left in place.
            this.adviceAddress = adviceAddress;
            roavBLEService.onDisConnected();
            forceConnect();
        }
    }

    @Override
    public void forceDisConnect() {
        BTLog.i("forceDisConnect");
        if (roavBLEService != null) {
            // Clearing needAutoConnect first keeps onDisconnected from rescheduling polls or
            // posting its 1-second reconnect.
            needAutoConnect = false;
            heartBeatDefaultEngine.stopHeartBeat();
            pollConnectEngine.cancelPollConnect();
            disconnect();
        }
    }

    /**
     * The disconnect command can only go out over a live link, so it is sent before the service
     * tears the link down; callers have already checked that the service is bound.
     */
    private void disconnect() {
        if (isConnected()) {
            sendDisconnectCmd();
        }
        roavBLEService.disconnect();
    }

    @Override
    public void reConnectAfterUpgrade() {
        BTLog.i("reConnectAfterUpgrade");
        if (roavBLEService != null) {
            needAutoConnect = true;
            pollConnectEngine.cancelPollConnect();
            // E.g. at uptime 3,000,000 ms the reconnect is due at 3,020,000 ms. With polling
            // enabled, the poll alarm is reset to that instant; otherwise a main-thread runnable
            // fires after 20 s.
            long notifyTime = SystemClock.elapsedRealtime()+UPGRADE_RECONNECT_TIME;
            if (pollAutoConnect) {
                pollConnectEngine.startPollConnect(notifyTime);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked when the delay ends: a forced disconnect or a completed
                        // connection in the meantime stops this retry.
                        if (needAutoConnect && isDisconnected()) {
                            startConnect();
                        }
                    }
                }, UPGRADE_RECONNECT_TIME);
            }
            heartBeatDefaultEngine.stopHeartBeat();
            disconnect();
        }
    }

    @Override
    public void forceConnect() {
        BTLog.i("forceConnect");
        if (roavBLEService != null) {
            needAutoConnect = true;
            // Unlike startConnect, it resets the service to its disconnected state before starting
            // a 3-retry connect.
            roavBLEService.backToDisConnectState();
            roavBLEService.startConnect(3);
        }
    }

    @Override
    public void doAutoConnect() {
        // The poll is skipped after a manual add or a forced disconnect; doPollConnect also
        // schedules the next alarm.
        if (roavBLEService != null && needAutoConnect) {
            pollConnectEngine.doPollConnect();
        }
    }

    @Override
    public void startConnect() {
        BTLog.i("startConnect");
        // Re-enables auto-reconnect before the default 3-retry connect.
        needAutoConnect = true;
        startConnect(3);
    }

    @Override
    public void startConnect(int retryTime) {
        if (roavBLEService != null) {
            roavBLEService.startConnect(retryTime);
        }
    }

    @Override
    public void onDetectDisConnected() {
        if (roavBLEService != null) {
            roavBLEService.onDetectDisConnected();
        }
    }


    @Override
    public boolean isNeedAutoConnect() {
        return needAutoConnect;
    }

    @Override
    public void startForeground(int notificationId, Notification notification) {
        if (roavBLEService != null) {
            roavBLEService.startForeground(notificationId, notification);
        }
    }

    @Override
    public void stopForeground(int notificationId) {
        if (roavBLEService != null) {
            // API 24 and up use the flags overload; both branches remove the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                roavBLEService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            } else {
                roavBLEService.stopForeground(true);
            }
        }
    }

    @Override
    public boolean isAutoConnectFailed() {
        BTLog.i("isAutoConnectFailed need:" + needAutoConnect + "isDisconnected" + isDisconnected() + "current" + SystemClock.elapsedRealtime() + "notify" + pollConnectEngine.getAutoConnectSetTime());
        // Only a link that is wanted but absent can count as failed. A value of 0 from
        // getAutoConnectSetTime means no alarm is pending and gives false. Example: alarm time
        // 1,000,000 ms and now 2,300,000 ms give a gap of 1,300,000, which exceeds 1,200,000, so
        // the result is true.
        if (needAutoConnect && isDisconnected()) {
            long daly = pollConnectEngine.getAutoConnectSetTime();
            return daly != 0 && SystemClock.elapsedRealtime() - daly > AUTO_CONNECT_TIME_OUT;
        }
        return false;
    }

    @Override
    public String getCacheDevice() {
        return adviceAddress;
    }

    @Override
    public void cancelPollAutoConnect() {
        pollAutoConnect = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("BLEConfigFile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("pollAutoConnect", pollAutoConnect).apply();
        pollConnectEngine.cancelPollConnect();
    }

    @Override
    public void startPollAutoConnect() {
        pollAutoConnect = true;
        needAutoConnect = true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("BLEConfigFile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("pollAutoConnect", pollAutoConnect).apply();
        // isDisconnected is false while unbound, so before the bind only the preference is saved.
        if (isDisconnected()) {
            pollConnectEngine.startPollConnect();
            startConnect();
        }
    }

    ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "BLEConnManager   onServiceConnected");
            // A binder of another type is ignored, and roavBLEService stays null.
            if (service instanceof BasicBleService.LocalBinder) {
                roavBLEService = (RoavBLEService) ((BasicBleService.LocalBinder) service).getService();
                roavBLEService.registerBLEConnectionListener(connectListener);
                roavBLEService.registerGattCallback(gattCallback);
                // Listeners registered before the bind completed get onServiceConnected here.
                for (List<BLEStateListener> bluetoothConnectionStateListeners : stateListeners) {
                    for (BLEStateListener bluetoothConnectionStateListener : bluetoothConnectionStateListeners) {
                        bluetoothConnectionStateListener.onServiceConnected();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "BLEConnManager   onServiceDisconnected");
            roavBLEService.unregisterBLEConnectionListener(connectListener);
            roavBLEService.unRegisterGattCallback(gattCallback);
            heartBeatDefaultEngine.stopHeartBeat();
            pollConnectEngine.cancelPollConnect();
            // Cleared last, after the listener and callback have been unregistered from it; later
            // calls guarded by null checks then do nothing.
            roavBLEService = null;
        }
    };

    // 0: connected, 1: connecting, 2: disconnected, 3: disconnecting
    int connectState = 2;

    BluetoothConnectionStateListener connectListener = new BluetoothConnectionStateListener() {
        @Override
        public void onConnected(BluetoothDevice connectedDevice) {
            // Remembered as the cached device address that later polls require.
            adviceAddress = connectedDevice.getAddress();
            connectState = 0;
            needAutoConnect = true;
            for (List<BLEStateListener> bluetoothConnectionStateListeners : stateListeners) {
                for (BLEStateListener bluetoothConnectionStateListener : bluetoothConnectionStateListeners) {
                    bluetoothConnectionStateListener.onConnected(connectedDevice);
                }
            }
            // The heartbeat starts only after every listener has heard of the connection, and the
            // poll alarm is cancelled once the link is up.
            heartBeatDefaultEngine.startHeartBeat();
            pollConnectEngine.cancelPollConnect();
        }

        @Override
        public void onConnecting(BluetoothDevice currentConnectingDevice) {
            connectState = 1;
            for (List<BLEStateListener> bluetoothConnectionStateListeners : stateListeners) {
                for (BLEStateListener bluetoothConnectionStateListener : bluetoothConnectionStateListeners) {
                    bluetoothConnectionStateListener.onConnecting(currentConnectingDevice);
                }
            }
        }

        @Override
        public void onDisconnected(BluetoothDevice lastConnectedDevice) {
            BTLog.i("BLEManager onDisconnected");
            // Read before the overwrite: only a drop from connected (0) posts the 1-second retry,
            // while a failed attempt from connecting (1) relies on the poll alarm.
            int preState = connectState;
            connectState = 2;
            for (List<BLEStateListener> bluetoothConnectionStateListeners : stateListeners) {
                for (BLEStateListener bluetoothConnectionStateListener : bluetoothConnectionStateListeners) {
                    bluetoothConnectionStateListener.onDisconnected(lastConnectedDevice);
                }
            }
            heartBeatDefaultEngine.stopHeartBeat();
            if (needAutoConnect) {
                // A running alarm is kept as it is rather than pushed back.
                if (!pollConnectEngine.getAutoConnectRunState() && pollAutoConnect) {
                    pollConnectEngine.startPollConnect();
                }
                if (preState == 0){
                    handler.postDelayed(()->{
                        // Re-checked after 1 s, so nothing is started if the link is no longer
                        // disconnected.
                        if (roavBLEService.isDisconnected()){
                            startConnect();
                        }
                    },1000);
                }
            }
        }

        @Override
        public void onDisconnecting(BluetoothDevice connectingDevice) {
            connectState = 3;
            for (List<BLEStateListener> bluetoothConnectionStateListeners : stateListeners) {
                for (BLEStateListener bluetoothConnectionStateListener : bluetoothConnectionStateListeners) {
                    bluetoothConnectionStateListener.onDisconnecting(connectingDevice);
                }
            }
        }
    };

    /**
     * Forwards these seven GATT events to every registered callback; other BluetoothGattCallback
     * methods keep their empty defaults. The copy-on-write list lets callbacks unregister during
     * dispatch.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            for (BluetoothGattCallback mGattCallback : mGattCallbacks) {
                mGattCallback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback mGattCallback : mGattCallbacks) {
                mGattCallback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback mGattCallback : mGattCallbacks) {
                mGattCallback.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback mGattCallback : mGattCallbacks) {
                mGattCallback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BluetoothGattCallback mGattCallback : mGattCallbacks) {
                mGattCallback.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback mGattCallback : mGattCallbacks) {
                mGattCallback.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback mGattCallback : mGattCallbacks) {
                mGattCallback.onDescriptorWrite(gatt, descriptor, status);
            }
        }
    };

    void sendDisconnectCmd() {
        BTLog.i("send Disconnect cmd: ");
        // new String(byte[]) decodes the configured bytes with the platform default charset for
        // the string-based send. It requires disConnectCommand from init and a bound service,
        // since getCommunicator returns null otherwise.
        String sendF = new String(disConnectCommand.getSendCommand());
        BLECommunicator mTSerialBT = getCommunicator(disConnectCommand.getSendService(), disConnectCommand.getSendCharacter());
        mTSerialBT.sendString(sendF);
    }

    @Override
    public boolean isBLEFunctionEnable() {
        BTLog.i("isBLEFunctionEnable " + roavBLEService);
        // True once the service is bound, and false again after onServiceDisconnected.
        return roavBLEService != null;
    }

    private static class InnerClass {
        static BLEConnManager instance = new BLEConnManager();
    }
}
