/*
 * Handles a parking-time broadcast by reading the stored park time and raising an alert only if
 * that time is set and at most five minutes old. When the app is in the foreground, it opens the
 * alert screen directly, and that screen then starts the sound. Otherwise it posts a high-priority
 * notification that opens the same screen and starts the sound itself. ParkingAlertActivity stops
 * the sound when it is destroyed, in both paths.
 */
package com.nortetia.roav.spectrum.ui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.qc.app.common.utils.Foreground;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.util.ParkTimeAlertManager;
import com.nortetia.roav.utils.storage.SPHelper;

public class ParkingTimeReceiver extends BroadcastReceiver {

    private final static String TAG = "ParkingTimeAlert";
    /**
     * Five minutes in milliseconds: 5 * 1000 * 60 = 300000.
     */
    private static final long ALERT_TIME_OUR = 5 * 1000 * 60;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive");

        long par_time = SPHelper.get(context, "f4-app").getLong("park_time", 0L);
        // Zero means no park time is stored. A park time saved six minutes ago gives 360000 >
        // 300000 and is ignored too.
        if (par_time == 0 || System.currentTimeMillis() - par_time > ALERT_TIME_OUR) {
            return;
        }
        // Resets the park time before alerting, in the store read above.
        SPHelper.get(context, "f4-app").putLong("park_time", 0L).commit();
        LogUtil.d("ParkingTimeReceiver ---- " + par_time + " ---- " + (System.currentTimeMillis() - par_time > ALERT_TIME_OUR));
        // Foreground state is read through the application context held by ContextUtils, not the
        // receiver's context.
        boolean isForeground = Foreground.init((Application) ContextUtils.getInstance().getContext()).isForeground();
        if (isForeground) {
            LogUtil.e("ParkingTimeReceiver ------ 前台");
            // 前台
            Intent intent1 = new Intent(context, ParkingAlertActivity.class);
            intent1.putExtra(ParkingAlertActivity.PARKING_ALERT_FOREGROUND, true);
            // NEW_TASK is needed because a receiver's context is not an activity context.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        } else {
            //后台
            LogUtil.e("ParkingTimeReceiver ------ 后台");
            SystemUtil.unlockScreen(context);
            Intent intent2 = new Intent(context, ParkingAlertActivity.class);
            // False keeps the alert screen from starting playback again when opened from the
            // notification, since the sound is already started below.
            intent2.putExtra(ParkingAlertActivity.PARKING_ALERT_FOREGROUND, false);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent2, 0);
            showNotification(context, 100, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.park_time_up), pIntent);
            ParkTimeAlertManager.getInstance().startPlayingAlert();
        }
    }

    /**
     * Cancels any notification with the same id first so the new one replaces it. Failures while
     * building or posting are printed and swallowed.
     */
    private void showNotification(Context context, int id, String title, String notice, PendingIntent intent) {
        NotificationManager manager = (NotificationManager) ContextUtils.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the builder sets a channel id; older versions use the compat builder
                // with a priority instead.
                Notification.Builder builder = getChannelNotification(context, title, notice, intent);
                manager.notify(id, builder.build());
            } else {
                NotificationCompat.Builder builder = getNotification_25(context, title, notice, intent);
                manager.notify(id, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification.Builder getChannelNotification(Context context, String title, String content, PendingIntent clickIntent) {
        // Clicking the notification and its full-screen launch both fire the same intent to the
        // alert screen, and the notification is dismissed on click.
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(clickIntent)
                .setFullScreenIntent(clickIntent, true)
                .setChannelId("roavcharger")
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(R.color.turquoise));
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        return builder;
    }

    /**
     * For lower API levels
     */
    private NotificationCompat.Builder getNotification_25(Context context, String title, String content, PendingIntent clickIntent) {
        // Unlike the channel version, no content intent is set, so the alert screen is opened only
        // through the full-screen intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setFullScreenIntent(clickIntent, false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // The tinted small icon is used from Lollipop up, and the launcher icon below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(R.color.turquoise));
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        return builder;
    }
}
