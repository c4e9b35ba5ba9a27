/*
 * Declares callbacks for a remote device's four connection stages, from connecting through
 * connected and disconnecting to disconnected.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙连接状态监听
 */
public interface BluetoothConnectionStateListener {

    void onConnecting(BluetoothDevice device);

    void onConnected(BluetoothDevice device);

    void onDisconnecting(BluetoothDevice device);

    void onDisconnected(BluetoothDevice device);
}
