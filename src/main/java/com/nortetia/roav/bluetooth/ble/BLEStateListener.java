package com.nortetia.roav.bluetooth.ble;

import com.nortetia.roav.bluetooth.BluetoothConnectionStateListener;

/**
 * Connection states of the BLE link, plus the moment the BLE service is bound.
 */
public interface BLEStateListener extends BluetoothConnectionStateListener {

    void onServiceConnected();
}
