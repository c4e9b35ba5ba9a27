package com.nortetia.roav.spectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.RoavBLEService;
import com.nortetia.roav.bluetooth.spectrum.SpectrumConnConfig;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.utils.storage.SPHelper;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.charger.F1Charger;
import standin.server.AppServer;

/**
 * The home when the stored charger changes family while it is open; its own class, because the
 * home screens of earlier tests stay subscribed to the app's events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SpectrumHomeTest.App.class)
public class SpectrumHomeSwitchTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    private Application app;
    private F1Charger charger;
    private BLEConnManager manager;

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        app = RuntimeEnvironment.getApplication();
        ContextUtils.getInstance().setContext(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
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
        // as CustomApplication does at start, before the link comes up
        ChargeInitManager.getInstance().install(app);
        manager.init(app, SpectrumConnConfig.getConfig(), ADDRESS.toLowerCase());
        RoavBLEService service = Robolectric.buildService(RoavBLEService.class).create().get();
        Field connection = BLEConnManager.class.getDeclaredField("bleServiceConnection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(manager)).onServiceConnected(new ComponentName(app, RoavBLEService.class), service.onBind(null));
        waitFor(manager::isConnected, 5000);
    }

    @After
    public void tearDown() {
        manager.forceDisConnect();
        charger.shutdown();
        BTManager.getInstance(app).destroy();
    }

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

    private HomeActivity openHome(String deviceName) throws InterruptedException {
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName(deviceName);
        SPHelper.get(app, "f4-app").putString("remote_device_name", deviceName).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void switchingFromALiteToAFullChargerWithAnUpdatePendingRebuildsFiveTabs() throws Exception {
        HomeActivity home = openHome("SPECTRUMLITE F1");
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        DeviceSpUtil.getDeviceHelper(app).putBoolean("need_update_firmware", true).commit();
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName("ROAV SPECTRUM");
        // the link drops and comes up again, now with the full charger
        EventBus.getDefault().post(new ChargingStateChangeVo(false));
        EventBus.getDefault().post(new ChargingStateChangeVo(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, tabs.getTabCount());
    }
}
