/*
 * Turns adapter connection-state broadcasts into calls to one of four hooks, connecting,
 * connected, disconnecting or disconnected, each given the remote device from the intent. The
 * hooks are empty, so a subclass overrides only the transitions it cares about.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙连接状态
 */
public abstract class BluetoothConnectionStateReceiver extends BroadcastReceiver
        implements BluetoothConnectionStateListener {

    protected Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // Holds the context of the latest broadcast, set before the hooks run so overrides can
            // use it.
            mContext = context;
            // A missing extra defaults to -1, which matches none of the four states, so no hook
            // runs.
            int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
            // The device is passed on as read from the intent, so it is null when the broadcast
            // carries none.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (connectionState) {
                case BluetoothAdapter.STATE_CONNECTING:
                    onConnecting(device);
                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    onConnected(device);
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:
                    onDisconnecting(device);
                    break;
                case BluetoothAdapter.STATE_DISCONNECTED:
                    onDisconnected(device);
                    break;
            }
        }
    }

    @Override
    public void onConnecting(BluetoothDevice device) {

    }

    @Override
    public void onConnected(BluetoothDevice device) {

    }

    @Override
    public void onDisconnecting(BluetoothDevice device) {

    }

    @Override
    public void onDisconnected(BluetoothDevice device) {

    }

}
