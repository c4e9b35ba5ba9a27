/*
 * Reads a device address stored in the f4-app preferences and opens the preference file named by
 * that address, for either the current device or the last device.
 */
package com.qc.app.common.utils;

import android.content.Context;

import com.qc.app.common.event.AppLogs;
import com.nortetia.roav.utils.storage.SPHelper;

public class DeviceSpUtil {
    private static final String TAG = "DeviceSpUtil";

    /**
     * The helper returned depends on the address stored at call time, so it follows whichever
     * device was saved most recently.
     */
    public static SPHelper getDeviceHelper(Context ctx) {
        String deviceAddress = SPHelper.get(ctx, "f4-app").getString("remote_device_address");
        AppLogs.d("MISS", "address:" + deviceAddress);
        return SPHelper.get(ctx, deviceAddress);
    }

    public static SPHelper getLastDeviceHelper(Context ctx) {
        String deviceAddress = SPHelper.get(ctx, "f4-app").getString("remote_last_device_address");
        AppLogs.d("MISS", "address:" + deviceAddress);
        return SPHelper.get(ctx, deviceAddress);
    }

    //获取当前连接的设备的地址
    public static String getRemoteDevice(Context ctx) {
        String deviceAddress = SPHelper.get(ctx, "f4-app").getString("remote_device_address");
        return deviceAddress;
    }
}
