/*
 * Declares the contract for a single BLE link. init takes the application, a connection config and
 * a saved device address. The rest covers connection state queries, manual, forced and automatic
 * connection, GATT callback and state listener registration, communicators looked up per service
 * and characteristic, and foreground notification control.
 */
package com.nortetia.roav.bluetooth;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;

import com.nortetia.roav.bluetooth.ble.BLEConnConfig;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;

/**
 * The BLE link as the app sees it: connect, reconnect, heartbeat and the communicators of the
 * connected device.
 */
public interface IBLEConnManager {

    boolean isConnected();

    boolean isDisconnected();

    void stopHeartBeat();

    void unRegisterGattCallback(BluetoothGattCallback gattCallback);

    void registerGattCallback(BluetoothGattCallback gattCallback);

    void init(Application application, BLEConnConfig config, String savedAddress);

    BLEConnConfig getConnConfig();

    BluetoothDevice getConnectedDevice();

    BLECommunicator getCommunicator(String serviceId, String charId);

    void registerBLEStateListener(BLEStateListener l);

    void unRegisterBLEStateListener(BLEStateListener l);

    void registerHighBLEStateListener(BLEStateListener l);

    void unRegisterHighBLEStateListener(BLEStateListener l);

    int getBLEConnState();

    void startAddDevice(BluetoothDevice device);

    void startSwitchAddedDevice(String adviceAddress);

    void forceDisConnect();

    void reConnectAfterUpgrade();

    void forceConnect();

    /**
     * AutoConnectReceiver calls this each time its broadcast arrives.
     */
    void doAutoConnect();

    void startConnect();

    /**
     * Overload of startConnect that takes a retry count.
     */
    void startConnect(int retryTime);

    void onDetectDisConnected();

    boolean isNeedAutoConnect();

    void startForeground(int notificationId, Notification notification);

    void stopForeground(int notificationId);

    boolean isAutoConnectFailed();

    String getCacheDevice();

    void cancelPollAutoConnect();

    /**
     * Paired with cancelPollAutoConnect, which stops polling that was started here.
     */
    void startPollAutoConnect();

    boolean isBLEFunctionEnable();
}
