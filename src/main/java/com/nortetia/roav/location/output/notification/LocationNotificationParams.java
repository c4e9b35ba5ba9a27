/*
 * Static, mutable settings read by LocationNotificationBuilder's no-argument configNotification,
 * so they must be assigned before it runs. Visibility defaults to public and importance to low.
 * The others start as null or 0.
 */
package com.nortetia.roav.location.output.notification;

import android.app.Notification;
import android.app.NotificationManager;

public class LocationNotificationParams {
    public static String channelId;
    public static String channelName;
    public static String packageName;
    public static String notificationTitle;
    public static String notificationText;
    public static int notificationIcon;
    public static int notificationId;
    public static int notificationVisibility = Notification.VISIBILITY_PUBLIC;
    public static int notificationColor;
    public static int notificationImportance = NotificationManager.IMPORTANCE_LOW;

}
