/*
 * Handles the parking-timer broadcast by deciding whether a stored parking alert is still due,
 * then alerting the user in a way that suits the app's state. The stored park time is read and
 * cleared from preferences. If the app is in the foreground, ParkingAlertActivity is started
 * directly. Otherwise the screen is unlocked, a notification carrying a full-screen intent to that
 * activity is posted, and the alert sound manager starts playing. showNotification uses a platform
 * builder with a channel on Android O and above, and a compat builder below it.
 */
package com.zenvaria.app.roav.fmplayer_f3.receiver;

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

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.ParkingAlertActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3ParkTimeAlertManager;
import com.qc.app.common.utils.Foreground;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;

public class ParkingTimeReceiver extends BroadcastReceiver {

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long ALERT_TIME_OUR = 5 * 60 * 1000;
    private static final String TAG = "ParkingTimeAlert";

    @Override
    public void onReceive(Context context, Intent arg1) {
        LogUtil.d(TAG, "onReceive");

        long parkedNotifyTime = PreferenceUtil.getIntance().getParkTime();
        // A park time of zero means no alert is pending. An alert stamped more than 300000 ms ago
        // is dropped as stale, so one stored 6 minutes earlier is ignored.
        if (parkedNotifyTime == 0) {
            return;
        } else if (System.currentTimeMillis() - parkedNotifyTime > ALERT_TIME_OUR) { // 超过5分钟后，取消本次通知
            return;
        }
        // Clearing the stored time means a repeated broadcast finds zero and does not alert twice.
        PreferenceUtil.getIntance().setParkTime(0);

        LogUtil.d("ParkingTimeReceiver ---- " + parkedNotifyTime + " ---- " + (System.currentTimeMillis() - parkedNotifyTime > ALERT_TIME_OUR));

        if (Foreground.init((Application) ContextUtils.getInstance().getContext()).isForeground()) {
            // 前台
            LogUtil.e("ParkingTimeReceiver ------ 前台");

            Intent bindIntent = new Intent(context, ParkingAlertActivity.class);
            bindIntent.putExtra("parking_alert_foreground", true);

            bindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(bindIntent);

        } else {
            // 后台
            LogUtil.e("ParkingTimeReceiver ------ 后台");
            SystemUtil.unlockScreen(context);

            Intent alertIntent = new Intent(context, ParkingAlertActivity.class);
            alertIntent.putExtra("parking_alert_foreground", false);
            // The extra marks the activity as opened from the background. With request code 0 and
            // no flags, a later call with an equal intent gets the same PendingIntent back.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, alertIntent, 0);
            // 普通通知

            showNotification(context, 100,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.f3_park_time_up), pIntent);
            // The alert sound is started only on this background path.
            F3ParkTimeAlertManager.getInstance().startPlayingAlert();
        }
    }

    /**
     * The old notification with the same id is cancelled before posting, so only one parking
     * notification with id 100 is shown. Any exception from building or posting is printed and
     * otherwise ignored.
     */
    private void showNotification(Context context, int notifyId, String title, String notice, PendingIntent contextIntent) {
        NotificationManager notificationManager = (NotificationManager) ContextUtils.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(notifyId);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.notify(notifyId, getChannelNotification(context, title, notice, contextIntent).build());
            } else {
                notificationManager.notify(notifyId, getNotification_25(context, title, notice, contextIntent).build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification.Builder getChannelNotification(Context context, String title, String content, PendingIntent contextIntent) {
        // On O and above the notification goes to channel "roavcharger". The full-screen intent is
        // flagged high priority so it can pop up as an alert, and tapping the notification also
        // opens the alert activity.
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contextIntent)
                .setFullScreenIntent(contextIntent, true) // 弹窗显示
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
     * Below O there is no channel, so PRIORITY_HIGH is set instead. The activity is reached only
     * through the full-screen intent, since no content intent is set here.
     */
    private NotificationCompat.Builder getNotification_25(Context context, String title, String content, PendingIntent contextIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setFullScreenIntent(contextIntent, false) // 弹窗显示
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(R.color.turquoise));
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        return builder;
    }
}
