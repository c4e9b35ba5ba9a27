/*
 * Unbound service. When created, it goes foreground on Android O and later, then builds the same
 * four interaction installers and installs them in order. When destroyed, it uninstalls them in
 * that same order, clears the list and drops its foreground state. The installer list exists only
 * between onCreate and onDestroy, and each installer gets this service as its context.
 */
package com.nortetia.roav.spectrum.f3component;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3interaction.AutoRecordLocationInstaller;
import com.nortetia.roav.spectrum.f3interaction.ChargerAnswerInstaller;
import com.nortetia.roav.spectrum.f3interaction.F3AutoReadConfigInstaller;
import com.nortetia.roav.spectrum.f3interaction.LEDStateInstaller;
import com.nortetia.roav.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class F3ChargeWakeupService extends Service {

    private List<InteractionInstaller> mInteractionInstallers;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only by being started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Going foreground before the installers are built posts the notification as early as
        // possible during creation.
        startForeground(this);
        mInteractionInstallers = new ArrayList<>();
        mInteractionInstallers.add(new AutoRecordLocationInstaller(this));
        mInteractionInstallers.add(new F3AutoReadConfigInstaller(this));
        mInteractionInstallers.add(new ChargerAnswerInstaller(this));
        mInteractionInstallers.add(new LEDStateInstaller(this));

        CollectionUtils.forEach(mInteractionInstallers, (CollectionUtils.Consumer) installer -> ((InteractionInstaller) installer).install());
    }

    @SuppressLint("WrongConstant")
    public static void startForeground(Service context) {
        // Below O no notification is posted, so on those versions the service runs without
        // foreground state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The launch intent for this app's own package, so tapping the notification opens the
            // app's launcher activity.
            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            // On O and later the channel id "roavcharger" must name a channel that already exists,
            // or the notification cannot be shown.
            Notification.Builder builder = new Notification.Builder(context, "roavcharger")
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setOngoing(true)
                    .setContentIntent(pIntent)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.roav_service))
                    .setSmallIcon(R.mipmap.notification_icon21)
                    .setColor(context.getResources().getColor(R.color.turquoise));

            Notification notification = builder.build();
            context.startForeground(101, notification);// 开始前台服务
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The installers are uninstalled and the list cleared before foreground state is removed,
        // so nothing still refers to them afterward.
        CollectionUtils.forEach(mInteractionInstallers, (CollectionUtils.Consumer) installer -> ((InteractionInstaller) installer).uninstall());
        mInteractionInstallers.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 关闭前台服务和通知
            stopForeground(101);
        } else {
            // Before N, passing true removes the notification together with the foreground state.
            stopForeground(true);
        }

    }
}
