/*
 * Chooses how to open an LE GATT client for a device. With autoConnect it calls the platform's
 * connectGatt with autoConnect true, which waits for the device to come into range. Otherwise it
 * hands the context, device and callback to BLEConnectionUtils.
 */
package com.nortetia.roav.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import com.nortetia.roav.bluetooth.util.BLEConnectionUtils;

/**
 * Opens an LE GATT client; a direct connection goes through BLEConnectionUtils.
 */
public class BleConnectionCompat {

    private final Context context;

    public BleConnectionCompat(Context context) {
        this.context = context;
    }

    public BluetoothGatt connectGatt(BluetoothDevice device, boolean autoConnect, BluetoothGattCallback callback) {
        if (autoConnect) {
            return device.connectGatt(context, true, callback);
        }
        return BLEConnectionUtils.openGattBackgroundConnection(context, device, callback);
    }
}
