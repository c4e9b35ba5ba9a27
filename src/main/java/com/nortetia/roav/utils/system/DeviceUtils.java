/*
 * Looks up device identifiers: the build serial, the IMEI through TelephonyManager and the secure
 * ANDROID_ID setting. getDeviceId chains them as fallbacks, so it needs READ_PHONE_STATE whenever
 * the serial is missing.
 */
package com.nortetia.roav.utils.system;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.telephony.TelephonyManager;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    @Nullable
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static String getDeviceId(Context context) {
        // Tries Build.SERIAL first, then the IMEI, then ANDROID_ID. The first non-null value wins,
        // and a serial equal to Build.UNKNOWN is skipped.
        String serial = Build.SERIAL;
        if (serial == null || Build.UNKNOWN.equals(serial)) {
            String imei = getIMEI(context);
            if (imei == null) {
                serial = getAndroidId(context);
            } else {
                serial = imei;
            }
        }
        return serial;
    }

    @Nullable
    @SuppressWarnings("MissingPermission")
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        // API 26 and later use getImei and older versions use getDeviceId. Lint's permission
        // warning is suppressed here, so the caller must hold READ_PHONE_STATE.
        return tm == null ? null :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
    }

    @Nullable
    public static String getAndroidId(Context context) {
        // Read from Settings.Secure; no runtime permission is needed for this value.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
