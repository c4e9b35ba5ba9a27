/*
 * Handles a tap on a device notification. It reads the device name and a location flag from the
 * broadcast, makes that device the current one in the shared preferences, and then opens
 * F2MainActivity in a new task. Extras on the intent tell the activity which kind of notification
 * started it.
 */
package com.zenvaria.app.roav.fmplayer_f2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;

/**
 * 点击通知后切换设备并跳转到主页面
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    public static final String HAS_LOCATION = "has_location";

    public static final String APP_DEVICE_NAME = "app_device_name";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to true, so broadcasts without it take the success-notification
        // branch.
        boolean isLocation = intent.getBooleanExtra(HAS_LOCATION, true);
        String deviceName = intent.getStringExtra(APP_DEVICE_NAME);
        replaceDevice(context, deviceName);
        Intent intent2 = new Intent(context, F2MainActivity.class);
        intent2.putExtra("connect_jump_flag", 1);
        // A receiver's context is not an activity, so the activity has to be started in a new
        // task.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(isLocation){
            intent2.putExtra("isFromSuccessNotification", true);
        }else{
            intent2.putExtra("isFromWeakGps",true);
        }
        context.startActivity(intent2);
    }



    /**
     * init must run before the two getters, because they read the values PreferenceUtil loaded for
     * the given name. Those values are copied into CommonPreferenceUtil as the current device name
     * and MAC address.
     */
    private void replaceDevice(Context context, String name) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        preferenceUtil.init(context, name);
        CommonPreferenceUtil.getIntance(context).setBluetoothDeviceName(preferenceUtil.getDeviceName());
        CommonPreferenceUtil.getIntance(context).setMacAddress(preferenceUtil.getMacAddress());
    }

}
