package standin.fm;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Stand-in for an F2 or F3 car FM transmitter, put in range of a Robolectric run through its
 * Bluetooth shadows: it answers discovery, accepts bonding, brings its A2DP/HFP audio link up
 * with the data channel and serves the data channel on RFCOMM sockets of Robolectric's shadows:
 * every socket the phone opens to its address is a new link, served on its own thread
 * (RfcommShadow, named in src/test/resources/robolectric.properties, hands them out). It keeps its
 * own state and answers every command and query from it, and it takes a firmware upload, checks
 * it and installs it. Switched off (setPowered(false), as when the car stops) it drops its link
 * and its audio link, refuses new ones and is not found by a scan until it is switched on again;
 * switched on while bonded to the phone, it gets its audio link back from the phone's Bluetooth,
 * as a car kit does, before any data channel, and a scan that runs hears it. After a firmware
 * push, REBOOT restarts it: a second later it drops its links, and it is on again 2 s after that.
 *
 * Wire format (the data channel between com.zenvaria.lib.bluetooth and the device): text lines
 * in UTF-8, each ending in "\n", fields split by one space. The phone sends
 *   HELLO                 -> HELLO name
 *   PING                  -> PONG
 *   TIME millis           (sets the device clock; no answer)
 *   GET key               -> the key's line below
 *   SET key value         -> the key's line below with the new state; ERR line when refused
 *   SEARCH                -> FM 1 kHz, tuned to the next free frequency (F3 only)
 *   CUSTOM hex            -> CUSTOM hex (an OTA frame, below, as hex digits)
 * and the device answers with one of
 *   VER 1.3.7 | ID deviceId | SN serial | VOLT tenthsOfVolt | FM 0|1 kHz | AUTOOFF 0|1
 *   BAND minKHz maxKHz | PROMPT 0|1 | SIGNAL 1|5 | EMPTY 0|1 (search supported)
 *   AUTOPLAY 0|1 | OUTPUT 0|1|2 | HINT 0|1 | MODE 0 (BT)|2 (USB) | LIGHT 1..3 (F3 only)
 *   PLUG 3 0|1 (USB drive; also sent unasked when it changes) | ERR the refused line
 * Keys for GET: VER ID SN VOLT FM AUTOOFF BAND PROMPT SIGNAL EMPTY AUTOPLAY OUTPUT HINT LIGHT
 * PLUG; for SET: FREQ (kHz, 87500..108000, 100 kHz steps) FM AUTOOFF PROMPT SIGNAL AUTOPLAY
 * OUTPUT HINT MODE (2 needs the USB drive) LIGHT.
 *
 * OTA frames (numbers big-endian; text = length byte + ASCII): the phone sends
 *   1 START target version(text) partCount(1) totalBytes(4)  2 PART id(1) size(4) crc32(4) backup(1)
 *   3 DATA offset(4) bytes   4 END id(1)   5 FINISH   6 REBOOT   7 RESET   8 ABORT
 * and the device answers START..FINISH with (type | 0x80) status(1): 0 ok, 2 firmware made for
 * another device, 3 check failed (offset, size or CRC-32 wrong, a part or the upload incomplete).
 * REBOOT installs a finished upload and restarts the device; RESET and ABORT drop the upload.
 *
 * Firmware file (what OTAUpdater reads and firmware() builds): "AOTA", target device id (text),
 * version (text), part count (1), then per part: id (1), file name (text), size (4), crc32 (4),
 * the bytes.
 */
public class FmTransmitter {

    public enum Model {
        F2("Roav F2 5A21", "C9:3B:01:5A:21:07", "5201", "R5111CB0245A21"),
        F3("Roav F3 6B32", "C9:3B:02:6B:32:08", "5202", "R5132CB0246B32");

        final String name;
        final String address;
        final String deviceId;
        final String serial;

        Model(String name, String address, String deviceId, String serial) {
            this.name = name;
            this.address = address;
            this.deviceId = deviceId;
            this.serial = serial;
        }
    }

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int BAND_MIN = 87500;
    private static final int BAND_MAX = 108000;
    /** Local stations on air; the empty-frequency search steps over them. */
    private static final int[] STATIONS = {88100, 91300, 95700, 98300, 101100, 104500};

    /** Transmitters in range of the current run's adapter, and that run's application. */
    private static final List<FmTransmitter> inRange = new ArrayList<>();
    private static Context air;
    private static BluetoothA2dp a2dp;

    private final Model model;
    private Context app;
    private BluetoothDevice device;
    /** The link the phone spoke on last, while it is open: the audio link and unasked lines follow it. */
    private volatile BluetoothSocket link;
    private boolean bondAnnounced;
    private volatile boolean off;
    private boolean audioUp;

    private boolean fmOn = true;
    private int frequency = 88500;
    private boolean autoOff;
    private boolean voicePrompt = true;
    private int signal = 1;
    private int voltage = 125;
    private String version = "1.3.7";
    private boolean autoPlay = true;
    private int outputSound;
    private int hintSound;
    private int mode;
    private int keyLight = 2;
    private boolean usbPlugged;
    private long clock;

    private Upload upload;

    public FmTransmitter(Model model) {
        this.model = model;
    }

    /** Puts the transmitter in range of the adapter (not bonded yet) and returns its device. */
    public BluetoothDevice putInRange() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(model.address);
        shadowOf(device).setName(model.name);
        shadowOf(device).setCreatedBond(true);
        app = RuntimeEnvironment.getApplication();
        synchronized (inRange) {
            if (air != app) {
                inRange.clear();
                air = app;
                a2dp = null;
                startAir(app);
            }
            inRange.add(this);
        }
        return device;
    }

    /**
     * Switches the transmitter on or off; off, it drops its links from its side; on while bonded,
     * the phone's Bluetooth brings its audio link up.
     */
    public void setPowered(boolean on) {
        BluetoothSocket open;
        synchronized (this) {
            off = !on;
            open = link;
        }
        if (!on && open != null) {
            closeLink(open);
        }
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            onMain(() -> audioLink(on));
        }
        if (on && BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            onMain(this::found); // an inquiry that runs hears it come on
        }
    }

    /** Plugs a USB drive in or out; the device tells the phone. */
    public void plugUsb(boolean plugged) {
        BluetoothSocket open;
        synchronized (this) {
            usbPlugged = plugged;
            open = link;
        }
        send(open, answer("GET PLUG"));
    }

    public synchronized int frequency() {
        return frequency;
    }

    public synchronized String firmwareVersion() {
        return version;
    }

    /** Builds a firmware file for the model that its upload check accepts. */
    public static byte[] firmware(Model model, String version) {
        try {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(file);
            out.writeBytes("AOTA");
            text(out, model.deviceId);
            text(out, version);
            out.writeByte(2);
            part(out, 1, "fw.bin", content(3000, model + version));
            part(out, 2, "voice.res", content(700, version));
            return file.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void text(DataOutputStream out, String text) throws IOException {
        out.writeByte(text.length());
        out.writeBytes(text);
    }

    private static void part(DataOutputStream out, int id, String name, byte[] data) throws IOException {
        out.writeByte(id);
        text(out, name);
        out.writeInt(data.length);
        out.writeInt(crc(data, data.length));
        out.write(data);
    }

    private static byte[] content(int size, String seed) {
        byte[] data = new byte[size];
        int value = seed.hashCode();
        for (int i = 0; i < size; i++) {
            value = value * 1103515245 + 12345;
            data[i] = (byte) (value >> 16);
        }
        return data;
    }

    private static int crc(byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        return (int) crc.getValue();
    }

    // ---- the radio around the adapter: discovery and bonding

    /** Watches the adapter as a real radio would hear it: discovery runs, bonds made and links the phone closed. */
    private static void startAir(final Context app) {
        Thread watcher = new Thread(() -> {
            boolean discovering = false;
            try {
                while (air == app) {
                    boolean now = BluetoothAdapter.getDefaultAdapter().isDiscovering();
                    if (now != discovering) {
                        discovering = now;
                        onMain(now ? FmTransmitter::discoveryStarted : () -> broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)));
                    }
                    synchronized (inRange) {
                        for (FmTransmitter transmitter : inRange) {
                            if (!transmitter.bondAnnounced && transmitter.device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                transmitter.bondAnnounced = true;
                                onMain(transmitter::bonded);
                            }
                            BluetoothSocket open = transmitter.link;
                            if (open != null && !open.isConnected()) {
                                transmitter.closeLink(open);
                            }
                        }
                    }
                    Thread.sleep(20);
                }
            } catch (InterruptedException | RuntimeException e) {
                // the run has ended
            }
        }, "fm-air");
        watcher.setDaemon(true);
        watcher.start();
    }

    private static void discoveryStarted() {
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        synchronized (inRange) {
            for (FmTransmitter transmitter : inRange) {
                if (!transmitter.off) {
                    transmitter.found();
                }
            }
        }
        // an inquiry lasts about 12 s
        new Handler(Looper.getMainLooper()).postDelayed(() -> BluetoothAdapter.getDefaultAdapter().cancelDiscovery(), 12000);
    }

    /** The phone's inquiry hears the transmitter. */
    private void found() {
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, model.name)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
    }

    private void bonded() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
    }

    /** The audio link (A2DP and HFP): up with the data channel or at power-on, down with the last link or at power-off. */
    private void audioLink(boolean up) {
        if (app != RuntimeEnvironment.getApplication() || up == audioUp) {
            return; // a link of an earlier run, closing late, or the audio link is so already
        }
        audioUp = up;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (a2dp == null) {
            a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
            shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        }
        ShadowBluetoothA2dp shadowA2dp = Shadow.extract(a2dp);
        int state = up ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        int previous = up ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED;
        if (up) {
            shadowA2dp.addDevice(device, state);
        } else {
            shadowA2dp.removeDevice(device);
        }
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, state);
        for (String action : new String[]{BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED}) {
            broadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothProfile.EXTRA_STATE, state).putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous));
        }
        broadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, state).putExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, previous));
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- the data channel

    /**
     * Robolectric's BluetoothDevice shadow, but with a new RFCOMM socket for each serial-port
     * socket the phone creates (Robolectric's own hands every device one shared socket): the
     * transmitter in range at the device's address serves it.
     */
    @Implements(BluetoothDevice.class)
    public static class RfcommShadow extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice realDevice;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            synchronized (inRange) {
                for (FmTransmitter transmitter : inRange) {
                    if (SPP_UUID.equals(uuid) && air == RuntimeEnvironment.getApplication()
                            && transmitter.model.address.equals(realDevice.getAddress())) {
                        return transmitter.newLink();
                    }
                }
            }
            return super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    /**
     * The phone's adapter: on a phone each getProfileProxy binds a proxy of its own and closing it
     * ends that binding alone; here every binding shares the one proxy the transmitters set, so a
     * close leaves it to the other and later ones.
     */
    @Implements(BluetoothAdapter.class)
    public static class AdapterShadow extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
        }
    }

    /** A new link to the phone, served on its own thread; while off, its connect fails. */
    private BluetoothSocket newLink() throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        if (off) {
            shadow.setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
            socket.close(); // the shadow's connect() throws that exception only on a closed socket
            return socket;
        }
        Thread served = new Thread(() -> serve(socket), "fm-transmitter-" + model);
        served.setDaemon(true);
        served.start();
        return socket;
    }

    private void serve(BluetoothSocket socket) {
        try {
            BufferedReader fromPhone = new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink(), StandardCharsets.UTF_8));
            String line;
            while ((line = fromPhone.readLine()) != null && !off) {
                spokeOn(socket, true);
                send(socket, answer(line));
            }
        } catch (IOException e) {
            // the phone closed the channel
        }
        closeLink(socket);
    }

    private void closeLink(BluetoothSocket socket) {
        spokeOn(socket, false);
        try {
            shadowOf(socket).getInputStreamFeeder().close();
        } catch (IOException e) {
            // closed already
        }
    }

    /** The audio link comes up with the first link the phone speaks on and goes with the last. */
    private synchronized void spokeOn(BluetoothSocket socket, boolean open) {
        if (open && link != socket) {
            if (link == null) {
                onMain(() -> audioLink(true));
            }
            link = socket;
        } else if (!open && link == socket) {
            link = null;
            onMain(() -> audioLink(false));
        }
    }

    private static void send(BluetoothSocket socket, String line) {
        if (line == null || socket == null) {
            return;
        }
        OutputStream toPhone = shadowOf(socket).getInputStreamFeeder();
        synchronized (toPhone) {
            try {
                toPhone.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                toPhone.flush();
            } catch (IOException e) {
                // the phone is gone; serve() sees it on its side
            }
        }
    }

    synchronized String answer(String line) {
        String[] fields = line.split(" ");
        try {
            switch (fields[0]) {
                case "HELLO":
                    return "HELLO " + model.name;
                case "PING":
                    return "PONG";
                case "TIME":
                    clock = Long.parseLong(fields[1]);
                    return null;
                case "GET":
                    return state(fields[1], line);
                case "SET":
                    return set(fields[1], Integer.parseInt(fields[2])) ? state("FREQ".equals(fields[1]) ? "FM" : fields[1], line) : "ERR " + line;
                case "SEARCH":
                    return model == Model.F3 ? searchEmptyFrequency() : "ERR " + line;
                case "CUSTOM":
                    return ota(fields[1]);
                default:
                    return "ERR " + line;
            }
        } catch (RuntimeException e) {
            return "ERR " + line;
        }
    }

    private String state(String key, String line) {
        switch (key) {
            case "VER": return "VER " + version;
            case "ID": return "ID " + model.deviceId;
            case "SN": return "SN " + model.serial;
            case "VOLT": return "VOLT " + voltage;
            case "FM": return "FM " + bit(fmOn) + " " + frequency;
            case "AUTOOFF": return "AUTOOFF " + bit(autoOff);
            case "BAND": return "BAND " + BAND_MIN + " " + BAND_MAX;
            case "PROMPT": return "PROMPT " + bit(voicePrompt);
            case "SIGNAL": return "SIGNAL " + signal;
            case "EMPTY": return "EMPTY " + bit(model == Model.F3);
            case "AUTOPLAY": return "AUTOPLAY " + bit(autoPlay);
            case "OUTPUT": return "OUTPUT " + outputSound;
            case "HINT": return "HINT " + hintSound;
            case "MODE": return "MODE " + mode;
            case "LIGHT": return model == Model.F3 ? "LIGHT " + keyLight : "ERR " + line;
            case "PLUG": return "PLUG 3 " + bit(usbPlugged);
            default: return "ERR " + line;
        }
    }

    private boolean set(String key, int value) {
        boolean flag = value == 1;
        boolean valid = value == 0 || value == 1;
        switch (key) {
            case "FREQ":
                valid = value >= BAND_MIN && value <= BAND_MAX && value % 100 == 0;
                if (valid) {
                    frequency = value;
                }
                return valid;
            case "FM":
                fmOn = valid ? flag : fmOn;
                return valid;
            case "AUTOOFF":
                autoOff = valid ? flag : autoOff;
                return valid;
            case "PROMPT":
                voicePrompt = valid ? flag : voicePrompt;
                return valid;
            case "AUTOPLAY":
                autoPlay = valid ? flag : autoPlay;
                return valid;
            case "HINT":
                hintSound = valid ? value : hintSound;
                return valid;
            case "SIGNAL":
                valid = value == 1 || value == 5;
                signal = valid ? value : signal;
                return valid;
            case "OUTPUT":
                valid = value >= 0 && value <= 2;
                outputSound = valid ? value : outputSound;
                return valid;
            case "MODE":
                valid = value == 0 || (value == 2 && usbPlugged);
                mode = valid ? value : mode;
                return valid;
            case "LIGHT":
                valid = model == Model.F3 && value >= 1 && value <= 3;
                keyLight = valid ? value : keyLight;
                return valid;
            default:
                return false;
        }
    }

    /** Tunes to the next 100 kHz step above the present one that is clear of every station. */
    private String searchEmptyFrequency() {
        int candidate = frequency;
        do {
            candidate = candidate + 100 > BAND_MAX ? BAND_MIN : candidate + 100;
        } while (nearStation(candidate) && candidate != frequency);
        frequency = candidate;
        fmOn = true;
        return "FM 1 " + frequency;
    }

    private static boolean nearStation(int candidate) {
        for (int station : STATIONS) {
            if (Math.abs(station - candidate) <= 200) {
                return true;
            }
        }
        return false;
    }

    private static String bit(boolean value) {
        return value ? "1" : "0";
    }

    // ---- firmware upload

    private static class Upload {
        String version;
        int parts;
        int partsDone;
        boolean finished;
        int partSize;
        int partCrc;
        ByteArrayOutputStream part;
    }

    private String ota(String hex) {
        byte[] frame = new byte[hex.length() / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        int status;
        try {
            status = otaFrame(frame[0], new DataInputStream(new java.io.ByteArrayInputStream(frame, 1, frame.length - 1)));
        } catch (IOException e) {
            status = 3;
        }
        if (status < 0) {
            return null;
        }
        return String.format("CUSTOM %02x%02x", (frame[0] | 0x80) & 0xff, status);
    }

    /** Applies one OTA frame; the status to answer, or -1 for frames without an answer. */
    private int otaFrame(byte type, DataInputStream in) throws IOException {
        switch (type) {
            case 1:
                String target = readText(in);
                upload = null;
                if (!model.deviceId.equals(target)) {
                    return 2;
                }
                upload = new Upload();
                upload.version = readText(in);
                upload.parts = in.readUnsignedByte();
                return 0;
            case 2:
                if (upload == null) {
                    return 3;
                }
                in.readUnsignedByte();
                upload.partSize = in.readInt();
                upload.partCrc = in.readInt();
                upload.part = new ByteArrayOutputStream();
                return 0;
            case 3:
                if (upload == null || upload.part == null || in.readInt() != upload.part.size()) {
                    return 3;
                }
                byte[] data = new byte[in.available()];
                in.readFully(data);
                upload.part.write(data);
                return upload.part.size() <= upload.partSize ? 0 : 3;
            case 4:
                if (upload == null || upload.part == null) {
                    return 3;
                }
                byte[] received = upload.part.toByteArray();
                upload.part = null;
                if (received.length != upload.partSize || crc(received, received.length) != upload.partCrc) {
                    upload = null;
                    return 3;
                }
                upload.partsDone++;
                return 0;
            case 5:
                if (upload == null || upload.partsDone != upload.parts) {
                    return 3;
                }
                upload.finished = true;
                return 0;
            case 6:
                if (upload != null && upload.finished) {
                    version = upload.version;
                }
                upload = null;
                // it restarts a moment later: off, and on again
                new Handler(Looper.getMainLooper()).postDelayed(() -> setPowered(false), 1000);
                new Handler(Looper.getMainLooper()).postDelayed(() -> setPowered(true), 3000);
                return -1;
            default:
                upload = null;
                return -1;
        }
    }

    private static String readText(DataInputStream in) throws IOException {
        byte[] text = new byte[in.readUnsignedByte()];
        in.readFully(text);
        return new String(text, StandardCharsets.US_ASCII);
    }
}
