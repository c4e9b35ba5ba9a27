/*
 * Drives the location wrapper end to end. startLocationRequest sends a start intent to
 * MultiLocationService, which the test runs itself. Two simulated GPS positions, one second apart,
 * are then fed through the shadow LocationManager. Each position reaches this object through its
 * EventBus subscriber. The wrapper reports the newest one as the last location, and the record
 * listener keeps only the precise one. The test object registers on the default bus before the
 * request and unregisters after each test.
 */
package com.nortetia.roav.location.output;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.nortetia.roav.location.output.notification.LocationNotificationParams;
import com.nortetia.roav.parser.DexLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The location wrapper drives MultiLocationService, whose engine posts fixes on EventBus. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationWrapperTest {
    /**
     * Locations posted on EventBus as LocationChangeVo, in arrival order.
     */
    private final List<Location> fixes = new ArrayList<>();
    /**
     * Locations handed to the record listener's onSuccess.
     */
    private final List<Location> parked = new ArrayList<>();

    @Subscribe
    public void onLocationChange(LocationChangeVo vo) {
        fixes.add(vo.getLocation());
    }

    @After
    public void tearDown() {
        // The default EventBus is process-wide. Without this, a finished test object would stay
        // subscribed and keep collecting events from later tests.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a GPS location at a fixed place with the given accuracy in metres. Its wall-clock
     * time and elapsed-realtime stamp are both set to the current moment.
     */
    private static Location fix(float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.52);
        location.setLongitude(13.40);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void wrapperStartsServiceAndFixesReachSubscribersAndParkingRecord() {
        Application app = RuntimeEnvironment.getApplication();
        LocationNotificationParams.packageName = app.getPackageName();
        LocationNotificationParams.channelId = "Location.Notification.Channel";
        LocationNotificationParams.notificationIcon = android.R.drawable.ic_dialog_map;
        LocationNotificationParams.notificationColor = android.R.color.black;
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is marked enabled before the service starts asking for updates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // init takes the app and whatever DexLoader loads under "encryptdex". It must run before
        // getLocationManagerWrapper or getLocationHelper are used.
        LocationInstanceManager.getInstance().init(app, DexLoader.getInstance().load(app, "encryptdex"));
        EventBus.getDefault().register(this);

        // The 1000 ms interval matches the one-second idle between the two simulated positions
        // below.
        LocationInstanceManager.getLocationManagerWrapper().startLocationRequest(app, 1000L, 0, true);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MultiLocationService.class.getName(), start.getComponent().getClassName());
        assertEquals(MultiLocationService.START_REQUEST, start.getIntExtra(MultiLocationService.ACTION, -1));
        Robolectric.buildService(MultiLocationService.class, start).create().startCommand(0, 1);

        LocationInstanceManager.getLocationHelper().startRecordLocation(new LocationRecordListener() {
            @Override
            public void onSuccess(Location location) {
                parked.add(location);
            }

            @Override
            public void onFailed() {
            }
        });
        // The first location has an accuracy of 500 m.
        shadowOf(lm).simulateLocation(fix(500));
        // one fix per requested interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second location has an accuracy of 10 m and becomes the newest one.
        shadowOf(lm).simulateLocation(fix(10));
        shadowOf(Looper.getMainLooper()).idle();

        // Both locations are posted to subscribers, so neither is dropped for its accuracy.
        assertEquals(2, fixes.size());
        assertEquals(10f, LocationInstanceManager.getLocationManagerWrapper().getLastLocation(app).getAccuracy(), 0);
        // the parking spot is the first fix as accurate as LocationUtils.acc
        assertEquals(1, parked.size());
        // Of the 500 m and 10 m locations, only the 10 m one reaches onSuccess.
        assertEquals(10f, parked.get(0).getAccuracy(), 0);

        LocationInstanceManager.getLocationManagerWrapper().cancelLocationRequest(app);
        Intent cancel = shadowOf(app).getNextStartedService();
        // The cancel goes to the same service, with CANCEL_REQUEST as its action.
        assertEquals(MultiLocationService.CANCEL_REQUEST, cancel.getIntExtra(MultiLocationService.ACTION, -1));
    }
}
