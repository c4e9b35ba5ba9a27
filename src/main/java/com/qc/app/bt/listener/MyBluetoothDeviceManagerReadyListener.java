package com.qc.app.bt.listener;

import android.bluetooth.BluetoothDevice;

/**
 * F2/F3 设备的连接状态（1 已连接，0 断开）与设备可以收发命令的通知，由 ConnectedManager 转发。
 */
public interface MyBluetoothDeviceManagerReadyListener {

    void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device, int state);

    void onBluetoothDeviceManagerReady();
}
