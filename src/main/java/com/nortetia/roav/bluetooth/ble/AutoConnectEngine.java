/*
 * Schedules and cancels a repeating wake-up alarm that drives BLE auto-reconnect polls.
 * startPollConnect() plans the next alarm from a fixed interval, but only when a cached device
 * address exists, while startPollConnect(long) replaces any pending alarm with one at a given
 * elapsed-realtime instant. Each alarm is a broadcast to AutoConnectReceiver. doPollConnect starts
 * a connect attempt and then plans the next alarm, so polling repeats until cancelPollConnect
 * runs. isAutoConnectRunning and notifyTime together record whether an alarm is pending and when
 * it fires.
 */
package com.nortetia.roav.bluetooth.ble;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.nortetia.roav.bluetooth.IBLEConnManager;
import com.nortetia.roav.bluetooth.util.BTLog;

import java.util.regex.Pattern;

/**
 * 自动重连
 */
class AutoConnectEngine {
    private static final long AUTO_CONNECT_DEFAULT_INTERVAL = 2 * 60 * 1000;
    private static final long AUTO_CONNECT_FOREGROUND_DEFAULT_INTERVAL = 1 * 60 * 1000;
    private static final String AUTO_CONNECT_NOTIFY_ACTION = "com.nortetia.roav.charger.spectrum.autoconnect";
    /**
     * True from the moment an alarm is set until cancelPollConnect runs; startPollConnect() does
     * nothing while it is set.
     */
    private boolean isAutoConnectRunning = false;
    private Context context;
    private final IBLEConnManager bleConnManager;
    private long notifyTime;

    AutoConnectEngine(Context context) {
        this.context = context;
        bleConnManager = BLEConnManager.getInstance();
    }

    /**
     * 启动自动重连
     */
    void startPollConnect() {
        BTLog.i("startPollConnect");
        if (!isAutoConnectRunning) {
            startPollConnectInner();
        }
    }

    private void startPollConnectInner(long notifyTime) {
        this.notifyTime = notifyTime;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        BTLog.i("startPollConnectInner notify" + notifyTime);
        if (am == null) {
            cancelPollConnect();
        } else {
            isAutoConnectRunning = true;
            Intent intent = new Intent(AUTO_CONNECT_NOTIFY_ACTION);
            intent.setClass(context, AutoConnectReceiver.class);
            // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier PendingIntent for the
            // same intent, so a new alarm supersedes the previous one instead of adding a second.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            BTLog.i("has startConnAlarm");

            // ZTE devices on API 23 or 25 get an inexact set. Other devices on API 23 and up use
            // setExactAndAllowWhileIdle, so the alarm still fires in Doze. Older devices use
            // setExact.
            if (Pattern.compile("ZTE").matcher(android.os.Build.MANUFACTURER.toUpperCase()).find()
                    && (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)) {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, pendingIntent);
            } else {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, pendingIntent);
            }
        }
    }

    private void startPollConnectInner() {
        BTLog.i("startPollConnectInner");
        long currentScheduleTime;
        // Foreground uses the 2-minute interval and background the 1-minute interval; e.g. in
        // background at uptime 500000 ms the alarm is set for 560000 ms.
        if (ApplicationStateMonitor.getInstance().isAppInForeground()) {
            currentScheduleTime = AUTO_CONNECT_DEFAULT_INTERVAL;
        } else {
            currentScheduleTime = AUTO_CONNECT_FOREGROUND_DEFAULT_INTERVAL;
        }
        // Without a cached address nothing is scheduled and the running flag stays as it was.
        if (bleConnManager.getCacheDevice() != null) {
            startPollConnectInner(SystemClock.elapsedRealtime() + currentScheduleTime);
        }
    }

    /**
     * 延迟，延迟时间为距离系统启动时间
     */
    void startPollConnect(long notifyTime) {
        BTLog.i("startConnAlarm:" + notifyTime);
        // Cancelling first resets the flag and notifyTime before the new alarm; this path makes no
        // cached-address check.
        if (isAutoConnectRunning) {
            cancelPollConnect();
        }
        startPollConnectInner(notifyTime);
    }

    void cancelPollConnect() {
        try {
            BTLog.i("cancelPollConnect " + isAutoConnectRunning);
            if (isAutoConnectRunning) {
                isAutoConnectRunning = false;
                notifyTime = 0;
                Intent intent = new Intent(AUTO_CONNECT_NOTIFY_ACTION);
                intent.setClass(context, AutoConnectReceiver.class);
                // Rebuilds a PendingIntent with the same action, target class and request code, so
                // the alarm manager matches and removes the scheduled alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                BTLog.i("pendingIntent:" + (pendingIntent == null) + "am:" + (am == null));
                if (pendingIntent != null && am != null) {
                    am.cancel(pendingIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean getAutoConnectRunState() {
        return isAutoConnectRunning;
    }

    void doPollConnect() {
        BTLog.i("doPollConnect");
        int retryTime;
        // Foreground polls try 3 times and background ones BACK_GROUND_RETRY_TIME times. The next
        // alarm is then set, and FLAG_CANCEL_CURRENT replaces the one that just fired.
        if (ApplicationStateMonitor.getInstance().isAppInForeground()) {
            retryTime = 3;
        } else {
            retryTime = BLEConnManager.BACK_GROUND_RETRY_TIME;
        }
        bleConnManager.startConnect(retryTime);
        startPollConnectInner();
    }

    long getAutoConnectSetTime() {
        // Returns 0 when no alarm is pending; BLEConnManager.isAutoConnectFailed treats 0 as no
        // poll scheduled.
        return isAutoConnectRunning ? notifyTime : 0;
    }
}
