/*
 * Waits for one accurate fix: startRecordLocation subscribes to EventBus LocationChangeVo posts on
 * the main thread and arms a 60-second timer. Whichever comes first, a fix within
 * LocationUtils.acc or the timeout, unsubscribes the helper and reports a single result to the
 * listener.
 */
package com.nortetia.roav.location.output;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Records the parking spot: the first fix from the engine as accurate as LocationUtils.acc, or
 * failure when none comes within RECORD_TIME_OUT.
 */
public class LocationRecordHelper implements ILocationRecordHelper {
    private static final long RECORD_TIME_OUT = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationRecordListener listener;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener is read before cancelRecord clears it, so the callback still reaches
            // it, and a new record started from onFailed is left running.
            LocationRecordListener l = listener;
            cancelRecord();
            if (l != null) {
                l.onFailed();
            }
        }
    };

    @Override
    public void startRecordLocation(LocationRecordListener listener) {
        // Ending any earlier record first avoids registering twice, which EventBus rejects.
        cancelRecord();
        this.listener = listener;
        EventBus.getDefault().register(this);
        handler.postDelayed(timeoutRunnable, RECORD_TIME_OUT);
    }

    @Override
    public void cancelRecord() {
        handler.removeCallbacks(timeoutRunnable);
        listener = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChange(LocationChangeVo vo) {
        Location location = vo.getLocation();
        // Fixes without an accuracy value are ignored and the wait continues.
        if (location != null && location.hasAccuracy() && location.getAccuracy() <= LocationUtils.acc) {
            LocationRecordListener l = listener;
            cancelRecord();
            if (l != null) {
                l.onSuccess(location);
            }
        }
    }
}
