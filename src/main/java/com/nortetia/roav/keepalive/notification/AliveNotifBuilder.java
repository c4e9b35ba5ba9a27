/*
 * Builds the keep-alive notification by passing the static AliveNotifParams values to the
 * inherited configNotification, so those fields must be assigned before this runs.
 */
package com.nortetia.roav.keepalive.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.nortetia.roav.location.output.notification.LocationNotificationBuilder;

/**
 * The keep-alive notification: built like the location one, from AliveNotifParams.
 */
public class AliveNotifBuilder extends LocationNotificationBuilder {

    /**
     * Requires Android O or later, the level at which notification channels exist and channelId
     * and channelName take effect.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification configNotification(Context context) {
        return configNotification(context, AliveNotifParams.packageName, AliveNotifParams.channelId,
                AliveNotifParams.channelName, AliveNotifParams.notificationTitle,
                AliveNotifParams.notificationText, AliveNotifParams.notificationIcon,
                AliveNotifParams.notificationId, AliveNotifParams.notificationVisibility,
                AliveNotifParams.notificationColor, AliveNotifParams.notificationImportance);
    }
}
