/*
 * Keeps a find-my-car view up to date with the distance to the parked spot and the time since
 * driving or parking began. It registers on EventBus when constructed, and its main-thread
 * subscribers react to location, parked-position, distance-unit, photo and charger-state events. A
 * change into or out of charger state 1 restarts the driving or parking clock. While the view is
 * visible, a Handler on the main looper refreshes the elapsed times every ten seconds. onInvisible
 * pauses that loop, and onDestroy stops it and unregisters from EventBus.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f3.bean.ChargerStateChangeVo;
import com.zenvaria.app.roav.fmplayer_f3.bean.PhotoExistChangeVo;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FindCarUtils;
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

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindCarPresenter implements IFindCarPresenter {

    private static final String TAG = FindCarPresenter.class.getSimpleName();
    IFindCarView view;
    /**
     * True while the charger reports state 1; it changes only on transitions into or out of that
     * state.
     */
    private boolean isInCar;
    private final FindCarStateManager findCarStateManager;
    private Context context;
    /**
     * Bound to the main looper, so the timer runnable updates the view on the UI thread.
     */
    private final Handler handler;

    /**
     * Start of the current drive and of the current park, in epoch milliseconds; 0 means that
     * phase is not running.
     */
    private long startDrivingTime;
    private long startParkingTime;
    private long lastRefreshTime = 0;

    /**
     * Last computed distance to the parked spot, truncated to an int.
     */
    private int distance;

    private Location currentLocation;

    /**
     * Last charger state seen; each incoming event is compared with it so that only real changes
     * are acted on.
     */
    private int lastChargerState;

    /**
     * Makes sure the last known location is fetched only once, on the first onVisible with charger
     * state 4.
     */
    private boolean hasInitLocation;


    public FindCarPresenter(IFindCarView view) {
        this.view = view;
        context = ContextUtils.getInstance().getContext();
        handler = new Handler(Looper.getMainLooper());
        // Registering activates the methods annotated with @Subscribe; onDestroy must unregister
        // them.
        EventBus.getDefault().register(this);
        findCarStateManager = FindCarStateManager.getInstance();
        lastChargerState = findCarStateManager.getChargerState();
        // The current charger state reaches the view at once, before any event arrives.
        view.onChargerStateChange(lastChargerState);
        initLastTime();
    }

    private void initLastTime() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        startDrivingTime = preferenceUtil.getDrivingStartTime();
        startParkingTime = preferenceUtil.getParkingStartTime();
        refreshLastTime();
    }

    private void refreshLastTime() {
         // FindCarUtils formats the elapsed time from each stored start time.
         view.onInCarLastTimeChange(FindCarUtils.getLastTime(ContextUtils.getInstance().getContext(), startDrivingTime));
         view.onParkLastTimeChange(FindCarUtils.getLastTime(ContextUtils.getInstance().getContext(), startParkingTime));
    }

    private void startTime() {
        // Removing any queued tick first keeps a single timer loop even when onVisible runs more
        // than once.
        cancelTime();
        refreshLastTime();
        startTimeRunnable();
    }


    private void startTimeRunnable() {
        // 10 * 1000 ms gives a ten-second period; each run posts itself again.
        handler.postDelayed(timeTask, 10 * 1000);//定时更新
    }

    Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once onDestroy has set isDestroy.
            if (!isDestroy) {
                refreshLastTime();
                startTimeRunnable();
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChange(LocationChangeVo vo) {
        Location location = vo.getLocation();
        if (location != null) {
            refreshLocation(location);
        }
    }


    private void refreshLocation(Location location) {
        if (location != null) {
            currentLocation = location;
            // With no parked position, the distance is reported as 0. Otherwise the current and
            // parked coordinates are measured and cut to an int, so 152.8 becomes 152.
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
    public void onParkedLatLngChange(ParkLatLngChangeVo vo) {
        LatLng parkLatLng = vo.getParkLatLng();
        // Ignores any location in the event and asks the location wrapper for the last known fix;
        // nothing is sent to the view unless both positions are present.
        currentLocation = LocationInstanceManager.getLocationManagerWrapper().getLastLocation(context);
        if (parkLatLng != null && currentLocation != null) {
            distance = (int) LocationUtils.getDistance(currentLocation.getLatitude(), currentLocation.getLongitude(), parkLatLng.latitude, parkLatLng.longitude);
            view.onDistanceChange(distance, currentLocation.getAccuracy());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistanceUnitChange(DistanceUnitChangeVo vo) {
        // Re-sends the stored distance so the view can redraw it in the new unit; with no location
        // yet, it sends 0 distance and 0 accuracy.
        if (currentLocation != null) {
            view.onDistanceChange(distance, currentLocation.getAccuracy());
        } else {
            view.onDistanceChange(0, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoExistChange(PhotoExistChangeVo vo) {
        view.onPhotoExistChange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargerStateChange(ChargerStateChangeVo vo) {
        Log.d("MISS"," onChargerStateChange --------- " + lastChargerState);
        // Only transitions into or out of state 1 reset the clocks; a move between two other
        // states only updates the stored state and the view. For example, 4 to 1 starts the
        // driving time, clears the parking time, deletes the capture photo and refreshes the photo
        // view, while 1 to 4 starts the parking time.
        if (lastChargerState != vo.getChargerState()){
            int chargerState = vo.getChargerState();
            if (lastChargerState == 1 || chargerState == 1) {
                // 刷新驾驶时间
                isInCar = chargerState == 1;
                changeLastTime();
                refreshLastTime();
                if (isInCar) {
                    File captureFile = FindCarConfigManager.getInstance().getCaptureImageFile();
                    if (captureFile != null) {
                        FileUtils.deleteFiles(captureFile);
                    }
                    view.onPhotoExistChange();
                }
            }
            lastChargerState = chargerState;
            view.onChargerStateChange(lastChargerState);
        }



    }

    /**
     * Uses the wall clock, and exactly one of the two start times is non-zero afterwards; these
     * values are not written to preferences here.
     */
    private void changeLastTime() {
        long currentTime = System.currentTimeMillis();
        startDrivingTime = isInCar ? currentTime : 0;
        startParkingTime = isInCar ? 0: currentTime;

    }


    private boolean isDestroy;

    @Override
    public void onDestroy() {
        cancelTime();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(timeTask);
        // Set last, so a tick that is still queued does nothing when it runs.
        isDestroy = true;
    }

    @Override
    public void onVisible() {
        startTime();
        // The location is seeded once per presenter, and only when the charger state is 4 at the
        // moment the view becomes visible.
        if (lastChargerState == 4 && !hasInitLocation) {
            hasInitLocation = true;
            Location lastLocation = LocationInstanceManager.getLocationManagerWrapper().getLastLocation(context);
            refreshLocation(lastLocation);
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
