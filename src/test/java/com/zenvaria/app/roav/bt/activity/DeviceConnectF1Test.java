package com.zenvaria.app.roav.bt.activity;

import static com.zenvaria.app.roav.bt.activity.DeviceConnectActivityTest.connect;
import static com.zenvaria.app.roav.bt.activity.DeviceConnectActivityTest.scan;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.zenvaria.app.roav.fmplayer.activity.F1GuideActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.charger.F1Charger;

/**
 * The device connect screen with an F1 charger in range (a class of its own: the app's
 * Bluetooth singletons live as long as the JVM, which is one per test class).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectF1Test {

    @BeforeClass
    public static void server() {
        DeviceConnectActivityTest.server();
    }

    /** Connecting the listed charger stores it and opens the F1 guide the first time. */
    @Test
    public void connectingTheChargerOpensItsGuide() throws Exception {
        BluetoothDevice charger = new F1Charger("E4:5F:01:1A:2B:3C", "ROAV SPECTRUM 2B3C").putInRange(BluetoothAdapter.getDefaultAdapter());
        assertEquals(F1GuideActivity.class.getName(), connect(scan(charger.getName(), charger)).getComponent().getClassName());
        assertEquals(charger.getName(), CommonPreferenceUtil.getIntance(RuntimeEnvironment.getApplication()).getBluetoothDeviceName());
    }
}
