/*
 * Delegates to SystemUtil.getVersionName, so an unknown package yields an empty string.
 */
package com.zenvaria.app.roav.bt.utils;

import android.content.Context;

import com.qc.app.library.utils.other.SystemUtil;

/**
 * App 版本信息。
 */
public class APKVersionCodeUtils {

    /**
     * 当前 App 的版本名，如 "1.0.6"。
     */
    public static String getVerName(Context context) {
        return SystemUtil.getVersionName(context);
    }
}
