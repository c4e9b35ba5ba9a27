package com.zenvaria.lib.bluetooth.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnUpdateListener;
import com.actions.ibluz.ota.updater.Update;
import com.actions.ibluz.ota.updater.UpdatePartConfig;
import com.nortetia.roav.bluetooth.BTManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.fm.FmTransmitter;

/** The FM transmitter library against the stand-in F3 in range of Robolectric's adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothDeviceManagerTest {

    private final List<String> heard = new ArrayList<>();
    private Application app;
    private BluetoothDeviceManager manager;
    private FmTransmitter transmitter;
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReflectionHelpers.setStaticField(BTManager.class, "sManager", null);
        ReflectionHelpers.setStaticField(BluetoothDeviceManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BluetoothDeviceManager.class, "sBluzManager", null);
        manager = BluetoothDeviceManager.getInstance(app);
        manager.setDeviceType(3);
        manager.setBluetoothAddressPrefix("c9:3b:01;c9:3b:02;");
        manager.build();
        transmitter = new FmTransmitter(FmTransmitter.Model.F3);
        device = transmitter.putInRange();
    }

    @Test
    public void discoveryFindsTheTransmitter() throws Exception {
        manager.setOnBluetoothDeviceDiscoveryListener(recorder(BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener.class));
        manager.startDiscovery();
        await(() -> heard.contains("onBluetoothDeviceDiscoveryFound[" + device + "]"));
        assertEquals("onBluetoothDeviceDiscoveryStarted", heard.get(0));
        assertTrue(manager.isDiscovering());
        assertTrue(device.getName().startsWith("Roav F3"));

        manager.cancelDiscovery();
        await(() -> heard.contains("onBluetoothDeviceDiscoveryFinished"));
    }

    @Test
    public void connectBondsOpensTheLinkAndGetsReady() throws Exception {
        connect();
        assertEquals(Arrays.asList("onBluetoothDeviceConnectionStateChanged[" + device + ", 1]", "onBluetoothDeviceManagerReady"), heard);
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
        assertEquals(device, manager.getBluetoothDeviceConnected());
        assertEquals("5202", manager.getFirmwareDeviceID());
        await(() -> device.equals(manager.getBluetoothDeviceConnectedA2dp()));

        // connect is called again on every resume: an open link stays as it is
        manager.connect(device);
        idle();
        assertEquals(2, heard.size());

        manager.disconnect(device);
        assertEquals("onBluetoothDeviceConnectionStateChanged[" + device + ", 0]", heard.get(2));
        assertEquals(null, BluetoothDeviceManager.getBluzManager());
    }

    @Test
    public void fmFrequencyIsSetAndReadBack() throws Exception {
        connect();
        BluetoothDeviceFmSenderManager fm = manager.getBluetoothDeviceFmSenderManager();
        fm.setOnBluetoothDeviceFmSenderStatusChangedListener(recorder(BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderStatusChangedListener.class));
        fm.setFrequency(98700);
        await(() -> heard.contains("onBluetoothDeviceFmSenderStatusChanged[true, 98700]"));
        assertEquals(98700, transmitter.frequency());

        // out of the band: the device refuses and keeps its frequency
        heard.clear();
        fm.setFrequency(120000);
        fm.getStatus();
        await(() -> heard.contains("onBluetoothDeviceFmSenderStatusChanged[true, 98700]"));
        assertEquals(1, heard.size());
        assertTrue(fm == manager.getBluetoothDeviceFmSenderManager());
    }

    @Test
    public void voltageAndFirmwareVersionAreRead() throws Exception {
        connect();
        assertEquals("1.3.7", manager.getFirmwareVersion());
        manager.setOnBluetoothDeviceGlobalUIChangedListener(recorder(BluetoothDeviceManager.OnBluetoothDeviceGlobalUIChangedListener.class));
        manager.getCurrentVoltage();
        await(() -> heard.contains("onBluetoothDeviceVoltageChanged[125]"));
    }

    @Test
    public void aSettingChangedOnTheDeviceIsReadAgain() throws Exception {
        connect();
        heard.clear();
        manager.setOnBluetoothDeviceAboutSoundOperate(recorder(BluetoothDeviceManager.OnBluetoothDeviceAboutSoundOperate.class));
        manager.getDeviceOutputSound();
        await(() -> heard.contains("onOutputSound[0]"));
        manager.setDeviceOutputSound(1);
        manager.getDeviceOutputSound();
        // the device answers the change and then the query with its new state
        await(() -> heard.equals(Arrays.asList("onOutputSound[0]", "onOutputSound[1]", "onOutputSound[1]")));
    }

    @Test
    public void otaUploadCompletesAndBadFirmwareFails() throws Exception {
        connect();
        heard.clear();
        assertEquals("complete", upload(FmTransmitter.firmware(FmTransmitter.Model.F3, "1.3.8")));
        assertTrue(heard.get(0).startsWith("onUpdateProgress[256, 3700, 1]"));
        await(() -> "1.3.8".equals(transmitter.firmwareVersion()));

        byte[] corrupt = FmTransmitter.firmware(FmTransmitter.Model.F3, "1.3.9");
        corrupt[corrupt.length - 1] ^= 1;
        assertEquals("error " + OnUpdateListener.ERROR_CHECK, upload(corrupt));
        assertEquals("error " + OnUpdateListener.ERROR_FIRMWARE_MISMATCH, upload(FmTransmitter.firmware(FmTransmitter.Model.F2, "1.3.9")));
        idle();
        assertEquals("1.3.8", transmitter.firmwareVersion());
    }

    /** Runs an update as OTAUpdateActivity wires it; "complete" (then confirmed) or "error N". */
    private String upload(byte[] firmware) throws Exception {
        File file = new File(app.getCacheDir(), "roav_ota.OTA");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
        final BluzManager bluz = BluetoothDeviceManager.getBluzManager();
        final String[] result = new String[1];
        final OTAUpdater updater = new OTAUpdater(app, bluz::sendCustomData);
        bluz.setOnCustomDataListener(updater::onReceive);
        Update update = new Update.Builder().addFirmware(file.getPath())
                .partConfig(new UpdatePartConfig(app.getAssets().open("OTA.xml")))
                .listener(new OnUpdateListener() {
                    @Override
                    public void onUpdateProgress(int offset, int length, int type) {
                        heard.add("onUpdateProgress" + Arrays.asList(offset, length, type));
                    }

                    @Override
                    public void onUpdateError(int error) {
                        result[0] = "error " + error;
                    }

                    @Override
                    public void onUpdateComplete() {
                        updater.confirmUpdateAndReboot();
                        result[0] = "complete";
                    }
                }).build();
        updater.startUpdate(update);
        await(() -> result[0] != null);
        return result[0];
    }

    private void connect() throws InterruptedException {
        manager.setOnBluetoothDeviceConnectionStateChangedListener(recorder(BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener.class));
        manager.setOnBluetoothDeviceManagerReadyListener(recorder(BluetoothDeviceManager.OnBluetoothDeviceManagerReadyListener.class));
        manager.connect(device);
        await(() -> heard.contains("onBluetoothDeviceManagerReady"));
    }

    /** A listener of any of the library's listener types that writes each call into heard. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> heard.add(method.getName() + (args == null ? "" : Arrays.toString(args)))));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
