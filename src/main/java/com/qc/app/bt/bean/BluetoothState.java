/*
 * Immutable pair of a Bluetooth device and an int connection state, fixed at construction and read
 * through getters; neither value is checked.
 */
package com.qc.app.bt.bean;

import android.bluetooth.BluetoothDevice;

/**
 * F2/F3 的连接状态（1 已连接，0 断开）。
 */
public class BluetoothState {

    private final BluetoothDevice bluetoothDevice;

    private final int state;

    public BluetoothState(BluetoothDevice bluetoothDevice, int state) {
        this.bluetoothDevice = bluetoothDevice;
        this.state = state;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getState() {
        return state;
    }
}
