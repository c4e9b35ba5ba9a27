package com.zenvaria.app.roav.bt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nortetia.roav.Waiting;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.fm.FmTransmitter;

/** A bonded transmitter that comes on again, as a car kit does when the car starts. */
@RunWith(RobolectricTestRunner.class)
public class TransmitterOnAgainTest {

    @BeforeClass
    public static void server() {
        DeviceConnectActivityTest.server();
    }

    /**
     * The connected F3 switched off and on again gets its audio link back from the phone, and the
     * connect screen coming to the front connects it and opens its main screen.
     */
    @Test
    public void aTransmitterOnAgainIsConnectedWhenTheConnectScreenResumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FmTransmitter f3 = new FmTransmitter(FmTransmitter.Model.F3);
        Intent main = DeviceConnectActivityTest.connect(DeviceConnectActivityTest.scan(f3.putInRange().getName(), null));
        assertEquals(F3MainActivity.class.getName(), main.getComponent().getClassName());
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(app);
        f3.setPowered(false);
        Waiting.until("the link lost", () -> manager.getBluetoothDeviceConnected() == null);
        f3.setPowered(true);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(DeviceConnectActivity.class).setup();
        Waiting.until("the F3's main screen", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && F3MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
