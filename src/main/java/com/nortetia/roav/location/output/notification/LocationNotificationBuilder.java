/*
 * Builds an ongoing notification for API 26 and above, creates its channel, posts it and returns
 * it for startForeground. The no-argument form reads every value from the static
 * LocationNotificationParams fields.
 */
package com.nortetia.roav.location.output.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class LocationNotificationBuilder {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification configNotification(Context context){
        // The params must be assigned before this call. Unassigned strings are null, and the icon,
        // id and color are 0.
        return configNotification(context, LocationNotificationParams.packageName, LocationNotificationParams.channelId,
                LocationNotificationParams.channelName, LocationNotificationParams.notificationTitle,
                LocationNotificationParams.notificationText, LocationNotificationParams.notificationIcon,
                LocationNotificationParams.notificationId, LocationNotificationParams.notificationVisibility,
                LocationNotificationParams.notificationColor, LocationNotificationParams.notificationImportance);
    }

    /**
     * Builds and posts the notification from the given params; AliveNotifBuilder passes its own.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected Notification configNotification(Context context, String packageName, String channelId, String channelName,
                                              String notificationTitle, String notificationText, int notificationIcon,
                                              int notificationId, int notificationVisibility, int notificationColor,
                                              int notificationImportance){
        Notification notification;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // If the package has no launch intent, the content intent is null and tapping the
        // notification opens nothing. Request code and flags are both 0.
        PendingIntent mPendingIntent = intent == null ? null : PendingIntent.getActivity(context, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(context,channelId)
                .setOngoing(true)
                .setContentIntent(mPendingIntent)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setSmallIcon(notificationIcon)
                .setVisibility(notificationVisibility)
                .setColor(context.getResources().getColor(notificationColor));

        NotificationChannel notificationChannel;
        // Building before the channel exists works because the notification refers to its channel
        // only by id. The channel only has to exist by the time notify runs.
        notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        notificationChannel = new NotificationChannel(channelId, channelName,notificationImportance);
        // Creating a channel whose id already exists does not change its importance, so later
        // importance values have no effect on it.
        notificationManager.createNotificationChannel(notificationChannel);
        // Posting under the same id that startForeground uses keeps a single notification on
        // screen.
        notificationManager.notify(notificationId, notification);
        return notification;
    }


}
