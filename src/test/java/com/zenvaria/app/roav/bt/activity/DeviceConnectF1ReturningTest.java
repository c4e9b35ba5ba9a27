package com.zenvaria.app.roav.bt.activity;

import static com.zenvaria.app.roav.bt.activity.DeviceConnectActivityTest.connect;
import static com.zenvaria.app.roav.bt.activity.DeviceConnectActivityTest.scan;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.charger.F1Charger;

/** The device connect screen with a charger that was set up in the app before (a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectF1ReturningTest {

    @BeforeClass
    public static void server() {
        DeviceConnectActivityTest.server();
    }

    /** Once its main screen has been reached, connecting the charger skips the guide. */
    @Test
    public void connectingAChargerSetUpBeforeOpensItsMainScreen() throws Exception {
        CommonPreferenceUtil.getIntance(RuntimeEnvironment.getApplication()).setF1InApp(true);
        BluetoothDevice charger = new F1Charger("E4:5F:01:1A:2B:3C", "ROAV SPECTRUM 2B3C").putInRange(BluetoothAdapter.getDefaultAdapter());
        assertEquals(HomeActivity.class.getName(), connect(scan(charger.getName(), charger)).getComponent().getClassName());
    }
}
