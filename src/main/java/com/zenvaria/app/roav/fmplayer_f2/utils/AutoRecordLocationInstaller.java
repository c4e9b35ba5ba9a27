/*
 * Records where the car was parked when the device disconnects, and cleans up when it reconnects.
 * deviceDisconnect starts a one-shot record through locationHelper along with a 1000 ms location
 * request. Both listener callbacks end in saveLocationAndShowResult, which stores any fix, stops
 * recording, restores the request policy and reports the result as a tracker event and a
 * notification. deviceConnected deletes the old location and photo, cancels recording, stamps the
 * driving start and may post an ongoing notification. isConnected, startParkingTime,
 * startRecordTime and finalRecordLocation are shared across these paths, and Foreground callbacks
 * reschedule the request policy.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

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

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f2.receiver.NotificationClickReceiver;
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

/**
 * 监听停车和驾驶
 */

public class AutoRecordLocationInstaller implements Foreground.Listener {

    private static final String TAG = "RoavLocationread";
    /**
     * Set only by deviceConnected and deviceDisconnect. saveLastTime, stopForeground and the
     * delayed body of changeLocationRequest read it to pick their branch.
     */
    private boolean isConnected = false;
    /**
     * Non-zero only after saveLastTime runs while disconnected. showSuccessRecordNotification
     * needs it non-zero. deviceDisconnect sets it after recordLocation returns.
     */
    private long startParkingTime;
    /**
     * Wall-clock start of the current record. showRecordResult subtracts it from the fix time to
     * report how long locating took.
     */
    private long startRecordTime;
    /**
     * Null means no fix. recordLocation clears it before each attempt, and the listener sets it
     * before reporting.
     */
    private Location finalRecordLocation;
    /**
     * Both outcomes go through saveLocationAndShowResult. onFailed nulls the location so the
     * report takes the failure branch.
     */
    private LocationRecordListener locationRecordListener = new LocationRecordListener() {

        @Override
        public void onFailed() {
            finalRecordLocation = null;
            saveLocationAndShowResult();
        }

        @Override
        public void onSuccess(Location location) {
            finalRecordLocation = location;
            saveLocationAndShowResult();
        }

    };

    private Context mContext;
    /**
     * Bound to the main looper, so the delayed policy change in changeLocationRequest always runs
     * on the UI thread, whatever thread calls it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private PreferenceUtil preferenceUtil;
    private CommonPreferenceUtil commonPreferenceUtil;
    private final FindCarConfigManager findCarConfigManager;
    private ILocationRecordHelper locationHelper;
    private final ILocationManagerWrapper locationManagerWrapper;
    private Foreground.Binding listenerBinding;
    /**
     * The same id is used to notify in startForeground and to cancel in stopForeground, so a
     * cancel removes exactly that notification.
     */
    private final static int FIND_CAR_ORE_FOREGROUND = 101;

    /**
     * The context parameter is ignored. The ContextUtils context is used instead, and it is cast
     * to Application here and in later Foreground lookups, so it must be the Application. The
     * Foreground binding is released in onDestroy.
     */
    public AutoRecordLocationInstaller(Context context) {
        mContext = ContextUtils.getInstance().getContext();
        preferenceUtil = PreferenceUtil.getIntance();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(mContext);
        findCarConfigManager = FindCarConfigManager.getInstance();
        locationHelper = LocationInstanceManager.getLocationHelper();
        locationManagerWrapper = LocationInstanceManager.getLocationManagerWrapper();
        listenerBinding = Foreground.get((Application) mContext).addListener(this);
    }

    /**
     * Exactly one of the two start times gets the current time and the other gets 0. For example,
     * a connect at t=5000 stores driving=5000 and parking=0.
     */
    private void saveLastTime() {
        long currentTime = System.currentTimeMillis();
        long startDrivingTime = isConnected ? currentTime : 0;
        startParkingTime = !isConnected ? currentTime : 0;
        preferenceUtil.setDrivingStartTime(startDrivingTime);
        preferenceUtil.setParkingStartTime(startParkingTime);
    }

    /**
     * Cancelling first makes the 1000 ms request replace any running background request. If
     * location is off, the attempt fails at once: finalRecordLocation is null, so the failure is
     * reported and the notification is removed.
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
     * Called after every record result and on connect. stopForeground removes the notification
     * only when disconnected.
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
     * 更改请求定位的策略和频率
     */
    private void changeLocationRequest() {
        // After 500 ms, the body reads the foreground state, isConnected and the battery-saver
        // preference as they are then, not when the call was made.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Foreground.get((Application) ContextUtils.getInstance().getContext()).isForeground()) {
                    locationManagerWrapper.startLocationRequest(mContext);
                } else {
                    //在后台：已连接且省电关闭时按后台间隔请求定位，否则取消请求
                    boolean isBatterySave = preferenceUtil.getBatterySaver();
                    if (isConnected && !isBatterySave) {
                        //获取后台请求定位的时间间隔
                        long interval = preferenceUtil.getBackGroundLocationRequestInterval();
                        // The timeout is five times the interval. For example, an interval of
                        // 60000 gives a timeout of 300000, with retry after timeout enabled.
                        LocationRequestConfig build = new LocationRequestConfig.Builder().strategy(0)
                                .timeout(interval * 5)
                                .interval(interval)//设置发送间隔
                                .retryAfterTimeOut(true)
                                .build();
                        locationManagerWrapper.startLocationRequestWithConfig(mContext, build);
                    } else {
                        locationManagerWrapper.cancelLocationRequest(mContext);
                    }
                }
            }
        }, 500);
    }

    /**
     * Runs only on API 26 and later, and only when the preference is on. It posts an ongoing
     * notification through NotificationManager that opens F2MainActivity with the connect extras.
     * Any exception is printed and ignored.
     */
    private void startForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean processState = preferenceUtil.isProcessStateWhenLocating();
            if (processState) {
                Intent intentApp = new Intent(mContext, F2MainActivity.class);
                intentApp.putExtra("connect_jump_flag", 1);
                intentApp.putExtra("isFromSuccessNotification", true);
                intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for
                // this intent, so the extras are always current.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intentApp, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationManager systemService;
                try {
                    systemService = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    assert systemService != null;
                    systemService.notify(FIND_CAR_ORE_FOREGROUND, getChannelNotification(pendingIntent).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification.Builder getChannelNotification(PendingIntent pendingIntent) {
        // setOngoing(true) and setAutoCancel(false) keep the notification until stopForeground
        // cancels it by FIND_CAR_ORE_FOREGROUND.
        Notification.Builder mBuilder = new Notification.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.f2_device_is_connected))
                .setContentIntent(pendingIntent)
                .setChannelId("roavcharger")
                .setOngoing(true)
                .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21);
            mBuilder.setColor(ContextUtils.getInstance().getContext().getResources()
                    .getColor(com.qc.app.common.R.color.turquoise));
        } else {
            mBuilder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }
        return mBuilder;
    }

    /**
     * Keeping the notification while connected matters. deviceConnected calls stopRecord, which
     * calls this method, before startForeground, and a cancel here would remove the connected
     * notice.
     */
    private void stopForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isConnected) {
                try {
                    NotificationManager systemService = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    assert systemService != null;
                    systemService.cancel(FIND_CAR_ORE_FOREGROUND);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Accuracy is truncated to an int, so 12.8 m is saved as 12. stopRecord leaves
     * finalRecordLocation unchanged, so showRecordResult still sees the fix.
     */
    private void saveLocationAndShowResult() {
        LogUtil.d("saveLocationAndShowResult final is" + finalRecordLocation);
        if (finalRecordLocation != null) {
            findCarConfigManager.savedLatLang(new LatLng(finalRecordLocation.getLatitude(),
                    finalRecordLocation.getLongitude()), (int) finalRecordLocation.getAccuracy());
        }
        stopRecord();
        showRecordResult();
    }

    // <editor-fold defaultstate="collapsed" desc="埋点 ">
    private void showRecordResult() {
        // The tracker bundle has Result "P" with accuracy and elapsed time, or "F" alone. For
        // example, a fix time of 1,000,500 with startRecordTime 1,000,000 gives Time 500.
        Bundle bundle = new Bundle();
        if (finalRecordLocation != null) {
            bundle.putString("Result", "P");
            bundle.putFloat("Accuracy", finalRecordLocation.getAccuracy());
            bundle.putFloat("Time", finalRecordLocation.getTime() - startRecordTime);
            showSuccessRecordNotification();
        } else {
            bundle.putString("Result", "F");
            showFailedRecordNotice();
        }
        Tracker.sendEvent("CarFinder", "CarFinder_LocatingState", bundle);
    }
    // </editor-fold>

    @SuppressLint({"StringFormatInvalid", "LocalSuppress"})
    private void showSuccessRecordNotification() {
        Log.d(TAG, "showSuccessRecordNotification" + Foreground.get((Application) mContext).isForeground());
        // The success notice needs the app in the background, the parking notice setting on, and a
        // recorded parking start, which is shown as HH:mm.
        if (!Foreground.get((Application) mContext).isForeground() && preferenceUtil.getParkingNotice()
                && startParkingTime != 0) {
            Intent intent = new Intent(mContext, NotificationClickReceiver.class);
            intent.putExtra("has_location", true);
            intent.putExtra("app_device_name", commonPreferenceUtil.getNotificationDeviceName());
            // Request code 0 here and 1 in showFailedRecordNotice give the two broadcasts separate
            // PendingIntents with their own has_location extra.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            String time = FindCarUtils.getHHMM(startParkingTime);
            String content = String.format(mContext.getString(R.string.f2_success_to_record_location), time);
            String title = mContext.getString(R.string.f2_parke_mark_success);
            UiUtils.showNotification(1,
                    "RoavAutoRecordParked", title, content, pendingIntent);
        }

    }

    private void showFailedRecordNotice() {
        Log.d(TAG, "showFailedRecordNotice");
        // Unlike the success notice, this one does not need startParkingTime, so it also shows
        // when location was disabled.
        if (!Foreground.get((Application) mContext).isForeground() && preferenceUtil.getParkingNotice()) {
            Intent intent = new Intent(mContext, NotificationClickReceiver.class);
            intent.putExtra("has_location", false);
            intent.putExtra("app_device_name", commonPreferenceUtil.getNotificationDeviceName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            String title = mContext.getString(R.string.f2_failed_to_mark);
            String content = mContext.getString(R.string.f2_failed_to_record_location);
            UiUtils.showNotification(1, "RoavAutoRecordParked",
                    title, content, pendingIntent);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="删除记位相关数据">

    /**
     * 删除位置和相关图片
     */
    private void clearLocationRecord() {
        // cancelAll removes every notification this app has posted, including earlier parking
        // results. Any failure is swallowed so the file and location are still deleted.
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
        }
        File captureImageFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (captureImageFile != null) {
            FileUtils.deleteFiles(captureImageFile);
        }
        FindCarConfigManager.getInstance().deleteLocation();
    }
    // </editor-fold>

    /**
     * 设备刚刚连接上
     */
    public void deviceConnected(BluetoothDevice device) {
        // Set first, so that stopRecord keeps the notification and the delayed policy change sees
        // the connected state.
        isConnected = true;
        //删除之前的定位，记录驾驶开始时间，根据设置显示前台通知
        FindCarStateManager.getInstance().onChargingStateChange(new ChargingStateChangeVo(true));
        commonPreferenceUtil.setNotificationDeviceName(device.getName());
        clearLocationRecord();
        saveLastTime();
        if (locationHelper != null) {
            locationHelper.cancelRecord();
        }
        // stopRecord also reapplies the request policy for the connected state before
        // startForeground posts the notice.
        stopRecord();
        startForeground();
    }

    /**
     * 设备断开连接
     */
    public void deviceDisconnect() {
        // Cleared before recordLocation, so that if location is off, its stopForeground call
        // actually cancels the notification.
        isConnected = false;
        FindCarStateManager.getInstance().onChargingStateChange(new ChargingStateChangeVo(false));
        recordLocation();
        saveLastTime();
    }

    /**
     * Unbinding stops Foreground callbacks to this instance. Without it, Foreground keeps calling
     * this object after it is done.
     */
    public void onDestroy() {
        if (listenerBinding != null) {
            listenerBinding.unbind();
        }
    }

    @Override
    public void onBecameForeground() {
        // The policy is rescheduled only when BluetoothUtil accepts the saved MAC address header;
        // otherwise the transition is ignored.
        if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
            changeLocationRequest();
        }
    }

    @Override
    public void onBecameBackground() {
        if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
            changeLocationRequest();
        }
    }

}
