/*
 * Turns bond-state broadcasts into calls to onBonding, onBonded or onUnbonded with the device
 * carried in the intent. The three hooks are empty, so a subclass overrides only the ones it
 * needs.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙配对状态
 */
public abstract class BluetoothBondStateReceiver extends BroadcastReceiver
        implements BluetoothBondStateListener {

    protected Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent != null && BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            // Holds the context of the latest broadcast, set before the hooks run so overrides can
            // use it.
            mContext = context;
            // A missing extra defaults to -1, which matches no case, so no hook runs.
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (bondState) {
                case BluetoothDevice.BOND_NONE:
                    onUnbonded(device);
                    break;
                case BluetoothDevice.BOND_BONDING:
                    onBonding(device);
                    break;
                case BluetoothDevice.BOND_BONDED:
                    onBonded(device);
                    break;

            }
        }
    }

    @Override
    public void onBonding(BluetoothDevice device) {

    }

    @Override
    public void onBonded(BluetoothDevice device) {

    }

    @Override
    public void onUnbonded(BluetoothDevice device) {

    }

}
