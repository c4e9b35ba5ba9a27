/*
 * Connects an F2 and then an F3 FmTransmitter through the scan and connect helpers of
 * DeviceConnectActivityTest, and checks that each connect routes to that model's main screen. The
 * F3 main screen is then built from the intent its connect returned. Its title opens a popup whose
 * list adapter holds one CommonBean per stored device. The test reads their names, clicks the F2's
 * row and takes started activities off the queue until the F2 main screen turns up. Last, the
 * preferences must name the F2 as the current Bluetooth device.
 */
package com.zenvaria.app.roav.bt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.qc.app.bt.dao.CommonBean;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.fm.FmTransmitter;
import standin.server.AppServer;

/** The transmitters the phone has connected, stored and offered on the main screen's title. */
@RunWith(RobolectricTestRunner.class)
public class StoredTransmitterSwitchTest {

    @BeforeClass
    public static void server() {
        DeviceConnectActivityTest.server();
    }

    /**
     * Each transmitter the phone connects is stored; the F3 main screen's title lists them, and
     * picking the F2 there routes to the F2's main screen and makes it the current device.
     */
    @Test
    public void aStoredTransmitterPickedOnTheF3TitleOpensItsMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FmTransmitter f2Transmitter = new FmTransmitter(FmTransmitter.Model.F2);
        BluetoothDevice f2 = f2Transmitter.putInRange();
        // connect returns the intent of the screen that the connect screen started, so its class
        // name shows where the app routed.
        Intent main = DeviceConnectActivityTest.connect(DeviceConnectActivityTest.scan(f2.getName(), null));
        assertEquals(F2MainActivity.class.getName(), main.getComponent().getClassName());
        // the car with the F3 next
        f2Transmitter.setPowered(false);
        // The F2 was powered off just before, so the F3 is the transmitter left on when it is
        // scanned and connected.
        BluetoothDevice f3 = new FmTransmitter(FmTransmitter.Model.F3).putInRange();
        main = DeviceConnectActivityTest.connect(DeviceConnectActivityTest.scan(f3.getName(), null));
        assertEquals(F3MainActivity.class.getName(), main.getComponent().getClassName());

        // setup runs create, start and resume, so the title view exists and can be clicked.
        F3MainActivity f3Main = Robolectric.buildActivity(F3MainActivity.class, main).setup().get();
        f3Main.findViewById(R.id.center_tv).performClick();
        // The click opens a popup window; the shadow application's latest popup gives its content
        // view and the list inside it.
        ListView stored = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        // Collecting the names lets the test both check that both devices are stored and find the
        // F2's row position.
        for (int i = 0; i < stored.getAdapter().getCount(); i++) {
            names.add(((CommonBean) stored.getAdapter().getItem(i)).getName());
        }
        assertTrue(names + "", names.contains(f2.getName()) && names.contains(f3.getName()));
        int position = names.indexOf(f2.getName());
        stored.performItemClick(null, position, position);
        Intent next;
        // The pick may start more than one activity, so intents are taken off the queue until one
        // names F2MainActivity; an empty queue gives null, which ends the loop and fails the next
        // check.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !F2MainActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue("the F2's main screen", next != null);
        assertEquals(f2.getName(), CommonPreferenceUtil.getIntance(app).getBluetoothDeviceName());
    }
}
