/*
 * Tracks a Bluetooth device's connect and disconnect events and records a parking location when it
 * disconnects. deviceConnected clears the previous record, stores the driving start time, cancels
 * any record in progress and may post an ongoing notification. deviceDisconnect starts a one-shot
 * location record. The record's result arrives at locationRecordListener, which saves the
 * coordinates, stops recording and reports success or failure through a notification and a tracker
 * event. App foreground changes and the end of each record go through changeLocationRequest, which
 * picks a continuous location request mode from foreground state, connection state and the
 * battery-saver preference.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f3.receiver.NotificationClickReceiver;
import com.google.android.gms.maps.model.LatLng;
import com.qc.app.bt.bean.ChargingStateChangeVo;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.Foreground;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.location.output.ILocationManagerWrapper;
import com.nortetia.roav.location.output.ILocationRecordHelper;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.LocationRecordListener;
import com.nortetia.roav.location.output.LocationRequestConfig;
import com.nortetia.roav.location.output.LocationUtils;
import com.nortetia.roav.utils.file.FileUtils;

import java.io.File;

public class AutoRecordLocationInstaller implements Foreground.Listener {

    /**
     * Notification id shared by startForeground, which posts the ongoing notification, and
     * stopForeground, which cancels it.
     */
    private static final int FIND_CAR_ORE_FOREGROUND = 101;
    private static final String TAG = "RoavLocationread";
    /**
     * Set by deviceConnected and deviceDisconnect. It decides which start time saveLastTime
     * stores, whether background location requests stay active, and whether stopForeground may
     * cancel the notification.
     */
    private boolean isConnected = false;
    /**
     * Zero while connected, so showSuccessRecordNotification shows nothing when no disconnect time
     * has been stored.
     */
    private long startParkingTime;
    /**
     * Set when a record starts. showRecordResult subtracts it from the fix time to report how long
     * the fix took.
     */
    private long startRecordTime;

    /**
     * Both callbacks first set the shared finalRecordLocation, then go through the same save, stop
     * and report path. The null value on failure is what selects the failure branch later.
     */
    private LocationRecordListener locationRecordListener = new LocationRecordListener() {
        @Override
        public void onSuccess(Location location) {
            finalRecordLocation = location;
            saveLocationAndShowResult();
        }

        @Override
        public void onFailed() {
            finalRecordLocation = null;
            saveLocationAndShowResult();
        }
    };
    private Context mContext;
    private Handler handler;
    private PreferenceUtil preferenceUtil;
    private CommonPreferenceUtil commonPreferenceUtil;
    private final FindCarConfigManager findCarConfigManager;
    private ILocationRecordHelper locationHelper;
    private final ILocationManagerWrapper locationManagerWrapper;
    private Location finalRecordLocation;
    private Foreground.Binding listenerBinding;

    /**
     * mContext comes from ContextUtils, not from the argument. Foreground.get casts it to
     * Application, so that context must be the Application. The Foreground listener is registered
     * here and stays bound until onDestroy.
     */
    public AutoRecordLocationInstaller(Context context) {
        mContext = ContextUtils.getInstance().getContext();
        handler = new Handler(Looper.getMainLooper());
        preferenceUtil = PreferenceUtil.getIntance();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(mContext);
        findCarConfigManager = FindCarConfigManager.getInstance();
        locationHelper = LocationInstanceManager.getLocationHelper();
        locationManagerWrapper = LocationInstanceManager.getLocationManagerWrapper();
        listenerBinding = Foreground.get((Application) mContext).addListener(this);
    }

    /**
     * Exactly one of the two times is now, and the other is zero. Connected stores a driving start
     * and clears parking; disconnected does the reverse. The parking time is also kept in
     * startParkingTime for the success notification.
     */
    private void saveLastTime() {
        long now = System.currentTimeMillis();

        long driveStartTime = isConnected ? now : 0;
        startParkingTime = !isConnected ? now : 0;

        preferenceUtil.setDrivingStartTime(driveStartTime);
        preferenceUtil.setParkingStartTime(startParkingTime);
    }

    /**
     * The previous result is cleared first, so a stale location cannot be reported. If device
     * location is off, the failure is reported at once and the notification is cancelled, with no
     * listener callback. Otherwise the current location request is cancelled and restarted with
     * fixed arguments while the helper listens for a fix. startRecordTime marks the start for the
     * tracker's elapsed time.
     */
    private void recordLocation() {
        finalRecordLocation = null;
        if (LocationUtils.isLocalLocationEnable(mContext)) {
            if (locationHelper != null) {
                locationHelper.startRecordLocation(locationRecordListener);
            }
            locationManagerWrapper.cancelLocationRequest(mContext);
            locationManagerWrapper.startLocationRequest(mContext, 1000L, 0, true);
            startRecordTime = System.currentTimeMillis();
        } else {
            showRecordResult();
            stopForeground();
        }
    }

    /**
     * Ends a record. The helper is cancelled, the continuous request is re-chosen after a delay,
     * and the ongoing notification is removed if the device is disconnected.
     */
    private void stopRecord() {
        Log.d(TAG, "stopRecord");
        if (locationHelper != null) {
            locationHelper.cancelRecord();
        }
        changeLocationRequest();
        stopForeground();
    }

    /**
     * Runs 500 ms later on the main looper and reads the foreground state at that moment, not at
     * call time. In the foreground, the default request is started. In the background, it requests
     * only while connected with battery saver off; otherwise it cancels. The timeout is five times
     * the stored interval: an interval of 60000 gives a timeout of 300000, with retry after a
     * timeout.
     */
    private void changeLocationRequest() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = ContextUtils.getInstance().getContext();
                Foreground foreground = Foreground.get((Application) context);
                if (foreground.isForeground()) {
                    locationManagerWrapper.startLocationRequest(mContext);
                } else {
                    boolean isBatterySave = preferenceUtil.getBatterySaver();
                    if (isConnected && !isBatterySave) {
                        long backInterval = preferenceUtil.getBackGroundLocationRequestInterval();
                        LocationRequestConfig locationRequestConfig = new LocationRequestConfig.Builder()
                                .strategy(0).timeout(backInterval * 5)
                                .interval(backInterval).retryAfterTimeOut(true).build();

                        locationManagerWrapper.startLocationRequestWithConfig(mContext, locationRequestConfig);
                    } else {
                        locationManagerWrapper.cancelLocationRequest(mContext);
                    }
                }
            }
        }, 500);
    }

    /**
     * Only on Android O and later, and only when the stored preference allows it, posts an ongoing
     * notification that opens F3MainActivity with two extras. Any exception while building or
     * posting it is printed and otherwise ignored.
     */
    private void startForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isProcessStateWhenLocating = preferenceUtil.isProcessStateWhenLocating();
            if (isProcessStateWhenLocating) {
                Intent intent = new Intent(mContext, F3MainActivity.class);
                intent.putExtra("connect_jump_flag", 1);
                intent.putExtra("isFromSuccessNotification", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    assert manager != null;
                    Notification notification = getChannelNotification(pendingIntent).build();
                    manager.notify(FIND_CAR_ORE_FOREGROUND, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification.Builder getChannelNotification(PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.f3_device_is_connected))
                .setContentIntent(pendingIntent)
                .setChannelId("roavcharger")
                .setOngoing(true)
                .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(com.qc.app.common.R.color.turquoise));
        } else {
            builder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }

        return builder;
    }

    /**
     * Cancels only when disconnected. During deviceConnected, isConnected is already true, so its
     * call to stopRecord keeps the notification. Failures are swallowed.
     */
    private void stopForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isConnected) {
                try {
                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    assert notificationManager != null;
                    notificationManager.cancel(FIND_CAR_ORE_FOREGROUND);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The accuracy is truncated to whole meters when saved. Saving happens before stopRecord and
     * showRecordResult, so the stored location exists before any notification about it appears.
     */
    private void saveLocationAndShowResult() {
        LogUtil.d("saveLocationAndShowResult final is" + finalRecordLocation);
        if (finalRecordLocation != null) {
            findCarConfigManager.savedLatLang(new LatLng(finalRecordLocation.getLatitude(), finalRecordLocation.getLongitude()), (int) finalRecordLocation.getAccuracy());
        }

        stopRecord();

        showRecordResult();
    }

    /**
     * 显示记录位置 通知/tracker
     */
    private void showRecordResult() {
        // Result "P" comes with accuracy and elapsed time. Elapsed time is the fix's own timestamp
        // minus startRecordTime, both in milliseconds, stored as a float. Result "F" comes with no
        // other values. The same tracker event is sent in both cases.
        Bundle bundle = new Bundle();
        if (finalRecordLocation != null) {
            bundle.putString("Result", "P");
            bundle.putFloat("Accuracy", finalRecordLocation.getAccuracy());
            bundle.putFloat("Time", finalRecordLocation.getTime() - startRecordTime);
            //展示成功通知
            showSuccessRecordNotification();
        } else {
            bundle.putString("Result", "F");
            //展示失败通知
            showFailedRecordNotice();
        }

        Tracker.sendEvent("CarFinder", "CarFinder_LocatingState", bundle);
    }

    @SuppressLint("StringFormatInvalid")
    private void showSuccessRecordNotification() {
        Log.d(TAG, "showSuccessRecordNotification");
        Context context = mContext;
        Foreground foreground = Foreground.get((Application) context);
        if (!foreground.isForeground()) {
            //应用不在前台时才通知
            if (preferenceUtil.getParkingNotice()) {
                if (startParkingTime != 0) {
                    Intent successIntent = new Intent(context, NotificationClickReceiver.class);
                    successIntent.putExtra("has_location", true);
                    successIntent.putExtra("app_device_name", commonPreferenceUtil.getNotificationDeviceName());
                    // Request code 0 here and 1 in showFailedRecordNotice keep the two broadcast
                    // PendingIntents separate. Both notifications use id 1, so a later result
                    // replaces an earlier one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, successIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
                    String time = FindCarUtils.getHHMM(startParkingTime);
                    String notice = String.format(context.getString(R.string.f3_success_to_record_location), time);
                    String title = context.getString(R.string.f3_parke_mark_success);
                    UiUtils.showNotification(1, "RoavAutoRecordParked", title, notice, pendingIntent);
                }
            }
        }
    }

    /**
     * Same conditions as the success path except the parking time check, since the failure text
     * has no time in it.
     */
    private void showFailedRecordNotice() {
        Log.d(TAG, "showFailedRecordNotice");
        Context context = mContext;
        Foreground foreground = Foreground.get((Application) context);
        if (!foreground.isForeground()) {
            //应用不在前台时才通知
            if (preferenceUtil.getParkingNotice()) {
                // Prepare intent which is triggered if the
                // notification is selected

                Intent intent = new Intent(context, NotificationClickReceiver.class);
                intent.putExtra("has_location", false);
                intent.putExtra("app_device_name", commonPreferenceUtil.getNotificationDeviceName());
                PendingIntent pIntent = PendingIntent.getBroadcast(context, 1, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

                String title = context.getString(R.string.f3_failed_to_mark);
                String notice = context.getString(R.string.f3_failed_to_record_location);

                UiUtils.showNotification(1, "RoavAutoRecordParked", title, notice, pIntent);
            }
        }
    }

    /**
     * Cancels every notification this app has posted, then deletes the captured image and the
     * saved location. Together these remove all traces of the previous parking record.
     */
    private void clearLocationRecord() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
        }
        File file = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (file != null) {
            FileUtils.deleteFiles(file);
        }
        FindCarConfigManager.getInstance().deleteLocation();
    }

    /**
     * 连接上设备
     */
    public void deviceConnected(BluetoothDevice bluetoothDevice) {
        isConnected = true;
        FindCarStateManager.getInstance().onChargingStateChange(new ChargingStateChangeVo(true));

        commonPreferenceUtil.setNotificationDeviceName(bluetoothDevice.getName());
        //清除上次记录的位置
        clearLocationRecord();
        //保存时间
        saveLastTime();
        //清除数据
        if (locationHelper != null) {
            locationHelper.cancelRecord();
        }
        stopRecord();
        //显示常驻通知
        startForeground();
    }

    /**
     * 断开连接
     */
    public void deviceDisconnect() {
        isConnected = false;
        FindCarStateManager.getInstance().onChargingStateChange(new ChargingStateChangeVo(false));

        recordLocation();
        //保存时间
        saveLastTime();
    }

    /**
     * Unbinds the Foreground listener registered in the constructor. After this, foreground
     * changes no longer adjust location requests.
     */
    public void onDestroy() {
        if (listenerBinding != null) {
            listenerBinding.unbind();
        }
    }

    @Override
    public void onBecameForeground() {
        if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
            changeLocationRequest();
        }
    }

    @Override
    public void onBecameBackground() {
        if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
            changeLocationRequest();
        }
    }
}
