/*
 * Records where the car was parked from Bluetooth connection changes: when a connected device
 * drops, it starts a one-shot location recording, saves the resulting fix through
 * FindCarConfigManager and, if the app is in the background, posts a success or failure
 * notification. When a device connects, it wipes the previous parking record and notifications,
 * resets the driving and parking timestamps, cancels any recording in progress and posts an
 * ongoing "device connected" notification on Android O and later. The constructor already binds
 * the foreground/background listener, but BLE events only arrive after install(); both listener
 * paths re-tune location requests through changeLocationRequest. The isConnected flag is shared
 * state: it gates recording on disconnect and decides whether stopForeground may cancel the
 * ongoing notification. Most actions are skipped when the stored Bluetooth device name starts with
 * SPECTRUMLITE.
 */
package com.nortetia.roav.spectrum.f3interaction;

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
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.qc.app.bt.dao.DeviceProfile;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.Foreground;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.location.output.ILocationManagerWrapper;
import com.nortetia.roav.location.output.ILocationRecordHelper;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.LocationRecordListener;
import com.nortetia.roav.location.output.LocationRequestConfig;
import com.nortetia.roav.location.output.LocationUtils;
import com.nortetia.roav.spectrum.NotificationClickReceiver;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3component.InteractionInstaller;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;
import com.nortetia.roav.spectrum.ui.findcar.FindCarUtils;
import com.nortetia.roav.utils.file.FileUtils;
import com.nortetia.roav.utils.storage.SPHelper;

import java.io.File;

public class AutoRecordLocationInstaller implements InteractionInstaller, Foreground.Listener {
    private static final String TAG = "RoavLocationread";
    public static final int DEFAULT_LOCATING_TIME_OUT = 15 * 1000;
    /**
     * One minute in milliseconds. It is the background request interval used when the
     * "backGroundLocationRequestInterval" preference is absent, and five times it (five minutes)
     * becomes the request timeout.
     */
    public static final long DEFAULT_BACK_REQUEST_INTERVAL = 60 * 1000L;
    private BLEConnManager bleConnManager;
    /**
     * Last known connection state. onDisconnected only records a location when this is true, so a
     * second disconnect callback without a reconnect starts no second recording.
     */
    private boolean isConnected = false;
    /**
     * Set when a recording starts and cleared in stopRecord; here it is only read for logging.
     */
    private boolean isLocating;
    Context mContext ;
    private SPHelper helper ;
    private Handler handler;
    private final FindCarConfigManager findCarConfigManager ;
    private CommonPreferenceUtil commonPreferenceUtil ;
    private ILocationRecordHelper locationHelper;
    private final ILocationManagerWrapper locationManagerWrapper ;
    private String deviceName;

    /**
     * Fix delivered by the record listener. Null means the recording failed; it is reset at the
     * start of every recording.
     */
    private Location finalRecordLocation;
    /**
     * Exactly one of these two timestamps is non-zero after saveLastTime: driving time while
     * connected, parking time while disconnected.
     */
    private long startParkingTime;
    private long startDrivingTime;
    /**
     * Wall-clock start of the current recording, subtracted from the fix time to report how long
     * locating took.
     */
    private long startRecordTime;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private Foreground.Binding listenerBinding;

    /**
     * Notification id shared by startForeground and stopForeground, so the cancel hits the same
     * ongoing notification.
     */
    private static final int FIND_CAR_ORE_FOREGROUND = 101;
    // 断开连接后记录停车位置的结果回调
    private LocationRecordListener locationRecordListener = new LocationRecordListener() {
        @Override
        public void onFailed() {
            if (bluetoothTransferUtils != null){
                bluetoothTransferUtils.setTimeJump(true);
            }
            finalRecordLocation = null;
            saveLocationAndShowResult();

        }

        @Override
        public void onSuccess(Location location) {
            if (bluetoothTransferUtils != null){
                bluetoothTransferUtils.setTimeJump(true);
            }

            finalRecordLocation = location;
            saveLocationAndShowResult();
        }
    };

    /**
     * The context argument is only handed to BluetoothTransferUtils; mContext comes from
     * ContextUtils and is cast to Application, so it must be the application context. Foreground
     * callbacks are registered here, before install().
     */
    public AutoRecordLocationInstaller(Context context){
        mContext = ContextUtils.getInstance().getContext();
        helper = SPHelper.get(mContext, "f4-app");
        handler = new Handler(Looper.getMainLooper());
        findCarConfigManager = FindCarConfigManager.getInstance();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(mContext);
        locationHelper = LocationInstanceManager.getLocationHelper();
        locationManagerWrapper = LocationInstanceManager.getLocationManagerWrapper();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(context);
        listenerBinding = Foreground.get((Application) mContext).addListener(this);
    }

    @Override
    public void install() {
        LocatingLogs.d(TAG,"install ");
        bleConnManager = BLEConnManager.getInstance();
        if (bleConnManager != null) {
            bleConnManager.registerBLEStateListener(bleStateListener);
        }
    }


    @Override
    public void uninstall() {
        LocatingLogs.d(TAG,"uninstall");
        if (bleConnManager  != null) {
            bleConnManager.unRegisterBLEStateListener(bleStateListener);
            if (listenerBinding != null) {
                listenerBinding.unbind();
            }
        }
    }
    /**
     * Derives both timestamps from isConnected, so it must run after that flag is updated. For
     * example, connected at 1000 gives driving=1000 and parking=0, and disconnected at 5000 gives
     * driving=0 and parking=5000. Values go to the last-device store while the current jump-app
     * flag is set, otherwise to the current-device store. If the transfer utility is null, only
     * the in-memory fields change.
     */
    private void saveLastTime(){
        long currentTimeMillis = System.currentTimeMillis();
        startDrivingTime =  isConnected  ? currentTimeMillis : 0;
        startParkingTime = isConnected  ? 0 : currentTimeMillis;
        LocatingLogs.d(TAG, "onChargeStateChange"  + "startDrivingTime" + startDrivingTime + "startParkingTime"+ startParkingTime);
        if (bluetoothTransferUtils!= null) {
            if (bluetoothTransferUtils.isCurrentJumpApp()) {
                DeviceSpUtil.getLastDeviceHelper(mContext).putLong("start_driving_time", startDrivingTime)
                        .putLong("start_parking_time", startParkingTime).apply();
            } else {
                DeviceSpUtil.getDeviceHelper(mContext).putLong("start_driving_time", startDrivingTime)
                        .putLong("start_parking_time", startParkingTime).apply();
            }
        }

    }
    /**
     * BLEStateListener
     */
    BLEStateListener bleStateListener = new BLEStateListener() {
        @Override
        public void onServiceConnected() {
            if (bluetoothTransferUtils!=null){
                bluetoothTransferUtils.setCurrentJumpApp(false);
            }
            isConnected = bleConnManager.isConnected();
            LocatingLogs.d(TAG,"onBLEServiceConnected isConnected:" + isConnected);

            if (isConnected){
                clearLocationRecord();
                startForeground();
            }
        }

        @Override
        public void onConnecting(BluetoothDevice device) {
            Log.d("MISS", " F1 --- onConnecting ---------- device");
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            LocatingLogs.d(TAG,"onConnected");
            // Without an advertised name, the name stored for this address is used; if nothing is
            // stored, deviceName keeps its previous value.
            if (device.getName()==null) {
                if(CommonDataUtils.getInstance(mContext).queryDeviceData(device.getAddress()).size()>0) {
                    deviceName = CommonDataUtils.getInstance(mContext).queryDeviceData(device.getAddress()).get(0).getName();
                }
            }else{
                deviceName = device.getName();
            }
            commonPreferenceUtil.setNotificationDeviceName(deviceName);
            commonPreferenceUtil .setNotificationDeviceAddress(device.getAddress());
            if (bluetoothTransferUtils!= null){
                bluetoothTransferUtils.setCurrentJumpApp(false);
            }
            // At this point isConnected still holds the previous state, so stopForeground only
            // cancels the notification when coming from a disconnected state.
            if (deviceName != null && deviceName.startsWith("SPECTRUMLITE")){
                // lite 停止前台运行
                stopForeground();
            }
            // 将是否连接状态记录，当发生变化的时候 那么久记录时间
            isConnected = true;
            // Cancels every notification of the app and deletes the saved capture image and
            // parking location, so a reconnect invalidates the last parking spot.
            clearLocationRecord();
            // 恢复连接，重置时间
            saveLastTime();
            // 恢复连接，更新前台
            if (locationHelper!= null) {
                // stopRecord below also cancels the record. It additionally resets isLocating,
                // re-tunes location requests and calls stopForeground, which does nothing now
                // because isConnected is already true.
                locationHelper.cancelRecord();
            }
            stopRecord();
            // The name check inside startForeground uses the stored Bluetooth device name, not the
            // deviceName resolved above.
            startForeground();
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            LocatingLogs.d(TAG, "onDis:hasFinishRecord:" +isLocating +"isConnected" + isConnected);
            // isConnected is flipped before recordLocation so that stopForeground, reached on the
            // failure paths, is allowed to cancel the ongoing notification. saveLastTime then
            // stores a parking time and a zero driving time.
            if (isConnected){
                // true switch false
                isConnected = false;
                // 断开连接，启动记录
                recordLocation();
                saveLastTime();

            }
        }
    };

    private String getString(int resId){
        return mContext.getString(resId);
    }

    /**
     * Posts only when the app is in the background, the "showParkingNotification" preference is on
     * (default true), a parking time exists and the device is not a lite model. Notification id 1
     * is shared with the failure notice, so one replaces the other.
     */
    private void showSuccessRecordNotification() {
        LocatingLogs.d(TAG, "showSuccessRecordNotification");

        if (!Foreground.get((Application) mContext).isForeground()){
            boolean showPNotification = helper.getBoolean("showParkingNotification", true);
            if (showPNotification){
                if (startParkingTime != 0){
                    if (!commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
                        Intent intent = new Intent(mContext, NotificationClickReceiver.class);
                        intent.putExtra("has_location", true);
                        intent.putExtra("app_device_name", commonPreferenceUtil.getNotificationDeviceName());
                        intent.putExtra("app_device_address", commonPreferenceUtil.getNotificationDeviceAddress());
                        // Request code 0 differs from the failure notice's 1, so each keeps its
                        // own pending intent; FLAG_CANCEL_CURRENT replaces an earlier one with the
                        // same code and its extras.
                        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        String startParkingTimeStr = FindCarUtils.getHHMM(startParkingTime);
                        Log.d("MISS", " showSuccessRecordNotification ------- " + startParkingTimeStr);
                        // The parking time is formatted as hours and minutes into the success
                        // string resource.
                        String format = String.format(getString(R.string.success_to_record_location), startParkingTimeStr);
                        String parkLocationHint = getString(R.string.parke_mark_success);
                        UiUtils.showNotification(1, "RoavAutoRecordParked", parkLocationHint, format, contentIntent);
                    }
                }

            }
        }
    }
    /**
     * Same conditions as the success notification except for the parking-time check. Any exception
     * is caught and only printed, so a failure here never interrupts saveLocationAndShowResult.
     */
    private void showFailedRecordNotice() {
        try {
            LocatingLogs.d(TAG, "showFailedRecordNotice");
            if (!Foreground.get((Application) mContext).isForeground()){
                boolean showPNotification = helper.getBoolean("showParkingNotification", true);
                if (showPNotification) {
                    if (!commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
                        Intent intent = new Intent(mContext, NotificationClickReceiver.class);
                        intent.putExtra("has_location", false);
                        intent.putExtra("app_device_name", commonPreferenceUtil.getNotificationDeviceName());
                        intent.putExtra("app_device_address", commonPreferenceUtil.getNotificationDeviceAddress());
                        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        String parkLocationHint = getString(R.string.failed_to_mark);
                        String format = getString(R.string.failed_to_record_location);
                        UiUtils.showNotification(1, "RoavAutoRecordParked", parkLocationHint, format, contentIntent);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With location services off, no recording starts. The result is shown at once as a failure,
     * because finalRecordLocation was just cleared, and the ongoing notification is cancelled.
     * Both steps are skipped while the current jump-app flag is set.
     */
    private void recordLocation() {
        finalRecordLocation = null;
        if (LocationUtils.isLocalLocationEnable(mContext)) {
            // 启动自动记录 在非lite(F1或者非F1)的时候
            if (!commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
                if (locationHelper != null) {
                    locationHelper.startRecordLocation(locationRecordListener);
                }
                isLocating = true;
                // Cancelling before starting restarts the wrapper's request, so the recording is
                // fed by a fresh request and not by one left from the foreground or background
                // setup.
                locationManagerWrapper.cancelLocationRequest(mContext);
                locationManagerWrapper.startLocationRequest(mContext, 1000, 0, true);
                startRecordTime = System.currentTimeMillis();
            }
        } else {
            if (bluetoothTransferUtils == null || !bluetoothTransferUtils.isCurrentJumpApp()) {
                showRecordResult();
                stopForeground();
            }
        }
    }
    /**
     * Despite the name, no service is started. It posts a non-dismissable notification with the
     * shared id, on Android O and later only, when the "processStateWhenLocating" preference is on
     * (default true) and the device is not a lite model. Tapping it opens HomeActivity on page
     * index 1. Exceptions from posting are ignored.
     */
    private void startForeground() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            boolean isShowStart = SPHelper.get(mContext, "f4-app").getBoolean("processStateWhenLocating", true);
            if (isShowStart) {
                if (!commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
                    Intent intents = new Intent(mContext, HomeActivity.class);
                    intents.putExtra("pageIndex", 1);
                    intents.putExtra("isFromSuccessNotification", true);
                    intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intents, PendingIntent.FLAG_CANCEL_CURRENT);
                    try {
                        Log.d("MISS", " F1 --- startForeground ---------- ");
                        NotificationManager mNm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        assert mNm != null;
                        mNm.notify(FIND_CAR_ORE_FOREGROUND, getChannelNotification(pendingIntent).build());
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }
    /**
     * Builds the notification on the "roavcharger" channel, marked ongoing and not auto-cancelled,
     * so it stays until stopForeground or clearLocationRecord removes it.
     */
    @TargetApi(26)
    private Notification.Builder getChannelNotification(PendingIntent pendingIntent) {

        Notification.Builder notificationBuilder = new Notification.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.device_is_connected))
                .setContentIntent(pendingIntent)
                .setChannelId("roavcharger")
                .setOngoing(true)
                .setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder
                    .setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21)
                    .setColor(ContextUtils.getInstance().getContext().getResources().getColor(com.qc.app.common.R.color.turquoise));
        } else {
            notificationBuilder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }

        return notificationBuilder;
    }
    /**
     * A channel-less compat variant of the same notification, which auto-cancels when tapped and
     * is not marked ongoing.
     */
    private NotificationCompat.Builder getNotification_25(PendingIntent pendingIntent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.device_is_connected))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder
                    .setSmallIcon(com.qc.app.common.R.mipmap.notification_icon21)
                    .setColor(ContextUtils.getInstance().getContext().getResources().getColor(com.qc.app.common.R.color.turquoise));
        } else {
            notificationBuilder.setSmallIcon(com.qc.app.common.R.mipmap.ic_launcher);
        }

        return notificationBuilder;
    }
    /**
     * Cancels only while disconnected, so calls made during a connected state leave the "device
     * connected" notification in place.
     */
    private void stopForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isConnected) {
                try {
                    NotificationManager mNm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    assert mNm != null;
                    mNm.cancel(FIND_CAR_ORE_FOREGROUND);
                } catch (Exception ignored) {

                }
            }

        }
    }

    /**
     * Ends a recording and hands location requests back to the foreground/background policy in
     * changeLocationRequest.
     */
    private void stopRecord() {
        Log.d(TAG, "stopRecord");
        isLocating = false;
        if (locationHelper != null) {
            locationHelper.cancelRecord();
        }
        changeLocationRequest();
        stopForeground();
    }
    /**
     * The decision runs 500 ms later on the main looper, so the foreground state is read when the
     * runnable runs, not when this method is called. In the foreground it starts the default
     * request. In the background it polls at the stored interval only while connected and with
     * "batterySaver" off, which is read from the multi-process preferences; otherwise it cancels.
     * Example: an interval of 60000 ms gives a 300000 ms timeout with retry after timeout.
     */
    private void changeLocationRequest() {
        if (!commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocatingLogs.d(TAG, "changeLocationRequest appRun" + AppConfig.appRunState + ":isConn:" + isConnected);

                    // 应用在前台
                    if (Foreground.get((Application) mContext).isForeground()) {
                        locationManagerWrapper.startLocationRequest(mContext);
                    }else {
                        // 应用在后台：已连接且未开启省电模式时按间隔定位，否则取消定位
                        SPHelper multiprocessHelper = SPHelper.get(mContext, "f4-app-multi-process", Context.MODE_MULTI_PROCESS);
                        boolean isS = multiprocessHelper.getBoolean("batterySaver", false);
                        Log.d("MISS", " changeLocationRequest ----- " + isS + " --- " + isConnected);
                        if (isConnected && !isS) {
                            long backInterval = helper .getLong("backGroundLocationRequestInterval",DEFAULT_BACK_REQUEST_INTERVAL);
                            LocationRequestConfig config = new LocationRequestConfig.Builder().strategy(0).timeout(backInterval * 5)
                                    .interval(backInterval).retryAfterTimeOut(true).build();
                            locationManagerWrapper.startLocationRequestWithConfig(mContext, config);
                        } else {
                            locationManagerWrapper.cancelLocationRequest(mContext);
                        }
                    }

                }
            }, 500);
        }
    }
    /**
     * Accuracy is truncated to whole metres when saved, so 12.7 becomes 12. A null location saves
     * nothing, but the result is still reported.
     */
    private void saveLocationAndShowResult() {
        LocatingLogs.d(TAG,"saveLocationAndShowResult final is" + finalRecordLocation);
        if (finalRecordLocation != null)
            findCarConfigManager.savedLatLang(new LatLng(finalRecordLocation.getLatitude(),
                    finalRecordLocation.getLongitude()), (int) finalRecordLocation.getAccuracy());

        // The recording is stopped before the result is shown, so location requests return to
        // normal even when no notification is posted.
        stopRecord();
        if (bluetoothTransferUtils== null || !bluetoothTransferUtils.isCurrentJumpApp()) {
            showRecordResult();
        }
    }
    /**
     * Reports a tracker event with Result "P" or "F". On success, Time is the fix timestamp minus
     * startRecordTime; for a fix stamped 4200 ms after the recording started, Time is 4200.
     */
    private void showRecordResult() {
        LocatingLogs.d(TAG,"showRecordResult");
        Bundle bundle = new Bundle();
        if (finalRecordLocation != null) {
            bundle.putString("Result", "P");
            bundle.putFloat("Accuracy",finalRecordLocation.getAccuracy());
            bundle.putFloat("Time",  finalRecordLocation.getTime() - startRecordTime );
            showSuccessRecordNotification();
        } else {
            bundle.putString("Result", "F");
            showFailedRecordNotice();
        }

        Tracker.sendEvent("CarFinder", "CarFinder_LocatingState", bundle);

    }
    /**
     * cancelAll removes every notification of the app, including the ongoing one and any parking
     * result, before the saved image and location are deleted.
     */
    private void clearLocationRecord() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancelAll();
        } catch (Exception ignored) {
        }
        File captureImageFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (captureImageFile != null) {
            FileUtils.deleteFiles(captureImageFile);
        }
        FindCarConfigManager.getInstance().deleteLocation();

    }

    @Override
    public void onBecameForeground() {
        if (!commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE" )
                && BluetoothUtil.isCanConnectDevice(commonPreferenceUtil.getBluetoothDeviceName())) {
            changeLocationRequest();
        }
    }

    @Override
    public void onBecameBackground() {
        if (!commonPreferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")
                && BluetoothUtil.isCanConnectDevice(commonPreferenceUtil.getBluetoothDeviceName())) {
            changeLocationRequest();
        }
    }
}
