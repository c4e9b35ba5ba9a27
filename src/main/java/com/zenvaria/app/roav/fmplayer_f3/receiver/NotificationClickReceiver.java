/*
 * Reacts to a tap on a device notification: it loads the stored profile for the named device,
 * copies that device's Bluetooth name and MAC address into the common preferences, then opens
 * F3MainActivity marked as coming from either the success notification or the weak-GPS one.
 */
package com.zenvaria.app.roav.fmplayer_f3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;

public class NotificationClickReceiver extends BroadcastReceiver {
    public final static String HAS_LOCATION = "has_location";
    public final static String APP_DEVICE_NAME = "app_device_name";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as true, so an intent without it opens the main screen as the
        // success-notification case.
        boolean isLocation = intent.getBooleanExtra(HAS_LOCATION, true);
        String deviceName = intent.getStringExtra(APP_DEVICE_NAME);
        replaceDevice(context, deviceName);
        Intent bindIntent = new Intent(context, F3MainActivity.class);
        bindIntent.putExtra("connect_jump_flag", 1);
        // A receiver context has no activity task, so the new-task flag is needed to start the
        // activity.
        bindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isLocation) {
            bindIntent.putExtra("isFromSuccessNotification", true);
        } else {
            bindIntent.putExtra("isFromWeakGps", true);
        }

        context.startActivity(bindIntent);

    }

    /**
     * 主动替换设备
     */
    private void replaceDevice(Context context, String name) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        // init must run first so that the name and address read below belong to the device passed
        // in.
        preferenceUtil.init(context, name);
        CommonPreferenceUtil.getIntance(context).setBluetoothDeviceName(preferenceUtil.getDeviceName());
        CommonPreferenceUtil.getIntance(context).setMacAddress(preferenceUtil.getMacAddress());
    }
}
