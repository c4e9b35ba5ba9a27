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
        Notification notification;
        String packageName = LocationNotificationParams.packageName;
        // This is null when the package has no launch activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(context,LocationNotificationParams.channelId)
                .setOngoing(true)
                .setContentIntent(mPendingIntent)
                .setContentTitle(LocationNotificationParams.notificationTitle)
                .setContentText(LocationNotificationParams.notificationText)
                .setSmallIcon(LocationNotificationParams.notificationIcon)
                .setVisibility(LocationNotificationParams.notificationVisibility)
                .setColor(context.getResources().getColor(LocationNotificationParams.notificationColor));

        NotificationChannel notificationChannel;
        notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        // Uses the same channelId as the builder. Re-creating an existing channel does not reset
        // settings the user has changed.
        notificationChannel = new NotificationChannel(LocationNotificationParams.channelId, LocationNotificationParams.channelName,LocationNotificationParams.notificationImportance);
        notificationManager.createNotificationChannel(notificationChannel);
        // Uses the same id as startForeground, so both refer to one notification.
        notificationManager.notify(LocationNotificationParams.notificationId, notification);
        return notification;
    }


}
