/*
 * Handles a notification tap. It reads the device name, address and a location flag from the
 * broadcast, then saves that device as the current remote device. Finally it opens the home screen
 * on page index 1, with an extra telling whether the notification was the success case or the
 * weak-GPS case.
 */
package com.nortetia.roav.spectrum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.utils.storage.SPHelper;

public class NotificationClickReceiver extends BroadcastReceiver {

    public static final String HAS_LOCATION = "has_location";

    public static final String APP_DEVICE_NAME = "app_device_name";

    public static final String APP_DEVICE_ADDRESS = "app_device_address";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to true, so an intent without it is handled as the success
        // case.
        boolean isLocation = intent.getBooleanExtra(NotificationClickReceiver.HAS_LOCATION, true);
        String name = intent.getStringExtra(NotificationClickReceiver.APP_DEVICE_NAME);
        String address = intent.getStringExtra(NotificationClickReceiver.APP_DEVICE_ADDRESS);
        replaceDevice(context, name, address);

        Intent intentExtra = new Intent(context, HomeActivity.class);
        intentExtra.putExtra("pageIndex", 1);
        // NEW_TASK is needed because the activity is started from a receiver's Context rather than
        // from an Activity.
        intentExtra.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isLocation) {
            intentExtra.putExtra("isFromSuccessNotification", true);
        } else {
            intentExtra.putExtra("isFromWeakGps", true);
        }
        context.startActivity(intentExtra);

    }

    private void replaceDevice(
            Context context, String name, String address
    ) {
        // The device switch starts only when the transfer utility reports a manual disconnection;
        // otherwise only the saved device details change.
        if (BluetoothTransferUtils.getInstance(context).hasManualDisconnection()) {
            BLEConnManager.getInstance().startSwitchAddedDevice(address);
        }
        // The name and address go both to the "f4-app" preferences and to the common preference
        // store, so readers of either store see the same device.
        SPHelper helper = SPHelper.get(context, "f4-app");
        helper.putString("remote_device_name", name).apply();
        helper.putString("remote_device_address", address).apply();
        CommonPreferenceUtil.getIntance(context).setBluetoothDeviceName(name);
        CommonPreferenceUtil.getIntance(context).setMacAddress(address);
    }
}
