/*
 * Starts other apps and system actions through Intents: dialing, Google Maps, Waze, Spotify and a
 * browser. Each public launcher builds an Intent, mostly after a null-context check, and hands it
 * to launch, which adds NEW_TASK for non-Activity contexts and turns a missing target or a denied
 * permission into false. isInstalled asks PackageManager whether a package is present.
 */
package com.nortetia.roav.utils.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public final class LauncherUtils {

    private LauncherUtils() {
    }

    /**
     * 判断相应的包是否有安装
     *
     * @param context context
     * @param packageName packageName
     * @return 安装返回true；否则返回false
     */
    public static boolean isInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        boolean installed = false;
        try {
            // A NameNotFoundException means the package is absent; only its presence matters, and
            // the returned info is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean launchCall(Context context, String phoneNum) {
        boolean launched = false;
        if (context != null && !TextUtils.isEmpty(phoneNum)) {
            // ACTION_CALL dials straight away; if the app lacks the call permission, the
            // SecurityException is caught in launch and false comes back.
            final Intent intent = new Intent(Intent.ACTION_CALL);
            final Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            launched = launch(context, intent);
        }
        return launched;
    }

    public static boolean launchGoogleMap(Context context) {
        boolean launched = false;
        if (context != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
            // Targets the Maps activity by explicit class, so no other app can handle the URL; if
            // Maps is not installed, launch returns false.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            launched = launch(context, intent);
        }
        return launched;
    }

    public static boolean launchGoogleMapNavigation(Context context, double latitude, double longitude) {
        boolean launched = false;
        if (context != null) {
            // %s formats the doubles with toString, so the decimal point stays a period whatever
            // the locale, e.g. google.navigation:q=48.85,2.35.
            final String uri = String.format("google.navigation:q=%s,%s", latitude, longitude);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage("com.google.android.apps.maps");
            launched = launch(context, intent);
        }
        return launched;
    }

    public static boolean launchGoogleMapNavigation(Context context, String address) {
        boolean launched = false;
        if (context != null) {
            // The address is percent-encoded before it is inserted.
            final String uri = String.format("google.navigation:q=%s", Uri.encode(address));
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage("com.google.android.apps.maps");
            launched = launch(context, intent);
        }
        return launched;
    }


    public static boolean launchSpotify(Context context) {
        boolean launched = false;
        if (context != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Explicit component: only that activity is tried, and its absence gives false.
            intent.setClassName("com.spotify.music", "com.spotify.music.MainActivity");
            launched = launch(context, intent);
        }
        return launched;
    }

    public static boolean launchWaze(Context context) {
        boolean launched = false;
        if (context != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.waze", "com.waze.FreeMapAppActivity");
            launched = launch(context, intent);
        }
        return launched;
    }

    public static boolean launchWazeNavigation(Context context, double latitude, double longitude) {
        boolean launched = false;
        if (context != null) {
            // Builds a Waze deep link with ll set to latitude and longitude and navigate=yes,
            // limited to the Waze package.
            final String uri = String.format("waze://?ll=%s, %s&navigate=yes", latitude, longitude);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage("com.waze");
            launched = launch(context, intent);
        }
        return launched;
    }

    /**
     * 打开浏览器
     *
     * @param context
     * @param url
     */
    public static boolean launchBrowser(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // A url that no installed app can handle still builds an Intent; launch then returns
        // false.
        return launch(context, intent);
    }

    private static boolean launch(Context context, Intent intent) {
        boolean launched;
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            launched = true;
        } catch (ActivityNotFoundException | SecurityException e) {
            launched = false;
        }
        return launched;
    }

}
