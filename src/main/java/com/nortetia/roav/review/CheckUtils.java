/*
 * Static helpers that read device and app facts from the Android framework: serial, package
 * version code and name, Wi-Fi MAC address and a network type label. Each call fetches its value
 * fresh and keeps no state. On failure the version and MAC helpers return a fallback (0 or an
 * empty string) instead of throwing. getNetworkType reaches getMobileNetworkType only when the
 * active network is mobile.
 */
package com.nortetia.roav.review;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CheckUtils {
    private static final String TAG = "CheckUtils";

    /**
     * Returns the static Build.SERIAL field directly, with no context or permission check in this
     * method.
     */
    public static String getSN() {
        return Build.SERIAL;
    }

    /**
     * @return 获取本地软件版本号
     */
    public static int getVersionCode(Context ctx) {
        // Stays 0 when the lookup of the app's own package throws NameNotFoundException, so 0
        // doubles as the failure value.
        int versionCode = 0;
        try {
            PackageInfo packageinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * @return 获取本地软件版本号字串
     */
    public static String getVersionName(Context ctx) {
        // Any exception leaves the empty string; this catch is broader than the one in
        // getVersionCode.
        String versionName = "";
        try {
            PackageInfo packageinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = packageinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getWifiMac(Context context) {
        String macAddress = null;
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            macAddress = info.getMacAddress();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        // A thrown exception and a null from the platform both end here, so the result is never
        // null.
        if (macAddress == null) {
            macAddress = "";
        }
        return macAddress;
    }

    public static String getMobileNetworkType(Context context) {
        String mobileType = "";
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = mTelephonyManager.getNetworkType();
        // Maps the radio's code to a generation label: NETWORK_TYPE_LTE gives "4G" and
        // NETWORK_TYPE_HSPAP gives "3G". Any code not listed falls to the default and gives
        // "Unknown", so the empty initial value is never returned.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                mobileType = "2G";
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD: //api level 11
            case TelephonyManager.NETWORK_TYPE_HSPAP: //api level 13
                mobileType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                mobileType = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                mobileType = "Unknown";
                break;
        }

        return mobileType;
    }


    //get net state
    public static String getNetworkType(Context context) {
        // "None" stays the answer when the manager is missing, there is no active network, it is
        // not available, or its type is neither Wi-Fi nor mobile (for example Ethernet). A mobile
        // connection returns the label from getMobileNetworkType, such as "4G".
        String netType = "None";
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                int type = info.getType();
                if (type == (ConnectivityManager.TYPE_WIFI)) {
                    netType = "Wifi";
                } else if (type == (ConnectivityManager.TYPE_MOBILE)) {
                    netType = getMobileNetworkType(context);
                }
            }
        }
        return netType;
    }
}
