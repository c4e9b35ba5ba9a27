/*
 * Drives the charger's screens under Robolectric against an F1Charger put in range of the shadowed
 * Bluetooth adapter, then checks what reached the charger's fields and the app's shared
 * preferences. Each test starts from the state setUp builds: the app server running, the adapter
 * on with LE support, the charger's name and address stored, a fresh BLEConnManager bound by hand
 * to a RoavBLEService, and a live connection. The EventBus subscribers count LED-switch and
 * download-completed events into counters that tests assert on. Background work and main-looper
 * posts advance only while waitFor polls, and every asynchronous check goes through it.
 */
package com.nortetia.roav.spectrum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.RoavBLEService;
import com.nortetia.roav.bluetooth.spectrum.SpectrumConnConfig;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.MultiLocationService;
import com.nortetia.roav.location.output.notification.LocationNotificationParams;
import com.nortetia.roav.spectrum.f3interaction.AutoRecordLocationInstaller;
import com.nortetia.roav.spectrum.f3interaction.LEDStateInstaller;
import com.nortetia.roav.spectrum.f3ui.colorpicker.ColorPickerFragment;
import com.nortetia.roav.spectrum.f3ui.colorpicker.ColorPickerView;
import com.nortetia.roav.spectrum.f3ui.connection.F3ChargerConnectionFragment;
import com.nortetia.roav.spectrum.f3ui.setting.F3SettingFragment;
import com.nortetia.roav.spectrum.f3ui.setting.F3SettingPresenter;
import com.nortetia.roav.spectrum.f3ui.setting.IF3SettingView;
import com.nortetia.roav.spectrum.f3ui.setting.LedStateSwitchVoFromSetting;
import com.nortetia.roav.spectrum.ota.DownloadService;
import com.nortetia.roav.spectrum.ota.UpdateDeviceActivity;
import com.nortetia.roav.spectrum.ota.UpdateDeviceInfo;
import com.nortetia.roav.spectrum.f3ui.views.AndroidSegmentedControlView;
import com.nortetia.roav.spectrum.ui.connection.ConnectionFailedTipActivity;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;
import com.nortetia.roav.spectrum.ui.findcar.FindCarFragment;
import com.nortetia.roav.spectrum.ui.view.MyRadioGroup;
import com.nortetia.roav.utils.storage.SPHelper;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.charger.F1Charger;
import standin.server.AppServer;

/** The charger's screens with the stand-in F1 charger in range (and the stand-in server). */
@RunWith(RobolectricTestRunner.class)
// the network code reads its context from BaseApplication, as under CustomApplication
@Config(application = SpectrumHomeTest.App.class)
public class SpectrumJobsTest {
    /**
     * Kept in upper case for the charger and for the stored remote_device_address; setUp
     * lower-cases it only when passing it to BLEConnManager.init.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    private Application app;
    private F1Charger charger;
    private BLEConnManager manager;
    /**
     * JUnit creates a new test instance for each test method, so both counters begin at zero in
     * every test. They are atomic so that an update made from another thread is seen by the
     * polling loop.
     */
    private final AtomicInteger ledSwitchEvents = new AtomicInteger();
    /**
     * Counts only ACTION_ONCOMPLETED download events; onDownload ignores every other action.
     */
    private final AtomicInteger downloadsCompleted = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        app = RuntimeEnvironment.getApplication();
        ContextUtils.getInstance().setContext(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // These are set before the charger is put in range and before manager.init, so both see an
        // enabled radio that supports LE.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        charger = new F1Charger(ADDRESS, "ROAV SPECTRUM");
        charger.putInRange(adapter);
        // the stored device, as the device screen leaves it
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName("ROAV SPECTRUM");
        SPHelper.get(app, "f4-app").putString("remote_device_address", ADDRESS).commit();
        // BLEConnManager is a process singleton; each test starts from a fresh one, bound as the app binds it
        Field instance = Class.forName(BLEConnManager.class.getName() + "$InnerClass").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new BLEConnManager());
        manager = BLEConnManager.getInstance();
        manager.init(app, SpectrumConnConfig.getConfig(), ADDRESS.toLowerCase());
        // There is no real bind here. The manager's private bleServiceConnection is called
        // directly with the binder that the Robolectric-built service returns from onBind, and
        // that call hands the service to the manager.
        RoavBLEService service = Robolectric.buildService(RoavBLEService.class).create().get();
        Field connection = BLEConnManager.class.getDeclaredField("bleServiceConnection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(manager)).onServiceConnected(new ComponentName(app, RoavBLEService.class), service.onBind(null));
        new LEDStateInstaller(app).install();
        // Registering lets both @Subscribe methods receive events. tearDown unregisters this
        // instance so that it stops counting events raised by later tests on the process-wide bus.
        EventBus.getDefault().register(this);
        // Every test therefore begins connected. setUp fails if the link is not up after 5 s of
        // wall-clock time.
        waitFor(manager::isConnected, 5000);
    }

    @After
    public void tearDown() {
        // Unregistering comes first, so events raised while disconnecting and shutting the charger
        // down are not counted. The BTManager singleton is destroyed last.
        EventBus.getDefault().unregister(this);
        manager.forceDisConnect();
        charger.shutdown();
        BTManager.getInstance(app).destroy();
    }

    @Subscribe
    public void onLedSwitch(LedStateSwitchVoFromSetting vo) {
        ledSwitchEvents.incrementAndGet();
    }

    @Subscribe
    public void onDownload(DownloadService.DownloadEvent event) {
        if (event.getAction() == DownloadService.DownloadEvent.ACTION_ONCOMPLETED) {
            downloadsCompleted.incrementAndGet();
        }
    }

    /**
     * Checks the condition before any idling, so a condition that is already true returns at once.
     * Each round advances the main looper's clock by 10 ms, which runs the posts due in that
     * window, and then sleeps 10 ms of real time so background threads can progress. The deadline
     * is wall-clock, so a 5000 ms wait allows at most about 500 rounds; overrunning it throws an
     * AssertionError through fail.
     */
    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Builds one MotionEvent whose down time and event time are both the current uptime, with meta
     * state 0. It is dispatched through the view's touch pipeline and then recycled.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void lightsTabColoursReachTheChargerAndTheSettingsSwitchTurnsTheLedOff() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ColorPickerFragment lights = new ColorPickerFragment();
        // commitNow adds the fragment synchronously, so getView is non-null on the very next
        // lines; the other fragment tests rely on the same thing.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lights).commitNow();
        // opening the tab sends the stored colour (none yet: blue)
        waitFor(() -> charger.ledColor == 0x0000FF, 3000);

        View root = lights.getView();
        // The first preset, whose click is expected to send red to the charger.
        root.findViewById(R.id.radio_button_0).performClick();
        waitFor(() -> charger.ledColor == 0xFF0000, 3000);

        // a touch at the bottom of the wheel: hue 90, full saturation; the preset is unchecked
        ColorPickerView wheel = root.findViewById(R.id.color_picker_view);
        // A view that was never measured has zero size, so the wheel is given a 200 by 200 frame.
        // The point (100, 199) is its horizontal centre on the last pixel row.
        wheel.layout(0, 0, 200, 200);
        touch(wheel, MotionEvent.ACTION_DOWN, 100, 199);
        touch(wheel, MotionEvent.ACTION_UP, 100, 199);
        // HSVToColor with hue 90, saturation 0.99 and value 1 returns an int whose alpha is 0xFF.
        // The charger's 24-bit ledColor is therefore compared with picked & 0xFFFFFF, while the
        // stored set_color keeps the full value.
        int picked = Color.HSVToColor(new float[]{90f, 0.99f, 1f});
        waitFor(() -> charger.ledColor == (picked & 0xFFFFFF), 3000);
        assertEquals(-1, ((MyRadioGroup) root.findViewById(R.id.color_theme_select)).getCheckedRadioButtonId());
        assertEquals(picked, DeviceSpUtil.getDeviceHelper(app).getInt("set_color", 0));

        // the settings tab's LED switch: off reaches the charger and the connect tab hears of it
        charger.reminderLed = true;
        // Each call uses a new presenter with a SettingView whose callbacks do nothing here. The
        // effect is observed only on the charger and through the EventBus counter.
        new F3SettingPresenter(new SettingView()).switchLed(false);
        waitFor(() -> charger.ledColor == 0 && !charger.reminderLed, 3000);
        // Exactly one LED-switch event follows the off switch; the on switch after it is not
        // counted again in this test.
        assertEquals(1, ledSwitchEvents.get());
        // on again: the stored colour comes back
        new F3SettingPresenter(new SettingView()).switchLed(true);
        waitFor(() -> charger.ledColor == (picked & 0xFFFFFF) && charger.reminderLed, 3000);
    }

    @Test
    public void aFailedConnectShowsTheTipAndTheSecondOpensTheTipsScreen() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        F3ChargerConnectionFragment connect = new F3ChargerConnectionFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, connect).commitNow();
        // The same button both drops and makes the link; the first click drops the connection made
        // in setUp.
        View button = connect.getView().findViewById(R.id.charge_connection_button);
        TextView tip = connect.getView().findViewById(R.id.charge_connection_error_tip);
        button.performClick();
        waitFor(manager::isDisconnected, 5000);
        // from now on the charger refuses the link
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(g -> new Handler(Looper.getMainLooper())
                .post(() -> shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED)));
        // The interceptor set above answers each later GATT connect by posting a disconnected
        // callback with status 133 to the main looper, so this click's connect fails. The first
        // failure only shows the tip text and starts no activity.
        button.performClick();
        waitFor(() -> tip.getVisibility() == View.VISIBLE, 20000);
        assertEquals(app.getString(R.string.connect_fail), tip.getText().toString());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        // A second failed connect goes further and opens ConnectionFailedTipActivity.
        button.performClick();
        waitFor(() -> tip.getVisibility() == View.VISIBLE, 20000);
        assertEquals(ConnectionFailedTipActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSwitchesReachTheChargerAndTheAppsState() throws Exception {
        // Stored before the fragment is created. Firmware 1.0.0 is below 1.8.0, which is what
        // makes the reminder switch ask for an update further down.
        SPHelper.get(app, "f4-app").putString("remote_device_name", "ROAV SPECTRUM").commit();
        DeviceSpUtil.getDeviceHelper(app).putString("firmware_version", "1.0.0").commit();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        F3SettingFragment settings = new F3SettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        View root = settings.getView();

        // getBoolean defaults to true here, so the assertion passes only if the click wrote false.
        root.findViewById(R.id.parking_notify_switch).performClick();
        assertFalse(SPHelper.get(app, "f4-app").getBoolean("showParkingNotification", true));

        AndroidSegmentedControlView units = root.findViewById(R.id.distance_unit_selector);
        // Child 1 of the segmented control selects metres. The choice is held by the
        // FindCarConfigManager singleton, which the find-car test replaces before its own run.
        units.getChildAt(1).performClick();
        assertEquals(FindCarConfigManager.METER_UNIT, FindCarConfigManager.getInstance().getDistanceUnit());

        // the disconnect reminder: firmware before 1.8.0 is asked to update first; then off after confirming
        charger.reminderLed = true;
        // With firmware 1.0.0 the click only shows a dialog asking for an update. The version is
        // then raised to 1.8.0, and the second click's confirm dialog has to be accepted before
        // the charger's reminder turns off.
        root.findViewById(R.id.alert_button).performClick();
        assertEquals(app.getString(R.string.update_fime_to_change), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        DeviceSpUtil.getDeviceHelper(app).putString("firmware_version", "1.8.0").commit();
        root.findViewById(R.id.alert_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !charger.reminderLed, 3000);

        // Turning on auto record asks for confirmation in a MaterialDialog. Accepting it stores
        // batterySaver as true in the multi-process preferences file, which is read back with the
        // same mode.
        root.findViewById(R.id.auto_record).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SPHelper.get(app, "f4-app-multi-process", Context.MODE_MULTI_PROCESS).getBoolean("batterySaver", false));

        // The default here is true, so the assertion sees a stored false.
        root.findViewById(R.id.auto_connect_switch).performClick();
        assertFalse(SPHelper.get(app, "f4-app").getBoolean("IsAutoConnect", true));
    }

    @Test
    public void settingsTabStillWorksAfterItsScreenIsRecreated() throws Exception {
        SPHelper.get(app, "f4-app").putString("remote_device_name", "ROAV SPECTRUM").commit();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The tag "settings" lets the fragment be found after recreate, because the recreated
        // activity holds a new instance restored by the fragment manager.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new F3SettingFragment(), "settings").commitNow();
        // e.g. a rotation: the tab comes back from saved state
        host.recreate();
        F3SettingFragment settings = (F3SettingFragment) host.get().getSupportFragmentManager().findFragmentByTag("settings");
        View parking = settings.getView().findViewById(R.id.parking_notify_switch);
        // The two clicks toggle the switch off and then on. The getBoolean defaults are the
        // opposite of the expected values, so each assertion reads a stored value rather than a
        // default.
        parking.performClick();
        assertFalse(SPHelper.get(app, "f4-app").getBoolean("showParkingNotification", true));
        parking.performClick();
        assertTrue(SPHelper.get(app, "f4-app").getBoolean("showParkingNotification", false));
    }

    @Test
    public void firmwareCheckFindsNewerFirmwareDownloadsChecksUnzipsAndUploadsIt() throws Exception {
        byte[] zip = F1Charger.firmwareZip("1.0.4", 150);
        // The server offers this zip as 1.0.4 for hardware A1, and the device is recorded below as
        // A1 running 1.0.0, so the check finds a newer version.
        AppServer.get().addFirmware("A1", "1.0.4", zip);
        // what the config read stored on connecting
        DeviceSpUtil.getDeviceHelper(app).putString("firmware_version", "1.0.0").putString("deviceHardWare", "A1").commit();

        // settings tab: check update -> the update screen's data
        SettingView view = new SettingView();
        // checkUpdate reports through the view's startUpdateActivity, which SettingView records in
        // info.
        new F3SettingPresenter(view).checkUpdate();
        waitFor(() -> view.info.get() != null, 10000);
        UpdateDeviceInfo info = view.info.get();
        assertTrue(info.isNeedUpdate());
        assertEquals(1000004, info.getLatestVersion());

        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from a plain Activity only queues the intent. That intent then builds the real
        // UpdateDeviceActivity, so the activity's extras carry info.
        UpdateDeviceActivity.startThisActivity(settings, info);
        Intent open = shadowOf(settings).getNextStartedActivity();
        UpdateDeviceActivity update = Robolectric.buildActivity(UpdateDeviceActivity.class, open).setup().get();
        // the firmware downloads in the background
        Intent download = shadowOf(app).getNextStartedService();
        while (!DownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run started services by itself, so this one is created and started
        // by hand. Its completion is seen through onDownload's counter.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        waitFor(() -> downloadsCompleted.get() == 1, 10000);

        // update: MD5 checked, unzipped, uploaded; the charger runs the new firmware and reconnects
        ShadowAlarmManager.setAutoSchedule(true);
        update.findViewById(R.id.bt_update_device).performClick();
        waitFor(() -> "1.0.4".equals(charger.firmwareVersion), 20000);
        // The charger received exactly the bytes of the served zip.
        assertArrayEquals(zip, charger.getReceivedFirmware());
        TextView state = update.findViewById(R.id.tv_update_device_state);
        waitFor(() -> app.getString(R.string.update_device_state_suc).equals(state.getText().toString()), 5000);
        assertEquals("1.0.4", DeviceSpUtil.getDeviceHelper(app).getString("firmware_version"));
        // the link is dropped and taken up again by the reconnect alarm 20 s after the upgrade
        waitFor(manager::isDisconnected, 5000);
        // 21 s of looper time runs one second past the 20 s reconnect alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor(manager::isConnected, 10000);
    }

    @Test
    public void aDisconnectRecordsTheParkLocationAndTheFindCarTabShowsItsDistance() throws Exception {
        // Location permissions are granted and GPS is enabled before the location engine is
        // initialised.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // as the app's start does: the location engine, then the charger's installers
        LocationNotificationParams.packageName = app.getPackageName();
        LocationNotificationParams.channelId = "roavcharger";
        LocationNotificationParams.notificationIcon = android.R.drawable.ic_dialog_map;
        LocationNotificationParams.notificationColor = android.R.color.black;
        LocationInstanceManager.getInstance().init(app, null);
        // the find-car settings of this run's application (feet, no parked spot)
        ReflectionHelpers.setStaticField(Class.forName(FindCarConfigManager.class.getName() + "$InnerClass"), "instance",
                ReflectionHelpers.callConstructor(FindCarConfigManager.class));
        // The FindCarConfigManager singleton was replaced just above to drop state left by other
        // tests, such as the metre unit chosen in the settings test. That keeps the distance below
        // in the default feet.
        new AutoRecordLocationInstaller(app).install();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FindCarFragment findCar = new FindCarFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, findCar).commitNow();

        // Dropping the link is what should make the auto-record installer ask for the parking
        // location.
        manager.forceDisConnect();
        waitFor(manager::isDisconnected, 5000);
        MultiLocationService service = Robolectric.buildService(MultiLocationService.class).create().get();
        // locate runs before each simulated fix so the service holds the requests the disconnect
        // started; the wait after the fix then looks for the recorded spot.
        locate(service);
        shadowOf(locations).simulateLocation(fix(52.5200));
        waitFor(() -> FindCarConfigManager.getInstance().getParkedLatLang() != null, 3000);
        assertEquals(52.52, FindCarConfigManager.getInstance().getParkedLatLang().latitude, 1e-6);
        // walking 0.001 degrees north (111 m = 364 ft, feet being the default unit)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        locate(service);
        shadowOf(locations).simulateLocation(fix(52.5210));
        // A further locate after the second fix lets the fragment's distance update run before its
        // text is read.
        locate(service);
        TextView distance = findCar.getView().findViewById(R.id.current_distance);
        assertEquals("364 ft", distance.getText().toString());
    }

    /**
     * Only latitude varies between fixes, so every distance is purely north-south. Accuracy is 8
     * m, and both the wall clock and the elapsed-realtime clock are stamped when the fix is
     * created.
     */
    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.40);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Hands the location requests the app has started to the location service, as Android does. */
    private void locate(MultiLocationService service) {
        // Drains every queued started-service intent, passes only the MultiLocationService ones to
        // the given instance and drops the rest. The 100 ms idle then runs whatever those starts
        // posted.
        Intent request;
        while ((request = shadowOf(app).getNextStartedService()) != null) {
            if (MultiLocationService.class.getName().equals(request.getComponent().getClassName())) {
                service.onStartCommand(request, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The settings tab as its presenter drives it. */
    private static class SettingView implements IF3SettingView {
        /**
         * The only callback this view records; it is atomic because the presenter may set it from
         * a thread other than the one polling it in waitFor.
         */
        final AtomicReference<UpdateDeviceInfo> info = new AtomicReference<>();

        public void onFrameVersionRead(String versionStr) {
        }

        public void showCheckProgress() {
        }

        public void hideCheckProgress() {
        }

        public void showMessage(String string) {
        }

        public void startUpdateActivity(UpdateDeviceInfo deviceInfo) {
            info.set(deviceInfo);
        }

        public void changeUpDateNotify(boolean needUpdate) {
        }

        public void setLedOpen(boolean ledOpen) {
        }
    }
}
