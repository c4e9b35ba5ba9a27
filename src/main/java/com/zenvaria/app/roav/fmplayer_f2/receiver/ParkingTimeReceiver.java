/*
 * Raises the parking-time alert when its broadcast arrives. It acts only if a stored park time is
 * non-zero and at most five minutes old, and it clears that time first. If the app is in the
 * foreground, it opens ParkingAlertActivity directly. Otherwise it unlocks the screen, posts a
 * notification that opens the same activity, and starts the alert sound through
 * F2ParkTimeAlertManager. The notification builder depends on the API level: Notification.Builder
 * with a channel id on O and above, NotificationCompat below.
 */
package com.zenvaria.app.roav.fmplayer_f2.receiver;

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

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.ParkingAlertActivity;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.qc.app.common.utils.Foreground;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;

public class ParkingTimeReceiver extends BroadcastReceiver {

    /**
     * 5 * 60 * 1000 = 300000 ms, the largest age of a stored park time that still triggers the
     * alert.
     */
    private static final long ALERT_TIME_OUR = 5 * 60 * 1000;


    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.e("ParkingTimeReceiver");
        long parkedNotifyTime = PreferenceUtil.getIntance().getParkTime();
        // Example: a park time stored 360000 ms ago gives 360000 > 300000, so nothing happens and
        // the stored value is left in place. A stored 0 means no alert is pending.
        if (parkedNotifyTime != 0 && System.currentTimeMillis() - parkedNotifyTime <= ALERT_TIME_OUR) {
            // Clearing before alerting means a second broadcast inside the window finds 0 and does
            // nothing.
            PreferenceUtil.getIntance().setParkTime(0);
            LogUtil.d("ParkingTimeReceiver ---- " + parkedNotifyTime + " ---- " + (System.currentTimeMillis() - parkedNotifyTime > ALERT_TIME_OUR));
            // The foreground check uses the application context from ContextUtils, cast to
            // Application.
            if (Foreground.init((Application) ContextUtils.getInstance().getContext()).isForeground()) {
                LogUtil.e("ParkingTimeReceiver ------ 前台");
                Intent intent1 = new Intent(context, ParkingAlertActivity.class);
                intent1.putExtra("parking_alert_foreground", true);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            } else {
                LogUtil.e("ParkingTimeReceiver ------ 后台");
                SystemUtil.unlockScreen(context);
                Intent mIntent = new Intent(context, ParkingAlertActivity.class);
                // The false extra tells ParkingAlertActivity it was opened from the background
                // notification rather than directly.
                mIntent.putExtra("parking_alert_foreground", false);
                PendingIntent pi = PendingIntent.getActivity(context, 0, mIntent, 0);
                // Id 100 is used here and by the cancel call in showNotification, so each new
                // alert replaces the previous one.
                showNotification(context, 100, context.getResources().getString(R.string.app_name),
                        context.getResources().getString(R.string.f2_park_time_up), pi);
                F2ParkTimeAlertManager.getInstance().startPlayingAlert();
            }
        }
    }

    /**
     * 显示通知栏点击跳转到指定Activity
     *
     * @param msgId
     */
    private void showNotification(Context context, int msgId, String tickerStr, String contentStr,  PendingIntent pi) {

        NotificationManager notificationManager =
                (NotificationManager) ContextUtils.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelling first removes any notification already showing under the same id before the
        // new one is posted.
        notificationManager.cancel(msgId);
        // Any exception from building or posting the notification is printed and swallowed, so
        // onReceive still goes on to start the alert sound.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.notify(msgId, getChannelNotification(context, tickerStr, contentStr, pi).build());
            } else {
                notificationManager.notify(msgId, getNotification_25(context, tickerStr, contentStr, pi).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the O-and-above notification. The same PendingIntent serves as both the tap action
     * and the high-priority full-screen intent, and the notification is posted to the
     * "roavcharger" channel. Auto-cancel removes it after a tap.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification.Builder getChannelNotification(Context context, String titleStr, String contentStr, PendingIntent pi) {
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(titleStr)
                .setContentText(contentStr)
                .setContentIntent(pi)
                .setFullScreenIntent(pi, true)
                .setChannelId("roavcharger")
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(com.qc.app.common.R.color.turquoise));
        } else {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }
        return builder;
    }

    /**
     * Builds the notification for API levels below O. It sets no content intent, so the
     * full-screen intent (with highPriority false) is its only link to the activity. PRIORITY_HIGH
     * is set through NotificationCompat.
     */
    private NotificationCompat.Builder getNotification_25(Context context, String titleStr, String contentStr, PendingIntent pi) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(titleStr)
                .setContentText(contentStr)
                .setFullScreenIntent(pi, false)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);
        // From Lollipop on, the notification_icon21 icon and the turquoise accent color are used;
        // older versions get the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(com.qc.app.common.R.color.turquoise));
        } else {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }
        return builder;
    }
}
