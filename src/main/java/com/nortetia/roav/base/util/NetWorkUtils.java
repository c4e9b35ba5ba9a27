/*
 * Reports connectivity by comparing DeviceUtil's network type string with "None".
 */
package com.nortetia.roav.base.util;

import android.content.Context;

public class NetWorkUtils {

    public static boolean isNetworkConnected(Context context) {
        return !"None".equals(DeviceUtil.getNetworkType(context));
    }
}
