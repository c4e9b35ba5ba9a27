/*
 * Robolectric tests that drive the F2 app's screens. Each test first constructs F2Device, which
 * resets shared singletons, then builds activities with Robolectric. Tests advance the main looper
 * with F2Device.idle and poll with Waiting.until for results that arrive asynchronously from the
 * transmitter, the server or location updates. Assertions check both what a screen shows and what
 * the transmitter or a manager holds. The helpers pick spinner items, count the readings the
 * voltage graph draws, and feed location requests and fixes to the location service.
 */
package com.zenvaria.app.roav.fmplayer_f2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortetia.roav.Waiting;
import com.nortetia.roav.location.output.MultiLocationService;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f2.activity.CarBatteryMonitorActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.CarFinderActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.VoltageExplanationActivity;
import com.zenvaria.app.roav.fmplayer_f2.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.VoltageGraph;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner.NiceSpinner;
import com.zenvaria.app.roav.fmplayer_f2.activity.CheckVersionActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.OTAUpdateActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.ParkingAlertActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.RecordPictureActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.SettingConfigActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.TimeClockActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.TimeSettingActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.UpdateSuccessfullyActivity;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.config.ChargerState;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarStateManager;
import com.nortetia.roav.player.AudioPlayerListener;
import com.zenvaria.app.roav.fmplayer_f3.widget.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.fm.FmTransmitter;
import standin.server.AppServer;

/** The F2 screens against the stand-in F2 transmitter in range (and the stand-in server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class F2ScreensTest {

    /**
     * setup() runs the activity through create, start and resume. The following 1.5 s idle lets
     * work the screen posts on start finish before a test touches it. F2FirmwareTest and
     * F2SettingsTest reuse this.
     */
    static ActivityController<F2MainActivity> mainScreen() {
        ActivityController<F2MainActivity> main = Robolectric.buildActivity(F2MainActivity.class).setup();
        F2Device.idle(1500);
        return main;
    }

    /**
     * center_tv holds the title of the tab currently selected.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.center_tv)).getText().toString();
    }

    @Test
    public void mainScreenTabsAndFmTuningReachTheDevice() throws Exception {
        // The device is connected before the main screen is built, so the screen starts with the
        // FM state already reported.
        F2Device f2 = new F2Device().connect();
        ActivityController<F2MainActivity> screen = mainScreen();
        F2MainActivity main = screen.get();
        // Tabs and titles pair by index, and the index must equal the pager page; for example,
        // tab_fm_rb at index 2 expects page 2 titled "FM".
        int[] tabs = {R.id.tab_equipment_rb, R.id.tab_find_car_rb, R.id.tab_fm_rb, R.id.tab_more_setting_rb, R.id.tab_setting_rb};
        String[] titles = {"Device", "Find My Car", "FM", "Settings", "FM Transmitter"};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).setChecked(true);
            F2Device.idle(100);
            assertEquals(i, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
            assertEquals(titles[i], title(main));
        }
        // the parking notifications' page index opens the find-car tab
        screen.newIntent(new Intent().putExtra("connect_jump_flag", 1));
        assertEquals("Find My Car", title(main));

        ((RadioButton) main.findViewById(R.id.tab_fm_rb)).setChecked(true);
        F2Device.idle(600);
        TextView frequency = main.findViewById(R.id.tv_frequency);
        // 88.5 is the frequency the transmitter reported on connect.
        assertEquals("88.5", frequency.getText().toString());
        F2Device.tap(main.findViewById(R.id.iv_fm_right));
        // The transmitter holds kHz, so one step right takes 88.5 MHz to 88600.
        Waiting.until("the device tuned up", () -> f2.transmitter.frequency() == 88600);
        F2Device.tap(main.findViewById(R.id.iv_fm_left));
        F2Device.tap(main.findViewById(R.id.iv_fm_left));
        // Two steps left from 88.6 give 88400, which is 100 kHz per tap.
        Waiting.until("the device tuned down", () -> f2.transmitter.frequency() == 88400);
        Waiting.until("the device's answer shown", () -> "88.4".equals(frequency.getText().toString()));
        // The preference keeps MHz as a float, so it is compared with a 0.001 tolerance.
        assertEquals(88.4f, PreferenceUtil.getIntance().getFrequency(), 0.001f);
    }

    @Test
    public void carFinderSettingsPersist() throws Exception {
        // No connection is needed here; F2Device only resets and re-creates the config managers.
        new F2Device();
        CarFinderActivity finder = Robolectric.buildActivity(CarFinderActivity.class).setup().get();
        ((RadioButton) finder.findViewById(R.id.rb_foot)).setChecked(true);
        ((SwitchButton) finder.findViewById(R.id.sb_parking_notice)).setChecked(true);
        // The first screen is finished before a second one is built, so the second can only show
        // what was stored.
        finder.finish();

        CarFinderActivity again = Robolectric.buildActivity(CarFinderActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_foot)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.sb_parking_notice)).isChecked());
        // Checking rb_foot stores FEET_UNIT, and checking rb_meter afterwards switches the stored
        // unit to METER_UNIT.
        assertEquals(FindCarConfigManager.FEET_UNIT, FindCarConfigManager.getInstance().getDistanceUnit());
        ((RadioButton) again.findViewById(R.id.rb_meter)).setChecked(true);
        assertEquals(FindCarConfigManager.METER_UNIT, FindCarConfigManager.getInstance().getDistanceUnit());
    }

    @Test
    public void aSavedReconnectIntervalShowsInSeconds() throws Exception {
        new F2Device();
        SettingConfigActivity config = Robolectric.buildActivity(SettingConfigActivity.class).setup().get();
        ((EditText) config.findViewById(R.id.back_interval)).setText("30");
        // Clicking the setting row stores the typed value; the rebuilt screen must show the same
        // "30".
        config.findViewById(R.id.back_interval_setting).performClick();
        config.finish();
        SettingConfigActivity again = Robolectric.buildActivity(SettingConfigActivity.class).setup().get();
        assertEquals("30", ((EditText) again.findViewById(R.id.back_interval)).getText().toString());
    }

    @Test
    public void parkAlarmIsSetCountsDownFiresAndStops() throws Exception {
        new F2Device();
        // Collects "start" and "stop" in the order the alert player reports them.
        List<String> tone = new ArrayList<>();
        F2ParkTimeAlertManager.getInstance().addAlertPlayListener(new AudioPlayerListener() {
            public void onPlayPrepare(String url) {
            }

            public void onPlayStart(String url) {
                tone.add("start");
            }

            public void onPlay(String url, long duration, long offset, int bufferPercent) {
            }

            public void onPlayStop(String url) {
                tone.add("stop");
            }

            public void onPlayPause(String url) {
            }

            public void onPlayResume(String url) {
            }

            public void onPlayError(String url, Exception error) {
            }
        });
        // 0 h 1 min, the picker's start
        TimeSettingActivity setting = Robolectric.buildActivity(TimeSettingActivity.class).setup().get();
        // With the picker left at its start (0 h 1 min), the alarm should fall one minute ahead.
        setting.findViewById(R.id.set_up_time).performClick();
        Intent countdown = shadowOf(setting).getNextStartedActivity();
        assertEquals(TimeClockActivity.class.getName(), countdown.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Trigger time minus now must be 60 000 ms, give or take 1000 ms.
        assertEquals(60_000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1000);

        TimeClockActivity clock = Robolectric.buildActivity(TimeClockActivity.class, countdown).setup().get();
        TextView left = clock.findViewById(R.id.time_last);
        Waiting.until("the countdown", () -> left.length() > 0);

        // the alarm fires while the app is in front: the alert screen with its tone
        alarm.operation.send();
        F2Device.idle(100);
        // The alert screen is looked for among the activities started through the application, not
        // through a particular screen.
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ParkingAlertActivity.class.getName(), alert.getComponent().getClassName());
        ActivityController<ParkingAlertActivity> parked = Robolectric.buildActivity(ParkingAlertActivity.class, alert).setup();
        Waiting.until("the alert tone", () -> tone.contains("start"));
        parked.get().findViewById(R.id.alert_stop).performClick();
        // Stopping the alert returns to the main screen.
        assertEquals(F2MainActivity.class.getName(), shadowOf(parked.get()).getNextStartedActivity().getComponent().getClassName());
        // The tone is expected to stop once the alert screen is torn down.
        parked.pause().stop().destroy();
        Waiting.until("the tone stopped", () -> tone.contains("stop"));
    }

    /**
     * Opens the spinner's popup and clicks the first adapter item whose string form equals item,
     * passing the position as both position and id. It throws if no item matches, for example a
     * label that is not offered.
     */
    private static void pick(NiceSpinner spinner, String item) {
        spinner.performClick();
        // The popup's list is a private field, so it is read by reflection.
        ListView list = ReflectionHelpers.getField(spinner, "listView");
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(position)))) {
                list.performItemClick(null, position, position);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** Readings the graph draws in its window (its own rule), of those it holds. */
    private static int drawn(VoltageGraph graph) {
        // The held list and isLastTime are private, so the graph's own window rule is applied here
        // by reflection. The count changes with the chosen time range.
        List<VoltageEntity> held = ReflectionHelpers.getField(graph, "voltages");
        int drawn = 0;
        for (VoltageEntity entity : held) {
            if (ReflectionHelpers.<Boolean>callInstanceMethod(graph, "isLastTime", ReflectionHelpers.ClassParameter.from(VoltageEntity.class, entity))) {
                drawn++;
            }
        }
        return drawn;
    }

    @Test
    public void batteryMonitorShowsTheVoltageHistoryFor7_31And91Days() throws Exception {
        F2Device f2 = new F2Device();
        // One day in milliseconds: 86 400 000.
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        // readings of today, 20 and 60 days ago, stored as the voltage poll stores them
        for (long ago : new long[]{60, 20, 0}) {
            // Voltage drops by 1/100 V per day ago: 60 days ago gives 12.0 V, 20 days ago 12.4 V,
            // today 12.6 V. Readings are saved oldest first.
            VoltageEntity reading = new VoltageEntity.Builder().time(now - ago * day).voltage(12.6f - ago / 100f).voltageType(1)
                    .adviceAddress(f2.device.getAddress()).batteryState(VoltageUtil.GOOD_STATE).build();
            List<VoltageEntity> stored = new ArrayList<>();
            VoltageUtil.saveOrUpdateVoltage(reading).subscribe(stored::addAll);
            // Each save is awaited before the next, so the stored order matches the loop order.
            Waiting.until("the reading stored", () -> !stored.isEmpty());
        }
        // The monitor screen is given the address the readings were stored under.
        PreferenceUtil.getIntance().setMacAddress(f2.device.getAddress());
        CarBatteryMonitorActivity monitor = Robolectric.buildActivity(CarBatteryMonitorActivity.class).setup().get();
        F2Device.idle(100);
        VoltageGraph graph = monitor.findViewById(R.id.graph_view);
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.hasDataContainer).getVisibility());
        assertEquals("12.6V", ((TextView) monitor.findViewById(R.id.voltage_level)).getText().toString());
        // The default range draws only today's reading; 30 days add the one from 20 days ago (2);
        // 90 days add the one from 60 days ago (3).
        assertEquals(1, drawn(graph));

        NiceSpinner days = monitor.findViewById(R.id.date_choose);
        pick(days, "Last 30 days");
        F2Device.idle(100);
        assertEquals(2, drawn(graph));
        pick(days, "Last 90 days");
        F2Device.idle(100);
        assertEquals(3, drawn(graph));
        // After the third option, Last 90 days, the stored choice is expected to be 2.
        assertEquals(2, PreferenceUtil.getIntance().getChangeShowDay());

        // the health row explains the latest reading
        monitor.findViewById(R.id.health_container).performClick();
        Intent explanation = shadowOf(monitor).getNextStartedActivity();
        assertEquals(VoltageExplanationActivity.class.getName(), explanation.getComponent().getClassName());
        // The explanation screen receives the latest reading, 12.6 V, as a float extra.
        assertEquals(12.6f, explanation.getFloatExtra(VoltageExplanationActivity.VOLTAGE_LEVEL, 0), 0.001f);
    }

    @Test
    public void parkingPhotoIsTakenStoredShownAndDeleted() throws Exception {
        new F2Device();
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission and mounted external storage are granted before the main screen tries
        // to start the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the weak-GPS notice opens the main screen, which starts the camera after 2 s
        F2MainActivity main = Robolectric.buildActivity(F2MainActivity.class,
                new Intent(app, F2MainActivity.class).putExtra(F2MainActivity.IS_FROM_WEAK_GPS, true)).setup().get();
        // 2.5 s passes the main screen's 2 s delay before the camera starts.
        F2Device.idle(2500);
        ShadowActivity.IntentForResult camera = null;
        // Drains every activity started for a result and keeps the last image-capture request.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
                camera = started;
            }
        }
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must point into the app's own authority, at /external_cache/ plus the
        // capture file's name.
        assertEquals(app.getPackageName(), output.getAuthority());
        File stored = FindCarConfigManager.getInstance().getCaptureImageFile();
        assertEquals("/external_cache/" + stored.getName(), output.getPath());
        // the camera app writes its picture to the file behind that address
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(stored)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(stored.length() > 0);
        // The result data is null because the picture travels through EXTRA_OUTPUT, not the result
        // intent.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordPictureActivity.class.getName(), shown.getComponent().getClassName());

        RecordPictureActivity record = Robolectric.buildActivity(RecordPictureActivity.class, shown).setup().get();
        ImageView image = record.findViewById(R.id.record_picture);
        Waiting.until("the picture shown", () -> image.getDrawable() != null);
        record.findViewById(R.id.deleteBtn).performClick();
        // Delete must both remove the file and finish the screen.
        assertFalse(stored.exists());
        assertTrue(record.isFinishing());
    }

    /**
     * An 8 m-accurate GPS fix stamped with the current wall-clock and elapsed-realtime times.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Delivers the location requests the app has started to the location service, as Android does. */
    private static void locate(MultiLocationService service) {
        Intent request;
        // Drains every started service intent. Only MultiLocationService intents reach
        // onStartCommand (flags 0, startId 1); others are dropped. Afterwards, 100 ms of idle lets
        // their work run.
        while ((request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (MultiLocationService.class.getName().equals(request.getComponent().getClassName())) {
                service.onStartCommand(request, 0, 1);
            }
        }
        F2Device.idle(100);
    }

    @Test
    public void aDisconnectRecordsTheParkLocationShownOnTheFindCarTab() throws Exception {
        F2Device f2 = new F2Device().connect();
        Application app = RuntimeEnvironment.getApplication();
        F2MainActivity main = mainScreen().get();
        ((RadioButton) main.findViewById(R.id.tab_find_car_rb)).setChecked(true);
        F2Device.idle(500);

        // The disconnect is what makes the app record the park location.
        f2.manager.disconnect(f2.device);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The service is built directly so its requests can be handed to it by locate().
        MultiLocationService service = Robolectric.buildService(MultiLocationService.class).create().get();
        // Requests are delivered before the first fix is simulated, so a location request is
        // active when it arrives.
        locate(service);
        shadowOf(locations).simulateLocation(fix(52.5200, 13.4000));
        Waiting.until("the park location saved", () -> FindCarConfigManager.getInstance().getParkedLatLang() != null);
        assertEquals(52.52, FindCarConfigManager.getInstance().getParkedLatLang().latitude, 1e-6);
        locate(service);

        // walking 0.001 degrees north (111 m = 364 ft), a fix per requested interval
        F2Device.idle(1000);
        shadowOf(locations).simulateLocation(fix(52.5210, 13.4000));
        locate(service);
        TextView distance = main.findViewById(R.id.current_distance);
        // 0.001 degrees of latitude is about 111 m, shown as 364 ft.
        Waiting.until("the distance shown", () -> distance.getText().toString().startsWith("Current distance | 364 ft"));
        // After a good fix, the find-car state is the normal-GPS one.
        assertEquals(ChargerState.PARKING_FIND_GPS_NORMAL, FindCarStateManager.getInstance().getChargerState());
        assertEquals(View.VISIBLE, main.findViewById(R.id.distance_content).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.last_park_time)).getText().toString().startsWith("Parked"));
    }
}
