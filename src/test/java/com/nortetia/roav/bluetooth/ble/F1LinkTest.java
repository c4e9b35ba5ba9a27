/*
 * Robolectric tests of the BLE link that BLEConnManager and its bound service keep to an F1Charger
 * placed in range of the default adapter. setUp turns Bluetooth on, swaps in a new manager
 * singleton by reflection, and registers a high-priority and a common state listener that record
 * connect and disconnect events. It then initialises the manager with the stored address and
 * attaches the service by hand; the tests make no connect call and only wait for the link that
 * follows. The tests check the listener order after the handshake, that the link holds for eight
 * seconds and drops once the charger goes silent, and that a firmware upload succeeds while a
 * corrupted block fails it.
 */
package com.nortetia.roav.bluetooth.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.ota.F3OtaUpLoader;
import com.nortetia.roav.bluetooth.ota.OtaCallback;
import com.nortetia.roav.bluetooth.spectrum.SpectrumConnConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.charger.F1Charger;

/** The BLE link to the stand-in F1 charger, through BLEConnManager and RoavBLEService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class F1LinkTest {
    /**
     * Upper case here, while init receives the lower-case form; the connected device must still
     * report this upper-case address.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    /**
     * Its size checks and toString work on a snapshot while listener callbacks append entries.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private F1Charger charger;
    private BLEConnManager manager;

    /**
     * Records only connect and disconnect, prefixed with the tag, so the order of the
     * high-priority and common listeners can be asserted.
     */
    private BLEStateListener listener(String tag) {
        return new BLEStateListener() {
            public void onServiceConnected() {
            }

            public void onConnecting(BluetoothDevice d) {
            }

            public void onConnected(BluetoothDevice d) {
                events.add(tag + " connected " + d.getAddress());
            }

            public void onDisconnecting(BluetoothDevice d) {
            }

            public void onDisconnected(BluetoothDevice d) {
                events.add(tag + " disconnected");
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The manager needs the adapter on and the BLE feature present before init.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        charger = new F1Charger(ADDRESS, "SPECTRUMLITE F1");
        // Makes the charger discoverable through the default adapter at ADDRESS.
        charger.putInRange(adapter);
        // BLEConnManager is a process singleton; each test starts from a fresh one.
        Field instance = Class.forName(BLEConnManager.class.getName() + "$InnerClass").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new BLEConnManager());
        manager = BLEConnManager.getInstance();
        manager.registerBLEStateListener(listener("common"));
        manager.registerHighBLEStateListener(listener("high"));
        // As CustomApplication does: the stored address (kept in lower case), then the bound service.
        manager.init(app, SpectrumConnConfig.getConfig(), ADDRESS.toLowerCase());
        RoavBLEService service = Robolectric.buildService(RoavBLEService.class).create().get();
        // The service's binder goes straight to the manager's connection callback instead of
        // binding through the system, so the service is attached before any test starts.
        manager.bleServiceConnection.onServiceConnected(new ComponentName(app, RoavBLEService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // Disconnects first, then stops the charger, then destroys the BTManager singleton so the
        // next test does not inherit its state.
        manager.forceDisConnect();
        charger.shutdown();
        BTManager.getInstance(app).destroy();
    }

    /**
     * Each round advances the main looper by 10 ms of virtual time and sleeps 10 ms of real time,
     * so both posted main-thread work and background threads make progress; it fails once millis
     * of real time have passed.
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

    @Test
    public void connectsToStoredAddressAndTellsListenersAfterHandshake() throws Exception {
        // Two events mean both listeners heard the connect.
        waitFor(() -> events.size() == 2, 5000);
        assertTrue(manager.isConnected());
        assertEquals(ADDRESS, manager.getConnectedDevice().getAddress());
        // The manager reports connection state 0 while the link is up.
        assertEquals(0, manager.getBLEConnState());
        // high-priority listeners hear it first
        assertEquals("[high connected " + ADDRESS + ", common connected " + ADDRESS + "]", events.toString());
    }

    @Test
    public void heartbeatKeepsLinkAndSilenceIsDetected() throws Exception {
        waitFor(manager::isConnected, 5000);
        // Eight seconds with the charger still answering shows that the heartbeat keeps the link
        // alive.
        long kept = System.currentTimeMillis() + 8000;
        waitFor(() -> System.currentTimeMillis() > kept, 9000);
        assertTrue(manager.isConnected());

        // Once the charger stops answering, the manager must detect the silence and tell the
        // common listener within ten seconds.
        charger.setSilent(true);
        waitFor(() -> events.contains("common disconnected"), 10000);
    }

    @Test
    public void otaUploadIsAcceptedByCrcAndCorruptionFails() throws Exception {
        waitFor(manager::isConnected, 5000);
        // A firmware archive whose version is 1.0.4, written to a temp file because the uploader
        // takes a path.
        byte[] zip = F1Charger.firmwareZip("1.0.4", 150);
        File file = File.createTempFile("f1-firmware", ".zip");
        Files.write(file.toPath(), zip);

        // Status 0 is success; the charger must then hold the same bytes and report the new
        // version.
        assertEquals(0, upload(file));
        assertArrayEquals(zip, charger.getReceivedFirmware());
        assertEquals("1.0.4", charger.firmwareVersion);

        charger.corruptNextBlock();
        assertEquals(3, upload(file)); // F3OtaStatus.STATUS_VERIFICATION_FAILED
    }

    private int upload(File file) throws InterruptedException {
        // -1 marks "not finished yet" until onFinish writes the status; an array is used so the
        // anonymous callback can write it.
        final int[] status = {-1};
        new F3OtaUpLoader().start(app, ADDRESS, file.getPath(), new OtaCallback() {
            @Override
            public void onProgress(int offset, int percent) {
            }

            @Override
            public void onFinish(int s) {
                status[0] = s;
            }
        });
        // Waits up to 20 s for onFinish; progress callbacks are ignored.
        waitFor(() -> status[0] != -1, 20000);
        return status[0];
    }
}
