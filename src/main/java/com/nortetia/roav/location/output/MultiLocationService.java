/*
 * Service that passes start, cancel and clear commands from its start intents to a
 * MultiLocationInterface taken from LocationInstanceManager. It watches the location-provider
 * setting and posts the last known location on EventBus whenever that setting changes. On API 26
 * and above it enters the foreground with the notification built from LocationNotificationParams,
 * in both onCreate and onStartCommand. The observer is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.nortetia.roav.location.output;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;

import com.nortetia.roav.location.output.notification.LocationNotificationBuilder;
import com.nortetia.roav.location.output.notification.LocationNotificationParams;

import org.greenrobot.eventbus.EventBus;

public class MultiLocationService extends Service {
    private static final String TAG = "RoavLocationMultiLoc";

    /**
     * Intent extra holding one of the request codes below. A missing extra reads as 0, which is
     * START_REQUEST.
     */
    public static final String ACTION = "start_action";
    public static final int START_REQUEST = 0;
    public static final int CANCEL_REQUEST = 1;
    public static final int CLEAR_SERVICE = 2;
    public static final String LOCATION_REQUEST_CONFIG = "LOCATION_REQUEST_CONFIG";
    private MultiLocationInterface multiLocationImplement;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "VERSION_CODES >= 26");
            LocationNotificationBuilder nc = new LocationNotificationBuilder();
            // Going foreground comes first, because a service started with startForegroundService
            // must call startForeground promptly.
            startForeground(LocationNotificationParams.notificationId, nc.configNotification(this));
        }
        super.onCreate();
        // getInstance is called only for its side effect, before the static getter is read.
        LocationInstanceManager.getInstance();
        multiLocationImplement = LocationInstanceManager.getMultiLocationInterface();

        // Only the exact LOCATION_PROVIDERS_ALLOWED URI is watched; changes under descendant URIs
        // are not delivered.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
    }
    /**
     * With a null handler, onChange arrives on a binder thread rather than the main thread.
     */
    private final ContentObserver mGpsMonitor = new ContentObserver (null) {
    	
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (multiLocationImplement != null) {
			    LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			    if (mLocationManager != null) {
			    	// The GPS state is only logged. The last location is posted whether GPS is on
			    	// or off, as long as one exists.
			    	boolean enable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			    	LocationLogs.i(TAG, "ContentObserver change enable:"+enable);
			    	Location location = multiLocationImplement.getLastLocation();
			        if (location != null)
			            //gpsToggle
			            EventBus.getDefault().post(new LocationChangeVo(location));
			    }
            }
        }
    };
    @Override
    public void onDestroy(){
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mGpsMonitor);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "VERSION_CODES >= 26");
            LocationNotificationBuilder nc = new LocationNotificationBuilder();
            startForeground(LocationNotificationParams.notificationId, nc.configNotification(this));
        }
        // A null intent comes when the system restarts the sticky service. The implementation can
        // also be null if the manager returned none.
        if (intent == null || multiLocationImplement == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        int action = intent.getIntExtra(ACTION, 0);
        LocationLogs.i(TAG, "onStartCommand action:"+action);
        if (action == START_REQUEST) {
            // The config is passed on as is, and is null if the extra is absent.
            LocationRequestConfig config  = intent.getParcelableExtra(LOCATION_REQUEST_CONFIG);
            multiLocationImplement.startLocation(config);
        } else if (action == CANCEL_REQUEST) {
            multiLocationImplement.cancelLocation();
        }else if (action == CLEAR_SERVICE){
            multiLocationImplement.cancelLocation();
            // stopSelf leads to onDestroy, which unregisters the observer.
            stopSelf();
        }
        // 1 is START_STICKY, so the system may restart the service with a null intent; that case
        // is handled above.
        return 1;
    }
}
