/*
 * Declares callbacks for a scan: each found device, plus scan start and finish.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙扫描状态监听
 */
public interface BluetoothDiscoveryListener {

    void onFound(BluetoothDevice device);

    void onStart();

    void onFinish();
}
