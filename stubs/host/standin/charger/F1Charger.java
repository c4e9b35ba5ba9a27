package standin.charger;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in F1 charger (test side only): a BLE peripheral put in range through Robolectric's
 * Bluetooth shadows. It serves the HELLO service (commands on CONFIG, replies notified on INPUT)
 * and the UPGRADE service (firmware upload on CONTROL POINT and DATA), keeps its own state and
 * answers from it. Like a real stack it delivers every GATT callback later, from its own thread,
 * and drops callbacks of a closed connection. Switched off (setPowered(false), as when the car
 * stops) it drops its link and answers no connect until it is switched on again.
 */
public class F1Charger {
    public static final UUID HELLO = UUID.fromString("2c7e8251-2877-41c3-b46e-cf057c562023");
    public static final UUID CONFIG = UUID.fromString("5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
    public static final UUID INPUT = UUID.fromString("8ac32d3f-5cb9-4d44-bec2-ee689169f626");
    public static final UUID UPGRADE = UUID.fromString("2c5d1e47-5c13-43a0-8635-82ad38a1386f");
    public static final UUID CONTROL_POINT = UUID.fromString("e3dd50bf-f7a7-4e99-838e-570a086c666b");
    public static final UUID DATA = UUID.fromString("92e86c7a-d961-4091-b74f-2409e72efe36");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Name of the single entry of a firmware zip: magic "F1FW", 5 ASCII version bytes, image. */
    private static final String IMAGE_ENTRY = "f1_image.bin";
    private static final byte[] MAGIC = "F1FW".getBytes(StandardCharsets.US_ASCII);
    private static final long CALLBACK_DELAY_MS = 5;

    public final String address;
    public final String name;
    // State, in the units of the protocol: volts as hundredths (12.60 V = 1260).
    public volatile int batteryCentiVolts = 1260;
    public volatile int engineCentiVolts = 1380;
    public volatile String firmwareVersion = "1.0.0";
    public volatile String serialNumber = "F1SN000000000001";
    /** The hardware code the charger reports; the app sends it as its device type. */
    public static final String HARDWARE_CODE = "A1";
    public volatile int iBeaconMajor = 0x1234;
    public volatile int ledColor;
    public volatile boolean reminderLed;
    private volatile byte[] receivedFirmware;
    /** A silent charger keeps the link but notifies nothing (as when its firmware hangs). */
    private volatile boolean silent;
    private volatile boolean off;
    private volatile boolean corruptNextBlock;

    private final ScheduledExecutorService stack = Executors.newSingleThreadScheduledExecutor();
    // Device side of the GATT table: notifications go out on these, never on the app's objects.
    private final BluetoothGattCharacteristic input = deviceCharacteristic(HELLO, INPUT);
    private final BluetoothGattCharacteristic controlPoint = deviceCharacteristic(UPGRADE, CONTROL_POINT);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private ByteArrayOutputStream upload;
    private int uploadSize;

    public F1Charger(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** Puts the charger in range: its device answers connectGatt from now on. */
    public BluetoothDevice putInRange(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        return device;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Switches the charger on or off; off, its link drops as a link lost (status 8, timeout). */
    public void setPowered(boolean on) {
        BluetoothGatt dropped;
        synchronized (this) {
            off = !on;
            dropped = on ? null : gatt;
        }
        setSilent(!on);
        if (dropped != null) {
            deliver(dropped, cb -> cb.onConnectionStateChange(dropped, 8, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    /** Flips a bit of the next DATA block on its way in, as a link error would. */
    public void corruptNextBlock() {
        corruptNextBlock = true;
    }

    public byte[] getReceivedFirmware() {
        return receivedFirmware;
    }

    public void shutdown() {
        stack.shutdownNow();
    }

    /** A firmware zip for this charger that its upload accepts (also what the server offers). */
    public static byte[] firmwareZip(String version, int imageSize) throws IOException {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        image.write(MAGIC);
        image.write(Arrays.copyOf(version.getBytes(StandardCharsets.US_ASCII), 5));
        for (int i = 0; i < imageSize; i++) {
            image.write(i * 31 + 7);
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(IMAGE_ENTRY));
            out.write(image.toByteArray());
            out.closeEntry();
        }
        return zip.toByteArray();
    }

    private void onConnect(BluetoothGatt newGatt) {
        if (off) {
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        synchronized (this) {
            gatt = newGatt;
            app = shadow.getGattCallback();
        }
        shadow.addDiscoverableService(clientService(HELLO, CONFIG, INPUT));
        shadow.addDiscoverableService(clientService(UPGRADE, CONTROL_POINT, DATA));
        // The shadow calls this back inline for every operation; the charger takes it from there.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                deliver(g, cb -> cb.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                deliver(g, cb -> cb.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                deliver(g, cb -> cb.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                deliver(g, cb -> cb.onCharacteristicWrite(g, c, status));
                stack.schedule(() -> onWrite(g, c.getUuid(), value), CALLBACK_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        });
        stack.schedule(() -> shadow.notifyConnection(address), 20, TimeUnit.MILLISECONDS);
    }

    private interface Call {
        void on(BluetoothGattCallback cb);
    }

    /** Later, on the charger's thread, and only while that connection is open. */
    private void deliver(BluetoothGatt g, Call call) {
        stack.schedule(() -> {
            BluetoothGattCallback cb;
            synchronized (this) {
                cb = g == gatt && !shadowOf(g).isClosed() ? app : null;
            }
            if (cb != null) {
                call.on(cb);
            }
        }, CALLBACK_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void notify(BluetoothGatt g, BluetoothGattCharacteristic c, byte... value) {
        if (silent) {
            return;
        }
        deliver(g, cb -> {
            c.setValue(value);
            cb.onCharacteristicChanged(g, c);
        });
    }

    private void onWrite(BluetoothGatt g, UUID uuid, byte[] v) {
        if (CONFIG.equals(uuid) && v.length > 0) {
            onCommand(g, v);
        } else if (CONTROL_POINT.equals(uuid) && v.length > 0) {
            onUpgradeCommand(g, v);
        } else if (DATA.equals(uuid) && upload != null) {
            if (corruptNextBlock) {
                corruptNextBlock = false;
                v[0] ^= 1;
            }
            upload.write(v, 0, v.length);
        }
    }

    private void onCommand(BluetoothGatt g, byte[] v) {
        switch (v[0]) {
            case 0x00: // phone type / app type: the iBeacon major
                notify(g, input, (byte) 0x00, (byte) (iBeaconMajor >> 8), (byte) iBeaconMajor);
                break;
            case 0x01: // handshake, battery voltage
                notify(g, input, (byte) 0x01, (byte) (batteryCentiVolts / 100), (byte) (batteryCentiVolts % 100));
                break;
            case 0x02:
                notify(g, input, (byte) 0x02, (byte) (engineCentiVolts / 100), (byte) (engineCentiVolts % 100));
                break;
            case 0x04:
                notify(g, input, prefixed(0x04, serialNumber, 16));
                break;
            case 0x08:
                notify(g, input, prefixed(0x08, firmwareVersion, 5));
                break;
            case 0x20: // hardware query, also the heartbeat
                notify(g, input, prefixed(0x20, HARDWARE_CODE, 2));
                break;
            case 0x10:
                ledColor = (v[1] & 0xFF) << 16 | (v[2] & 0xFF) << 8 | (v[3] & 0xFF);
                break;
            case 0x12:
                reminderLed = v[1] != 0;
                break;
            default: // 0x41 heartbeat answer, 0x42 "disconnecting": nothing to say
                break;
        }
    }

    private void onUpgradeCommand(BluetoothGatt g, byte[] v) {
        int status = 0;
        switch (v[0]) {
            case 0x01: // prepare
                upload = new ByteArrayOutputStream();
                break;
            case 0x02: // image size, 16-bit little endian
                uploadSize = (v[1] & 0xFF) | (v[2] & 0xFF) << 8;
                break;
            case 0x03: // verify: CRC-32 little endian of everything received
                status = verify(littleEndianInt(v));
                break;
            case 0x07: // abort
                upload = null;
                return;
            default:
                status = 0x01;
                break;
        }
        notify(g, controlPoint, (byte) status);
    }

    private int verify(long crc) {
        if (upload == null) {
            return 0x02;
        }
        byte[] file = upload.toByteArray();
        upload = null;
        CRC32 crc32 = new CRC32();
        crc32.update(file);
        if (file.length != uploadSize || crc32.getValue() != crc) {
            return 0x03;
        }
        String version = imageVersion(file);
        if (version == null) {
            return 0x04;
        }
        receivedFirmware = file;
        firmwareVersion = version;
        return 0;
    }

    private static String imageVersion(byte[] zip) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                byte[] head = new byte[9];
                if (IMAGE_ENTRY.equals(e.getName()) && in.read(head) == 9
                        && Arrays.equals(Arrays.copyOf(head, 4), MAGIC)) {
                    return new String(head, 4, 5, StandardCharsets.US_ASCII);
                }
            }
        } catch (IOException ignored) {
            // not a zip: no image
        }
        return null;
    }

    private static long littleEndianInt(byte[] v) {
        return (v[1] & 0xFFL) | (v[2] & 0xFFL) << 8 | (v[3] & 0xFFL) << 16 | (v[4] & 0xFFL) << 24;
    }

    private static byte[] prefixed(int type, String text, int length) {
        byte[] out = new byte[length + 1];
        out[0] = (byte) type;
        byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, out, 1, Math.min(length, ascii.length));
        return out;
    }

    private static BluetoothGattCharacteristic deviceCharacteristic(UUID service, UUID uuid) {
        return clientService(service, uuid).getCharacteristic(uuid);
    }

    /** A service as the client sees it after discovery: write, notify + CCC per the F1 layout. */
    private static BluetoothGattService clientService(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            boolean notifies = INPUT.equals(c) || CONTROL_POINT.equals(c);
            int props = INPUT.equals(c) ? BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    : BluetoothGattCharacteristic.PROPERTY_WRITE | (notifies ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0);
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c, props,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (notifies) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(characteristic);
        }
        return service;
    }
}
