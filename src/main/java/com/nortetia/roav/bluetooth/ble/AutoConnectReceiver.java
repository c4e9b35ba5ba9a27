package com.nortetia.roav.bluetooth.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortetia.roav.bluetooth.util.BTLog;

/**
 * Target of the poll alarm set by AutoConnectEngine: each firing makes one reconnect attempt.
 */
public class AutoConnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BTLog.i("AutoConnectReceiver onReceive");
        BLEConnManager.getInstance().doAutoConnect();
    }
}
