/*
 * Turns Bluetooth discovery broadcasts into listener calls. A found-device broadcast passes its
 * device extra to onFound, and discovery start and finish call onStart and onFinish. Any other
 * action is ignored. Only the actions the receiver is registered for reach it.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙扫描状态
 */
public abstract class BluetoothDiscoveryReceiver extends BroadcastReceiver
        implements BluetoothDiscoveryListener {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early on a null intent, since calling getAction on it would throw.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // If the broadcast carries no device extra, this is null and onFound gets null.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            onFound(device);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            onStart();
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            onFinish();
        }
    }

    /**
     * Empty defaults let subclasses override only the events they need.
     */
    @Override
    public void onFound(BluetoothDevice device) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

}
