/*
 * Static helpers that read device and app facts from Android system services: serial number,
 * package version code and name, Wi-Fi MAC address, and a label for the current network.
 * getNetworkType inspects the active connection. For mobile data it defers to
 * getMobileNetworkType, which maps the radio technology constant to a generation label.
 */
package com.nortetia.roav.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dortevex.base.infra.log.Log;

public class DeviceUtil {


    private static final String TAG = DeviceUtil.class.getSimpleName();

    public static String getSN() {

        return Build.SERIAL;
    }

    public static int getVersionCode(Context context) {
        PackageInfo pInfo;
        // Stays 0 when the package lookup throws, so callers get 0 rather than an exception.
        int versionCode = 0;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo pInfo = null;
        // Only an exception leaves this empty default in place; a null versionName from the
        // package record is returned as null.
        String versionName = "";
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static String getWifiMac(Context context) {
        String strMac = null;

        try {
            // Any exception here, including a null manager or a null connection info, is logged
            // and leaves strMac null.
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            strMac = wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        // Both a failed lookup and a null MAC from the system become an empty string, so callers
        // never receive null.
        if (strMac == null) {
            strMac = "";
        }

        return strMac;
    }
    /**
     * 获取手机移动网络的类型
     * @param context
     * @return 2G 3G 4G Unknown
     */
    public static String getMobileNetworkType(Context context){

        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService

                (Context.TELEPHONY_SERVICE);

        int networkClass;

        String strNetworkType = "";

        networkClass = mTelephonyManager.getNetworkType();

        // Cases without a break fall through into a shared group; for example, NETWORK_TYPE_HSPA
        // runs on to the "3G" assignment and returns "3G".
        switch (networkClass) {

            case TelephonyManager.NETWORK_TYPE_EDGE:

            case TelephonyManager.NETWORK_TYPE_GPRS:

            case TelephonyManager.NETWORK_TYPE_CDMA:

            case TelephonyManager.NETWORK_TYPE_1xRTT:

            case TelephonyManager.NETWORK_TYPE_IDEN:
                strNetworkType = "2G";

                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:

            case TelephonyManager.NETWORK_TYPE_EVDO_0:

            case TelephonyManager.NETWORK_TYPE_EVDO_A:

            case TelephonyManager.NETWORK_TYPE_HSPA:

            case TelephonyManager.NETWORK_TYPE_HSDPA:

            case TelephonyManager.NETWORK_TYPE_HSUPA:

            case TelephonyManager.NETWORK_TYPE_EVDO_B:

            case TelephonyManager.NETWORK_TYPE_EHRPD:

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                strNetworkType = "3G";

                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                strNetworkType = "4G";

                break;

            default:

                // Any constant not listed, such as NETWORK_TYPE_UNKNOWN, gives "Unknown".
                strNetworkType = "Unknown";
        }

        return strNetworkType;
    }

    /**
     * 获取当前的手机网络类型
     * @param context
     * @return Wifi 2G 3G 4G Unknown None
     */
    public static String getNetworkType(Context context) {

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);



        String strNetworkType = "";

        // With no connectivity service, the result is "None".
        if (connMgr == null) {

            strNetworkType = "None";


        } else {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            // No active network, or one reported as unavailable, also gives "None".
            if (networkInfo != null && networkInfo.isAvailable()) {

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    strNetworkType = "Wifi";

                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                    strNetworkType = getMobileNetworkType(context);

                } else {

                    // Active connections that are neither Wi-Fi nor mobile, such as Ethernet, are
                    // reported as "None".
                    strNetworkType = "None";
                }
            } else {
                strNetworkType = "None";
            }
        }

        return strNetworkType;
    }
}
