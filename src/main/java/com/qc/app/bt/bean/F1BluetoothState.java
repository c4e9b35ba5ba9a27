/*
 * Holds a Bluetooth device and an int connection state, both fixed at construction; getState
 * returns the state.
 */
package com.qc.app.bt.bean;

import android.bluetooth.BluetoothDevice;

/**
 * F1 的连接状态（1 已连接，0 断开）。
 */
public class F1BluetoothState {

    private final BluetoothDevice bluetoothDevice;

    private final int state;

    public F1BluetoothState(BluetoothDevice bluetoothDevice, int state) {
        this.bluetoothDevice = bluetoothDevice;
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
