/*
 * Declares callbacks for a remote Bluetooth device's three pairing states: pairing in progress,
 * paired and unpaired.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙配对状态监听
 */
public interface BluetoothBondStateListener {

    void onBonding(BluetoothDevice device);

    void onBonded(BluetoothDevice device);

    void onUnbonded(BluetoothDevice device);
}
