/*
 * Combines the library's connection state callback and manager ready callback into one interface,
 * so a single listener object can be passed where either one is expected.
 */
package com.qc.app.bt.listener;

import android.bluetooth.BluetoothDevice;

import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

/**
 * F2/F3 设备的连接状态（1 已连接，0 断开）与设备可以收发命令的通知，由 ConnectedManager 转发。
 */
public interface MyBluetoothDeviceManagerReadyListener extends
        BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener,
        BluetoothDeviceManager.OnBluetoothDeviceManagerReadyListener {

    @Override
    void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device, int state);

    @Override
    void onBluetoothDeviceManagerReady();
}
