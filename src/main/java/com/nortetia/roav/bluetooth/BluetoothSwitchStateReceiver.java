/*
 * Maps the adapter's state-changed broadcast to one of four listener hooks, chosen by the
 * new-state extra. Subclasses override only the hooks they need.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙开关状态
 */
public abstract class BluetoothSwitchStateReceiver extends BroadcastReceiver
        implements BluetoothSwitchStateListener {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores null intents and every other action, so extras from other broadcasts are never
        // read as a state.
        if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // The default -1 matches no case, so a broadcast with no state extra calls nothing.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // Any state other than these four falls through with no call.
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    onOpening();
                    break;
                case BluetoothAdapter.STATE_ON:
                    onOpened();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    onClosing();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    onClosed();
                    break;
            }
        }
    }

    /**
     * Empty defaults let subclasses override only the states they need.
     */
    @Override
    public void onOpening() {

    }

    @Override
    public void onOpened() {

    }

    @Override
    public void onClosing() {

    }

    @Override
    public void onClosed() {

    }

}
