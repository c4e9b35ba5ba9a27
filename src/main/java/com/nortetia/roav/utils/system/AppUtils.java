/*
 * Reads facts about the running app and its process from PackageManager and ActivityManager. The
 * package-derived methods all go through getPackageInfo and turn a missing package into null, or
 * -1 for the version code, instead of throwing.
 */
package com.nortetia.roav.utils.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class AppUtils {

    private static final String DEFAULT_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

    @Nullable
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 asks for the basic record only; a NameNotFoundException is swallowed and
            // leaves info null.
            info = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return info;
    }

    @Nullable
    public static String getFormatInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        // firstInstallTime is in epoch milliseconds and is shown in the device's default time
        // zone; a new formatter is built on each call rather than shared.
        return info == null ? null : new SimpleDateFormat(DEFAULT_TIME_FORMAT, Locale.getDefault())
                .format(new Date(info.firstInstallTime));
    }

    @Nullable
    public static String getFormatUpdateTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : new SimpleDateFormat(DEFAULT_TIME_FORMAT, Locale.getDefault())
                .format(new Date(info.lastUpdateTime));
    }

    @Nullable
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    @Nullable
    public static String getAppName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Resolves the label through its resource id from the manifest's application entry.
        return info == null ? null : context.getResources().getString(info.applicationInfo.labelRes);
    }

    @Nullable
    public static String getProcessName(Context context) {
        String processName = null;
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            // Scans the running processes for the entry whose pid matches this process; if none
            // matches, the name stays null.
            for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                if (appProcess.pid == android.os.Process.myPid()) {
                    processName = appProcess.processName;
                    break;
                }
            }
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        // The main process is named after the package, so a secondary process such as one named
        // package:remote, or a null name, gives false.
        return context.getPackageName().equals(getProcessName(context));
    }

    public static boolean activityActionExported(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Only the first activity that matches the action under the default category decides the
        // result; no match gives false.
        return resolveInfos != null && !resolveInfos.isEmpty() && resolveInfos.get(0).activityInfo.exported;
    }

}
