/*
 * Keeps a find-car view updated with the elapsed time since driving or parking started, the
 * distance from the current location to the saved parked position, the charger state and whether a
 * photo exists. The constructor registers the presenter on EventBus, and the subscriber methods
 * run on the main thread and push each result to the view. While the view is visible, a
 * main-looper Handler refreshes the elapsed times every 10 seconds. A charger-state change into or
 * out of state 1 swaps which start time is active. onDestroy must be called to unregister from
 * EventBus and stop the refresh.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f2.bean.ChargerStateChangeVo;
import com.zenvaria.app.roav.fmplayer_f2.bean.PhotoExistChangeVo;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.FindCarUtils;
import com.zenvaria.app.roav.fmplayer_f3.view.IFindCarView;
import com.google.android.gms.maps.model.LatLng;
import com.qc.app.bt.bean.DistanceUnitChangeVo;
import com.qc.app.bt.bean.ParkLatLngChangeVo;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.location.output.LocationChangeVo;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.LocationUtils;
import com.nortetia.roav.utils.file.FileUtils;
import com.zenvaria.app.roav.fmplayer_f3.presenter.IFindCarPresenter;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindCarPresenter implements IFindCarPresenter {

    private static final String TAG = FindCarPresenter.class.getSimpleName();
    private final Handler handler;
    private final FindCarStateManager findCarStateManager;
    IFindCarView view;

    private int lastChargerState;

    private Context context;
    private boolean hasInitLocation;

    private long startDrivingTime;

    private long startParkingTime;
    private boolean isInCar;
    private boolean isDestroy;

    private Location currentLocation;

    private int distance;

    /**
     * Refreshes the times and then re-posts itself, forming a 10-second loop. The isDestroy check
     * stops the loop if a post is already running when the presenter is destroyed.
     */
    Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            if (!isDestroy) {
                refreshLastTime();
                startTimeRunnable();
            }
        }
    };
    private long lastRefreshTime = 0;

    /**
     * Registers with EventBus and pushes the charger state and times to the view at once, so the
     * view must accept callbacks while this constructor runs.
     */
    public FindCarPresenter(IFindCarView view) {
        this.view = view;
        context = ContextUtils.getInstance().getContext();
        handler = new Handler(Looper.getMainLooper());
        EventBus.getDefault().register(this);

        findCarStateManager = FindCarStateManager.getInstance();
        // init
        lastChargerState = findCarStateManager.getChargerState();
        view.onChargerStateChange(lastChargerState);

        initLastTime();
    }

    /**
     * Start times come from preferences, so the elapsed times carry over when a new presenter is
     * created.
     */
    private void initLastTime() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        startDrivingTime = preferenceUtil.getDrivingStartTime();
        startParkingTime = preferenceUtil.getParkingStartTime();
        refreshLastTime();
    }

    private void refreshLastTime(){
        view.onInCarLastTimeChange(FindCarUtils.getLastTime(ContextUtils.getInstance().getContext(), startDrivingTime));
        view.onParkLastTimeChange(FindCarUtils.getLastTime(ContextUtils.getInstance().getContext(), startParkingTime));
    }

    /**
     * Cancelling first keeps repeated onVisible calls from queuing more than one pending post of
     * timeTask.
     */
    private void startTime() {
        cancelTime();
        refreshLastTime();
        startTimeRunnable();
    }

    private void startTimeRunnable() {
        handler.postDelayed(timeTask,10000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChange(LocationChangeVo locationChangeVo) {
        Location location = locationChangeVo.getLocation();
        if (location != null) {
            refreshLocation(location);
        }
    }

    /**
     * Distance falls back to 0 when no parked position is saved. The result from LocationUtils is
     * truncated to an int before it reaches the view.
     */
    private void refreshLocation(Location location) {
        if (location != null) {
            currentLocation = location;
            LatLng latLng = FindCarConfigManager.getInstance().getParkedLatLang();
            if (latLng == null) {
                distance = 0;
            } else {
                distance = (int) LocationUtils.getDistance(location.getLatitude(), location.getLongitude(), latLng.latitude, latLng.longitude);
            }
            view.onDistanceChange(distance, location.getAccuracy());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkedLatLngChange(ParkLatLngChangeVo parkLatLngChangeVo) {
        Log.d("MISS", "FindCarPresenter ---- onParkedLatLngChange ");
        LatLng latLng = parkLatLngChangeVo.getParkLatLng();
        // Reads the last known location instead of the cached currentLocation, and may overwrite
        // the cache with null. If either value is null, the view is not updated and the old
        // distance stays.
        currentLocation = LocationInstanceManager.getLocationManagerWrapper().getLastLocation(context);
        if (latLng != null && currentLocation != null) {
            distance = (int) LocationUtils.getDistance(currentLocation.getLatitude(), currentLocation.getLongitude(), latLng.latitude, latLng.longitude);
            view.onDistanceChange(distance, currentLocation.getAccuracy());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistanceUnitChange(DistanceUnitChangeVo distanceUnitChangeVo) {
        // Nothing is recalculated here. The stored distance is resent so the view can redraw it,
        // or 0 and 0 are sent when no location is known yet.
        if (currentLocation != null) {
            view.onDistanceChange(distance, currentLocation.getAccuracy());
        } else {
            view.onDistanceChange(0, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoExistChange(PhotoExistChangeVo photoExistChangeVo) {
        view.onPhotoExistChange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargerStateChange(ChargerStateChangeVo chargerStateChangeVo) {
        Log.d("MISS", " onChargerStateChange --------- " + lastChargerState );
        // A repeated event with the same state is ignored completely.
        if (lastChargerState != chargerStateChangeVo.getChargerState()) {
            int chargerState = chargerStateChangeVo.getChargerState();
            // Only moves into or out of state 1 reset the times. For example, 4 to 1 sets isInCar,
            // the driving start to now and the parking start to 0, while 4 to 2 only updates the
            // stored state and the view.
            if (lastChargerState == 1 || chargerState == 1) {
                isInCar = chargerState == 1;
                changeLastTime();
                refreshLastTime();
                if (isInCar) {// 如果是在车内，需要将拍照照片删除，驾车时不显示拍照照片
                    File photoFile = FindCarConfigManager.getInstance().getCaptureImageFile();
                    if (photoFile != null) {
                        FileUtils.deleteFiles(photoFile);
                    }
                    view.onPhotoExistChange();
                }
            }
            // Stored only after the check above, so that check compares the old state with the new
            // one.
            lastChargerState = chargerState;
            view.onChargerStateChange(lastChargerState);
        }
    }

    /**
     * Afterwards exactly one start time is non-zero; the other, 0, is still passed to
     * FindCarUtils.getLastTime.
     */
    private void changeLastTime() {
        long currentTime = System.currentTimeMillis();
        startDrivingTime = isInCar ? currentTime : 0;
        startParkingTime = isInCar ? 0 : currentTime;
    }

    @Override
    public void onDestroy() {
        // Removing pending posts and setting isDestroy together stop both a queued run and one
        // already in progress from continuing the loop.
        cancelTime();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(timeTask);
        isDestroy = true;
    }

    @Override
    public void onVisible() {
        startTime();
        // The initial location is fetched at most once per presenter, and only when the last known
        // charger state is 4.
        if (lastChargerState == 4 && !hasInitLocation) {
            hasInitLocation = true;
            refreshLocation(LocationInstanceManager.getLocationManagerWrapper().getLastLocation(context));
        }
    }

    @Override
    public void onInvisible() {
        // Stops the periodic refresh while the view is hidden; onVisible restarts it with an
        // immediate refresh.
        cancelTime();
    }

    private void cancelTime() {
        handler.removeCallbacks(timeTask);
    }
}
