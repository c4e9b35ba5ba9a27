/*
 * Computes what the car-finder view shows: how long the user has been driving or parked, the
 * distance from the current location to the parked position, and changes to the photo and charger
 * state. The constructor registers it on the default EventBus, and main-thread subscribers react
 * to location, parked-position, distance-unit, photo and charger-state events. A main-looper
 * Handler reposts timeTask every 10 seconds to refresh the elapsed-time texts. onVisible restarts
 * that cycle, onInvisible cancels it, and onDestroy must be called to unregister and stop it. The
 * constructor already pushes the state and times to the view, so the view must be ready when it is
 * built.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.location.output.LocationChangeVo;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.LocationUtils;
import com.nortetia.roav.spectrum.ui.findcar.findcarstate.FindCarStateManager;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargerStateChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.DistanceUnitChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.ParkLatLngChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.PhotoExistChangeVo;
import com.nortetia.roav.utils.file.FileUtils;
import com.nortetia.roav.utils.storage.SPHelper;
import com.zenvaria.app.roav.fmplayer_f3.presenter.IFindCarPresenter;
import com.zenvaria.app.roav.fmplayer_f3.view.IFindCarView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindCarPresenter implements IFindCarPresenter {

    IFindCarView view;
    private Context context;
    private static final String TAG = FindCarPresenter.class.getSimpleName();

    private Location currentLocation;
    private final FindCarStateManager findCarStateManager;
    private int lastChargerState;

    /**
     * Start times in epoch milliseconds, where 0 means none. getLastTime then shows " 0 " followed
     * by the mins string.
     */
    private long startParkingTime;
    private long startDrivingTime;
    private int distance;
    String deviceName;
    private SPHelper spHelper;
    private boolean isInCar;
    /**
     * Bound to the main looper so timeTask and its view callbacks run on the UI thread.
     */
    private final Handler handler;
    /**
     * Stops a timeTask run that starts after onDestroy from reposting itself.
     */
    private boolean isDestroy;
    /**
     * Ensures the initial distance from the last known location is loaded only once per presenter.
     */
    private boolean hasInitLocation;

    /**
     * Refreshes the elapsed texts and then reposts itself, forming a 10-second loop until it is
     * cancelled or destroyed.
     */
    Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            if (isDestroy) {
                return;
            }
            refreshLastTime();
            startTimeRunnable();
        }
    };


    public FindCarPresenter(IFindCarView view) {
        this.view = view;
        context = ContextUtils.getInstance().getContext();
        spHelper = SPHelper.get(context, "f4-app");
        deviceName = spHelper.getString("remote_device_name");
        handler = new Handler(Looper.getMainLooper());
        EventBus.getDefault().register(this);
        findCarStateManager = FindCarStateManager.getInstance();
        lastChargerState = findCarStateManager.getChargerState();
        view.onChargerStateChange(lastChargerState);
        initLastTime();
        startTimeRunnable();
    }


    private void initLastTime() {
        // Start times are restored from device preferences here, but changeLastTime later updates
        // only the in-memory fields.
        startDrivingTime = DeviceSpUtil.getDeviceHelper(context).getLong("start_driving_time", 0);
        startParkingTime = DeviceSpUtil.getDeviceHelper(context).getLong("start_parking_time", 0);
        refreshLastTime();
    }

    private void refreshLastTime() {
        view.onInCarLastTimeChange(
                FindCarUtils.getLastTime(ContextUtils.getInstance().getContext(), startDrivingTime));
        view.onParkLastTimeChange(
                FindCarUtils.getLastTime(ContextUtils.getInstance().getContext(), startParkingTime));
    }

    private void startTime() {
        // Cancelling first keeps repeated onVisible calls from running two loops, and the
        // immediate refresh avoids a 10-second wait.
        cancelTime();
        refreshLastTime();
        startTimeRunnable();
    }

    private void startTimeRunnable() {
        handler.postDelayed(timeTask, 10000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChange(LocationChangeVo vo) {
        Location location = vo.getLocation();
        if (location != null) {
            refreshLocation(location);
        }
    }

    private void refreshLocation(Location location) {
        if (location != null) {
            // The location is cached so a later unit change can re-send the distance and accuracy.
            this.currentLocation = location;
            LatLng parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
            // With no parked position the distance is 0. Otherwise the value is truncated to an
            // int.
            if (parkedLatLang == null) {
                distance = 0;
            } else {
                distance = (int) LocationUtils
                        .getDistance(location.getLatitude(), location.getLongitude(),
                                parkedLatLang.latitude,
                                parkedLatLang.longitude);
            }
            view.onDistanceChange(distance, location.getAccuracy());
            AppLogs.d(TAG, "refreshLocation" + location);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkedLatLngChange(ParkLatLngChangeVo vo) {
        AppLogs.d(TAG, "onParkedLatLngChange");
        LatLng parkLatLng = vo.getParkLatLng();
        // The location manager's last fix is preferred over the cached one when it is available.
        Location lastLocation = LocationInstanceManager.getLocationManagerWrapper().getLastLocation(context);
        if (lastLocation != null) {
            currentLocation = lastLocation;
        }
        // A cleared parked position only resets the stored distance, and the view is updated only
        // in the branch with a known location.
        if (parkLatLng == null) {
            distance = 0;
        } else if (currentLocation != null) {
            distance = (int) LocationUtils
                    .getDistance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                            parkLatLng.latitude,
                            parkLatLng.longitude);
            DeviceSpUtil.getDeviceHelper(context).getInt("LOCATING_ACCURATE");
            view.onDistanceChange(distance, currentLocation.getAccuracy());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistanceUnitChange(DistanceUnitChangeVo vo) {
        // The same distance is sent again so the view can reformat it in the new unit. Without any
        // location, 0 and an accuracy of 0 are sent.
        if (currentLocation != null) {
            view.onDistanceChange(this.distance, currentLocation.getAccuracy());
        } else {
            view.onDistanceChange(0, 0f);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoExistChange(PhotoExistChangeVo vo) {
        view.onPhotoExistChange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargerStateChange(ChargerStateChangeVo vo) {
        AppLogs.d("MISS", "onChargerStateChange last:" + lastChargerState + "current:" + vo.getChargerState());
        // Duplicate states are ignored. Elapsed times reset only on transitions into or out of
        // state 1. For example, 4→1 starts driving time, clears parking time and deletes the
        // captured photo, 1→4 does the reverse without deleting, and 2→4 leaves both times
        // untouched.
        if (lastChargerState != vo.getChargerState()) {
            int currentChargerState = vo.getChargerState();
            if (lastChargerState == 1
                    || currentChargerState == 1) {
                isInCar = currentChargerState == 1;
                changeLastTime();
                refreshLastTime();
                if (isInCar) {
                    File captureImageFile = FindCarConfigManager.getInstance().getCaptureImageFile();
                    if (captureImageFile != null) {
                        FileUtils.deleteFiles(captureImageFile);
                    }
                    view.onPhotoExistChange();
                }
            }

            this.lastChargerState = currentChargerState;
            view.onChargerStateChange(lastChargerState);
        }

    }

    private void changeLastTime() {
        long currentTime = System.currentTimeMillis();
        // Exactly one of the two start times is set to now and the other to 0.
        startDrivingTime = isInCar ? currentTime : 0;
        startParkingTime = isInCar ? 0 : currentTime;
        AppLogs.d(TAG, "onChargeStateChange" + "startDrivingTime" + startDrivingTime + "startParkingTime" + startParkingTime);
    }

    @Override
    public void onDestroy() {
        cancelTime();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(timeTask);
        isDestroy = true;
    }

    @Override
    public void onVisible() {
        startTime();
        // The last known location is fetched only on the first visible call made while in state 4.
        if (lastChargerState == 4 && !hasInitLocation) {
            hasInitLocation = true;
            refreshLocation(LocationInstanceManager.getLocationManagerWrapper().getLastLocation(context));
        }
    }

    @Override
    public void onInvisible() {
        cancelTime();
    }

    private void cancelTime() {
        handler.removeCallbacks(timeTask);
    }


}
