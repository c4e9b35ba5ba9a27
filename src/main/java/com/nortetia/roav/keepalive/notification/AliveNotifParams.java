package com.nortetia.roav.keepalive.notification;

import android.app.Notification;
import android.app.NotificationManager;

/**
 * Global configuration of the keep-alive notification, field for field as
 * LocationNotificationParams; assigned before a notification is built.
 */
public class AliveNotifParams {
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
