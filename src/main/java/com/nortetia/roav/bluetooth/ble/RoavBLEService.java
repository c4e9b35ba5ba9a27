/*
 * Android service that keeps a BLE connection to one device, with its state in mConnectionState (0
 * connected, 1 connecting, 2 disconnected, 3 disconnecting). Creating or starting the service
 * reconnects to the cached device address. multiConnect makes the first attempt and arms
 * connectSwitchRunnable on the main handler, which closes the GATT and retries until the attempts
 * are used up. After service discovery a handshake command is sent, and only the first reply marks
 * the link connected and cancels the pending retry.
 */
package com.nortetia.roav.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.util.Log;

import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.util.BTLog;
import com.nortetia.roav.bluetooth.util.BytesReceiver;

public class RoavBLEService extends BasicBleService {
    private static final String TAG = RoavBLEService.class.getSimpleName();

    private static final long EVERY_CONNECT_Default_TIME_OUT = 10000;
    /**
     * Span of one attempt in ms: connectSwitchRunnable gives this minus 2000 to a connect and 2000
     * to closing the GATT; onConnected resets it to the default.
     */
    private long everyConnectTimeOut = EVERY_CONNECT_Default_TIME_OUT;
    private static final long BACK_CHECK_TIME = 8000;
    private static final long MOST_DISCONNECT_TIME = 15000;

    private BTManager mBTManager;
    public static final int CONNECT_RETRY_DEFAULT_TIME = 3;

    private Runnable disConnectSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            BTLog.i("disConnectSwitchRunnable");
            onDisConnected();
        }
    };
    private int innerConnectTime = 0;
    /**
     * Attempts allowed for the current multiConnect; innerConnectTime counts those made, starting
     * at 1.
     */
    private int connectRetryTime;

    private BLECommandConfig handShakeCommand;

    private Runnable connectSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            BTLog.i("connectSwitchRunnable " + innerConnectTime);

            // An open GATT is closed and checked again 2 s later; with none open the count goes up
            // and a new attempt gets 8 s. With 3 allowed, the run after the third attempt finds 3
            // >= 3 and disconnects.
            if (innerConnectTime >= connectRetryTime) {
                onDisConnected();
            } else {
                if (mGatt != null) {
                    closeGatt();
                    mMainThreadHandler.postDelayed(connectSwitchRunnable, 2000);
                } else {
                    innerConnectTime++;
                    innerConnect();
                    mMainThreadHandler.postDelayed(connectSwitchRunnable, everyConnectTimeOut - 2000);
                }


            }
        }
    };

    private BytesReceiver bytesReceiver;
    private BLECommunicator receiveCommunicator;

    private BLEConnConfig connConfig;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting a sticky service; it goes to the
        // superclass without starting a connect.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        BTLog.i("onStartCommand");
        startConnect(CONNECT_RETRY_DEFAULT_TIME);
        return START_STICKY;
    }


    public void startConnect(int retryTime) {
        // 关键在于cache设备,如果有就直接用
        if (isDisconnected()) {
            clearRunnable();
            BTLog.i("startConnect");

            getCacheDeviceAndConnect(retryTime);
        }

    }

    public int getConnectState() {
        return mConnectionState;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BTLog.i("onCreate");
        mBTManager = BTManager.getInstance(this);
        connConfig = BLEConnManager.getInstance().getConnConfig();
        handShakeCommand = connConfig.getHandShakeCommand();

        startConnect(CONNECT_RETRY_DEFAULT_TIME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BTLog.i("onDestroy");
        clearRunnable();
    }

    public void startAdd(BluetoothDevice device) {
        // Pending timers and old connection data are cleared before connecting to the new device;
        // nothing happens while Bluetooth is off or device is null.
        clearRunnable();
        BTLog.i("startAdd" + "isEnable:" + mBTManager.isBTEnable());
        if (mBTManager.isBTEnable()) {
            BTLog.i("checkStateAndConnect");
            if (device != null) {
                clearData();
                multiConnect(device, CONNECT_RETRY_DEFAULT_TIME);
            }
        }
    }

    private void multiConnect(BluetoothDevice bluetoothDevice, int times) {
        BTLog.i("multiConnect:" + bluetoothDevice + "connectRetryTime:" + connectRetryTime);

        connectRetryTime = times;

        // The connect below is attempt 1, so connectSwitchRunnable makes at most times minus one
        // more.
        innerConnectTime = 1;
        connect(bluetoothDevice);

        mMainThreadHandler.removeCallbacks(connectSwitchRunnable);
        // shorter first check while the app is in the background
        long timeout = ApplicationStateMonitor.getInstance().isAppInForeground() ? everyConnectTimeOut : BACK_CHECK_TIME;
        mMainThreadHandler.postDelayed(connectSwitchRunnable, timeout);
    }

    private void getCacheDeviceAndConnect(int times) {

        BTLog.i("getCacheDeviceAndConnect");
        // With Bluetooth off nothing is done and the state is left unchanged.
        if (mBTManager.isBTEnable()) {
            BluetoothDevice connectedDevice = getConnectedDeviceFromCache();
            Log.d("MISS", " getCacheDeviceAndConnect ----- " + connectedDevice);
            // With no cached address, disconnected is reported with no device instead of trying a
            // connect.
            if (connectedDevice == null) {
                // disconnected
                mConnectionState = 2;
                notifyDisconnected(null);
                return;
            }
            if (isDisconnected()) {
                multiConnect(connectedDevice, times);
            }
        }
    }

    public void backToDisConnectState() {
        BTLog.i("backToDisConnectState");
        clearData();
        closeGatt();
        // disconnected
        mConnectionState = 2;
    }

    private BluetoothDevice getConnectedDeviceFromCache() {
        String deviceAddress = BLEConnManager.getInstance().getCacheDevice();
        if (deviceAddress == null) {
            return null;
        }
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice accepts only upper-case hex addresses, so the cached string is
        // upper-cased first.
        return defaultAdapter.getRemoteDevice(deviceAddress.toUpperCase());
    }

    @Override
    protected void onServicesDiscoveredSuccess(BluetoothGatt gatt) {
        BTLog.i("onServicesDiscoveredSuccess ---- ");
        // Drops the receiver from an earlier discovery so a repeated discovery does not leave two
        // handshake listeners.
        if (receiveCommunicator != null && bytesReceiver != null) {
            receiveCommunicator.drop(bytesReceiver);
        }
        BLECommunicator sendCommunicator = getCommunicator(handShakeCommand.getSendService(), handShakeCommand.getSendCharacter());
        receiveCommunicator = getCommunicator(handShakeCommand.getReceiveService(), handShakeCommand.getReceiveCharacter());

        // One-shot: any reply completes the handshake; the receiver removes itself on the main
        // thread while onConnected runs at once.
        bytesReceiver = new BytesReceiver() {
            @Override
            public void onReceive(byte[] data) {
                BTLog.i("on photo type receive");
                runOnUIThread(() -> receiveCommunicator.drop(this));
                onConnected();
            }
        };
        receiveCommunicator.receiveBytes(bytesReceiver);
        sendCommunicator.sendBytes(handShakeCommand.getSendCommand());
    }

    protected void onConnected() {
        BTLog.i("onConnected");
        // Cancels the pending retry so a successful link is not closed by it.
        clearRunnable();
        // connected
        mConnectionState = 0;
        notifyConnected(mDevice);
        everyConnectTimeOut = EVERY_CONNECT_Default_TIME_OUT;
    }

    public void disconnect() {
        BTLog.i("disconnect");
        clearRunnable();
        if (isConnected()) {
            BTLog.i("[ble] device is disconnecting");
            // disconnecting
            mConnectionState = 3;
            notifyDisconnecting(mDevice);
            if (mGatt != null) {
                mGatt.disconnect();
            }
            // Fallback in case the GATT disconnect callback never arrives; onDisConnected removes
            // it when the callback does come.
            mMainThreadHandler.postDelayed(disConnectSwitchRunnable, MOST_DISCONNECT_TIME);
        } else {
            onDisConnected();
        }
    }


    @Override
    protected void onGattDisconnected() {
        BTLog.i("] onGattDis:" + "mDevice:" + (mDevice == null) + "mConnectionState" + mConnectionState);
        // still connecting: close and let connectSwitchRunnable retry
        if (mConnectionState == 1 && (innerConnectTime != connectRetryTime)) {
            closeGatt();
        } else {
            onDisConnected();

        }
    }

    public void onDisConnected() {
        BTLog.i("onDisConnected");
        // Timers are removed first so no retry or fallback fires after the disconnect is reported.
        clearRunnable();
        backToDisConnectState();
        notifyDisconnected(mDevice);
    }

    private void clearRunnable() {
        if (mMainThreadHandler != null) {
            mMainThreadHandler.removeCallbacks(connectSwitchRunnable);
            mMainThreadHandler.removeCallbacks(disConnectSwitchRunnable);
        }
    }

    public void onDetectDisConnected() {
        BTLog.i("onDetectDisConnected");
        onDisConnected();
    }

}
