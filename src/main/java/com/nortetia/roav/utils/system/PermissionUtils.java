/*
 * Checks runtime permission grants. queryPermission picks a check based on the OS level and on the
 * app's own target SDK. checkNegativePermissions runs that check over an array and collects the
 * permissions still missing.
 */
package com.nortetia.roav.utils.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean queryPermission(Context context, String permission) {
        boolean hasThisPermission = true;
        // Below API 23 there are no runtime grants, so the method answers true without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stays 0 if the package lookup fails, which sends the check down the
            // PermissionChecker branch.
            int targetSdkVersion = 0;
            try {
                final PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                hasThisPermission = (context.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED);
            } else {
                hasThisPermission = (PermissionChecker.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED);
            }
        }
        return hasThisPermission;
    }

    public static String[] checkNegativePermissions(Context context, String[] permissions) {
        List<String> negativePermissions = new ArrayList<>();
        // Keeps the input order and any duplicates; an empty input yields an empty array.
        for (String permission : permissions) {
            if (!PermissionUtils.queryPermission(context, permission)) {
                negativePermissions.add(permission);
            }
        }
        final String[] newPermissions = new String[negativePermissions.size()];
        negativePermissions.toArray(newPermissions);
        return newPermissions;
    }

}
