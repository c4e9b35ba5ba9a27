/*
 * Runs the charger home screens against an F1Charger in Bluetooth range and the local app server.
 * setUp turns Bluetooth on, stores the charger as the chosen device, installs a new BLEConnManager
 * singleton, binds it to a RoavBLEService by calling its ServiceConnection by hand, and waits
 * until the link is up. tearDown drops the link, shuts the charger down and destroys BTManager.
 * Tests open HomeActivity through openHome, which stores the device name the home reads. They then
 * check tabs, voltage, drawer navigation, switching chargers and the park timer.
 * SpectrumHomeSwitchTest reuses setUp, openHome and tearDown through an instance, which is why
 * those members and app are not private.
 */
package com.nortetia.roav.spectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortetia.roav.base.ui.BaseApplication;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.RoavBLEService;
import com.nortetia.roav.bluetooth.spectrum.SpectrumConnConfig;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageExplanationActivity;
import com.nortetia.roav.spectrum.home.ui.AboutActivity;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.home.ui.KeepAliveGuideWebActivity;
import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.nortetia.roav.spectrum.ui.ParkingTimeReceiver;
import com.nortetia.roav.spectrum.ui.findcar.TimeClockActivity;
import com.nortetia.roav.spectrum.ui.findcar.TimeSettingActivity;
import com.nortetia.roav.utils.storage.SPHelper;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.utils.CommonDataUtils;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.zenvaria.app.roav.fmplayer_f3.utils.NumberPickerView;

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
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.charger.F1Charger;
import standin.server.AppServer;

/** The home of the charger's screens, with the stand-in F1 charger in range. */
@RunWith(RobolectricTestRunner.class)
// the network code reads its context from BaseApplication, as under CustomApplication
@Config(application = SpectrumHomeTest.App.class)
public class SpectrumHomeTest {

    /** Gives the network code's common headers their context, as CustomApplication does. */
    public static class App extends BaseApplication {
        /**
         * init is empty, so none of the app's own start-up runs. The tests do the parts they need
         * themselves, such as ChargeInitManager.install in setUp and route loading in routes.
         */
        @Override
        protected void init() {
        }
    }
    /**
     * The same address is given to the charger and stored as the chosen device. It is lowercased
     * where it is passed to the manager.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    Application app;
    private F1Charger charger;
    private BLEConnManager manager;

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        app = RuntimeEnvironment.getApplication();
        // ContextUtils gets the app before any code that reads its context runs.
        ContextUtils.getInstance().setContext(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter state is set to on and the LE feature is declared, so the connection code
        // finds Bluetooth LE available.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        charger = new F1Charger(ADDRESS, "ROAV SPECTRUM");
        // putInRange puts the charger in range of the default adapter, where the connection code
        // looks for it.
        charger.putInRange(adapter);
        // the stored device, as the device screen leaves it
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName("ROAV SPECTRUM");
        SPHelper.get(app, "f4-app").putString("remote_device_address", ADDRESS).commit();
        // BLEConnManager is a process singleton; each test starts from a fresh one, bound as the app binds it
        Field instance = Class.forName(BLEConnManager.class.getName() + "$InnerClass").getDeclaredField("instance");
        // The static instance field of the InnerClass holder is replaced, so the getInstance call
        // below returns this new manager and not one left over from an earlier test.
        instance.setAccessible(true);
        instance.set(null, new BLEConnManager());
        manager = BLEConnManager.getInstance();
        // as CustomApplication does at start, before the link comes up
        ChargeInitManager.getInstance().install(app);
        // The stored address is passed in lowercase. Later checks against a connected address
        // therefore compare without regard to case.
        manager.init(app, SpectrumConnConfig.getConfig(), ADDRESS.toLowerCase());
        // The service is created by Robolectric. Its binder is then handed to the manager's
        // connection callback directly, in place of a real bind.
        RoavBLEService service = Robolectric.buildService(RoavBLEService.class).create().get();
        Field connection = BLEConnManager.class.getDeclaredField("bleServiceConnection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(manager)).onServiceConnected(new ComponentName(app, RoavBLEService.class), service.onBind(null));
        // setUp fails if the link is not up within 5 s.
        waitFor(manager::isConnected, 5000);
    }

    @After
    public void tearDown() {
        // The link is dropped before the charger shuts down. BTManager is destroyed last.
        manager.forceDisConnect();
        charger.shutdown();
        BTManager.getInstance(app).destroy();
    }

    /**
     * Polls the condition until it holds. Each round advances the main looper by 10 ms of
     * simulated time and sleeps 10 ms of real time, so work posted to the main thread and work on
     * other threads both move on. The deadline is wall-clock time. A condition that is already
     * true returns at once, and one still false after millis fails with "timed out".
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

    /** The route tables, as CustomApplication hands them to ARouter. */
    private void routes() throws ReflectiveOperationException {
        // Route groups from the two route roots are gathered into one map, keyed by group name.
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$arouterapi().loadInto(groups);
        new ARouter$$Root$$app().loadInto(groups);
        for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
            // Each group class is instantiated and added to LogisticsCenter under its name.
            LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
        }
        // Clearing hasInit before ARouter.init lets the init run again in this process after an
        // earlier test has already run it.
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        ARouter.init(app);
    }

    /**
     * Stores the name both in the common preference and under "remote_device_name", then builds
     * the home. The main looper is idled so that work posted during setup is done before the home
     * is returned.
     */
    HomeActivity openHome(String deviceName) throws InterruptedException {
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName(deviceName);
        SPHelper.get(app, "f4-app").putString("remote_device_name", deviceName).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void homeShowsTheFamilysTabsAndTheConnectAndVoltageTabsShowTheCharger() throws Exception {
        HomeActivity home = openHome("ROAV SPECTRUM");
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        // A "ROAV SPECTRUM" charger gets five tabs.
        assertEquals(5, tabs.getTabCount());
        assertEquals(app.getString(R.string.Roav_Spectrum_UP), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("ROAV SPECTRUM", ((TextView) home.findViewById(R.id.charge_connection_device_name)).getText().toString());
        // the config read on connecting: the charger's voltage on the voltage tab, its firmware and hardware stored
        TextView voltage = home.findViewById(R.id.voltage_level);
        // The voltage comes from the charger during connecting, so the test waits up to 10 s for
        // "12.6V" to appear.
        waitFor(() -> "12.6V".equals(voltage.getText().toString()), 10000);
        waitFor(() -> "A1".equals(DeviceSpUtil.getDeviceHelper(app).getString("deviceHardWare")), 5000);
        assertEquals("1.0.0", DeviceSpUtil.getDeviceHelper(app).getString("firmware_version"));
        // 7/30/90 days, and the card opens the explanation
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // A click on the health card on tab 2 must start VoltageExplanationActivity.
        home.findViewById(R.id.health_container).performClick();
        assertEquals(VoltageExplanationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a Lite charger has three tabs
        home.finish();
        HomeActivity lite = openHome("SPECTRUMLITE F1");
        // "SPECTRUMLITE F1" gets three tabs, against five for the full charger.
        assertEquals(3, ((TabLayout) lite.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void theConnectAndVoltageTabsStillShowTheChargerAfterTheHomeIsRecreated() throws Exception {
        // Only "remote_device_name" is set here. The common preference still holds "ROAV SPECTRUM"
        // from setUp.
        SPHelper.get(app, "f4-app").putString("remote_device_name", "ROAV SPECTRUM").commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // e.g. a rotation: the tabs come back from saved state
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity home = controller.get();
        assertEquals("ROAV SPECTRUM", ((TextView) home.findViewById(R.id.charge_connection_device_name)).getText().toString());
        TextView voltage = home.findViewById(R.id.voltage_level);
        waitFor(() -> "12.6V".equals(voltage.getText().toString()), 10000);
        // Clicking the connection button while connected must take the link down within 5 s.
        home.findViewById(R.id.charge_connection_button).performClick();
        waitFor(manager::isDisconnected, 5000);
    }

    @Test
    public void drawerOpensAboutTheGuideOpensAddDeviceLeadsToTheDeviceScreenAndDoubleBackExits() throws Exception {
        HomeActivity home = openHome("ROAV SPECTRUM");
        // The indicator click starts the drawer opening. isDrawerOpen becomes true only after the
        // frames below are drawn.
        home.findViewById(R.id.home_indicator).performClick();
        // the drawer slides in as it is drawn
        View decor = home.getWindow().getDecorView();
        // The canvas is as large as the decor view. Sixty frames at 16 ms each advance about 960
        // ms of simulated time for the slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        home.findViewById(R.id.user_center_about).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The started screen is built from its recorded intent, which shows it can be created with
        // that intent.
        Robolectric.buildActivity(AboutActivity.class, about).setup();

        home.findViewById(R.id.keep_failed_notify).performClick();
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(KeepAliveGuideWebActivity.class.getName(), guide.getComponent().getClassName());
        Robolectric.buildActivity(KeepAliveGuideWebActivity.class, guide).setup();

        // adding a device drops the link and opens the device screen
        routes();
        // Routes are loaded first, so this click can navigate through ARouter. The started
        // activity is recorded on the app, not on the home.
        home.findViewById(R.id.addBtn).performClick();
        assertEquals(DeviceConnectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitFor(manager::isDisconnected, 5000);

        // BaseAppManager is a process singleton: screens of earlier tests are gone
        ((List<?>) ReflectionHelpers.getField(BaseAppManager.getInstance(), "activities")).retainAll(Collections.singleton(home));
        // one back press only warns; a second one within 2 s leaves
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After the first back press the home is not finishing.
        assertTrue(!home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void choosingAnotherStoredChargerConnectsItAndReopensTheHome() throws Exception {
        // A second charger with its own address and name is placed in range next to the first.
        F1Charger halo = new F1Charger("AA:BB:CC:DD:EE:02", "ROAV HALO");
        halo.putInRange(BluetoothAdapter.getDefaultAdapter());
        // Both chargers are stored in this order. The test then picks list position 1 and expects
        // it to be the halo charger.
        for (F1Charger stored : new F1Charger[]{charger, halo}) {
            CommonBean bean = new CommonBean();
            bean.setName(stored.name);
            bean.setMac(stored.address);
            CommonDataUtils.getInstance(app).insertData(bean);
        }
        HomeActivity home = openHome("ROAV SPECTRUM");
        routes();
        // This click opens a popup that lists the stored chargers.
        home.findViewById(R.id.rl_poll_up).performClick();
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(com.qc.app.library.R.id.list_view);
        // The item at position 1, with id 1, is clicked.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("ROAV HALO", CommonPreferenceUtil.getIntance(app).getBluetoothDeviceName());
        assertEquals(halo.address, SPHelper.get(app, "f4-app").getString("remote_device_address"));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The wait lasts until the manager reports a link to the halo charger's address, compared
        // without regard to case.
        waitFor(() -> manager.isConnected() && halo.address.equalsIgnoreCase(manager.getConnectedDevice().getAddress()), 10000);
        // The test drops this link and shuts down the halo charger itself, because tearDown only
        // handles the first charger.
        manager.forceDisConnect();
        halo.shutdown();
    }

    @Test
    public void parkTimerIsStoredFiresAndIsReset() throws Exception {
        TimeSettingActivity setting = Robolectric.buildActivity(TimeSettingActivity.class).setup().get();
        NumberPickerView minutes = setting.findViewById(R.id.minus_picker);
        // The minute picker is set to 5 before the time is confirmed.
        minutes.setValue(5);
        setting.findViewById(R.id.set_up_time).performClick();
        long parkTime = SPHelper.get(app, "f4-app").getLong("park_time", 0);
        // park_time is stored as a future wall-clock time in milliseconds.
        assertTrue(parkTime > System.currentTimeMillis());
        assertEquals(TimeClockActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // five minutes on the alarm goes off: the receiver alerts and clears the time where it read it
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is scheduled for exactly the stored park time.
        assertEquals(parkTime, alarm.triggerAtTime);
        // This advances five minutes of simulated time on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The alarm's PendingIntent names ParkingTimeReceiver. The test calls onReceive itself
        // with that intent.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ParkingTimeReceiver.class.getName(), fired.getComponent().getClassName());
        new ParkingTimeReceiver().onReceive(app, fired);
        shadowOf(Looper.getMainLooper()).idle();
        // A default of -1 is passed, so a result of 0 shows the receiver stored 0 and did not just
        // leave the key missing.
        assertEquals(0, SPHelper.get(app, "f4-app").getLong("park_time", -1));
    }
}
