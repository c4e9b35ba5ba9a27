/*
 * Keeps at most one text-command link open from the phone to a Bluetooth device whose address
 * matches the configured prefixes. Discovery, bonding and A2DP look-ups go through BTManager, and
 * commands and answers travel as space-separated lines over an RFCOMM socket wrapped in a
 * BluzManager. The setters and build() must run first. connect() then works on the main thread: it
 * bonds if needed, opens the socket on a worker thread and sends HELLO. The device counts as
 * connected only when it answers HELLO, and disconnects, failures and link loss go through
 * closeLink(), which resets all per-link state and reports state 0.
 */
package com.zenvaria.lib.bluetooth.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.actions.ibluz.manager.BluzManager;
import com.nortetia.roav.bluetooth.AsyncResultCallback;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.BluetoothBondStateListener;
import com.nortetia.roav.bluetooth.BluetoothConnectionStateListener;
import com.nortetia.roav.bluetooth.BluetoothDiscoveryListener;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The link to an F2/F3 FM transmitter over classic Bluetooth: discovery, bonding and the A2DP
 * look-up go through BTManager; the data channel is an RFCOMM (serial port) socket carried by the
 * Actions BluzManager. Commands go out as text lines; the device's answers reach the listeners on
 * the main thread. Connection state reaches the listener as 1 (data channel up) or 0 (down), and
 * the ready listener fires once the firmware version and id are known and commands can flow.
 */
public class BluetoothDeviceManager {

    private static final String TAG = "BluetoothDeviceManager";
    /**
     * The standard Serial Port Profile UUID; the socket is opened to the remote service record
     * with this id.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** The device type whose devices carry an FM transmitter. */
    private static final int DEVICE_TYPE_FM_SENDER = 3;
    /**
     * Plug type numbers as they appear in the second field of a PLUG line; onPlug maps each of the
     * four to its own hotplug callback, and other numbers are stored but not reported.
     */
    private static final int PLUG_CARD = 1;
    private static final int PLUG_LINE_IN = 2;
    private static final int PLUG_UHOST = 3;
    private static final int PLUG_ANTENNA = 4;

    /**
     * Double-checked singleton; volatile so a thread that skips the lock sees a fully built
     * instance.
     */
    private static volatile BluetoothDeviceManager sInstance;
    /**
     * Static so getBluzManager can hand the open channel to other classes; volatile because send()
     * reads it without a lock from whatever thread calls the command methods.
     */
    private static volatile BluzManager sBluzManager;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final BluetoothDeviceFmSenderManager mFmSenderManager = new BluetoothDeviceFmSenderManager();
    /**
     * Latest A2DP look-up result, replaced wholesale by mA2dpCallback; copy-on-write so a getter
     * iterating it works on a snapshot while a refill runs.
     */
    private final List<BluetoothDevice> mA2dpDevices = new CopyOnWriteArrayList<>();
    /**
     * Last reported plug state per plug type for the current link; cleared by closeLink.
     */
    private final SparseBooleanArray mPlugs = new SparseBooleanArray();
    private BTManager mBTManager;
    private int mDeviceType;
    /**
     * Trimmed, upper-cased prefixes; an empty list means every address is accepted.
     */
    private List<String> mAddressPrefixes = new ArrayList<>();
    private boolean mLog;
    private boolean mA2dpMultipleSupport;

    /**
     * The device with a connect attempt in flight; the HELLO answer moves it into
     * mConnectedDevice, and closeLink clears both.
     */
    private BluetoothDevice mConnectingDevice;
    private BluetoothDevice mConnectedDevice;
    /**
     * Set only by onDataChannelOpen; onBonded and onDataChannelOpen check it so that a second
     * socket is not opened or kept.
     */
    private BluetoothSocket mSocket;
    /**
     * True once both version and id have arrived on this link; it gates the ready callback and the
     * hotplug reports.
     */
    private boolean mReady;
    private String mFirmwareVersion;
    private String mFirmwareDeviceId;

    private OnBluetoothDeviceDiscoveryListener mDiscoveryListener;
    private OnBluetoothDeviceConnectionStateChangedListener mConnectionStateListener;
    private OnBluetoothDeviceManagerReadyListener mReadyListener;
    private OnBluetoothDeviceGlobalUIChangedListener mGlobalUIListener;
    private OnBluetoothDeviceHotplugChangedListener mHotplugListener;
    private OnBluetoothDeviceSNNumberChangedListener mSNNumberListener;
    private OnBluetoothDeviceAboutSoundOperate mSoundListener;
    private OnBluetoothDeviceKeyLightBrightnessListener mKeyLightListener;

    private BluetoothDeviceManager(Context context) {
        // The application context is kept so the process-wide singleton does not hold an Activity
        // alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static BluetoothDeviceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BluetoothDeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new BluetoothDeviceManager(context);
                }
            }
        }
        return sInstance;
    }

    /** The data channel of the connected device, null while none is open. */
    public static BluzManager getBluzManager() {
        return sBluzManager;
    }

    public void setDeviceType(int deviceType) {
        // Only type 3 makes getBluetoothDeviceFmSenderManager return the FM sender.
        mDeviceType = deviceType;
    }

    /** Address prefixes of the devices this manager links to, ";"-separated, in any case. */
    public void setBluetoothAddressPrefix(String prefixes) {
        mAddressPrefixes = new ArrayList<>();
        // Example: "aa:bb; ;Cc:Dd" gives [AA:BB, CC:DD]; the blank middle part is skipped.
        for (String prefix : prefixes.split(";")) {
            if (!prefix.trim().isEmpty()) {
                mAddressPrefixes.add(prefix.trim().toUpperCase());
            }
        }
    }

    public void setLogManager(boolean log) {
        mLog = log;
    }

    /** Whether the phone keeps several A2DP devices at once; then the A2DP look-up prefers ours. */
    public void setA2dpMutipleSupport(boolean support) {
        mA2dpMultipleSupport = support;
    }

    /**
     * Must run before any method that uses mBTManager. It registers the three BTManager listeners,
     * then asks once for the A2DP devices so the list fills without waiting for a profile change;
     * the answer arrives later through mA2dpCallback.
     */
    public void build() {
        mBTManager = BTManager.getInstance(mContext);
        mBTManager.registerBluetoothDiscoveryListener(mBTDiscoveryListener);
        mBTManager.registerBluetoothBondStateListener(mBTBondListener);
        mBTManager.registerBluetoothConnectionStateListener(mBTConnectionListener);
        mBTManager.addQueryConnectedDevicesCallback(BluetoothProfile.A2DP, mA2dpCallback);
        mBTManager.queryConnectedDevices(BluetoothProfile.A2DP);
    }

    // ---- discovery

    public boolean isBluetoothEnabled() {
        return mBTManager.isBTEnable();
    }

    public boolean isDiscovering() {
        // Asks the adapter directly; returns false on hardware with no Bluetooth adapter.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isDiscovering();
    }

    public void startDiscovery() {
        mBTManager.startScan();
    }

    public void cancelDiscovery() {
        mBTManager.stopScan();
    }

    // ---- link

    /** Opens the data channel to the device; does nothing while it is open or opening. */
    public void connect(final BluetoothDevice device) {
        // All link state is changed on the main thread, so calls from other threads are posted
        // there; on the main thread the body runs before connect returns.
        runOnMain(() -> {
            // Rejects null and any address outside the prefixes; with no prefixes set, every
            // non-null device passes.
            if (device == null || !isOurAddress(device.getAddress())) {
                log("connect: not one of ours: " + device);
                return;
            }
            // Repeating connect for the device already open or opening does nothing, so its socket
            // is not reopened.
            if (device.equals(mConnectedDevice) || device.equals(mConnectingDevice)) {
                return;
            }
            // Another device is linked or linking: closeLink drops it and reports state 0 for that
            // old device before this one starts.
            if (mConnectedDevice != null || mConnectingDevice != null) {
                closeLink();
            }
            mConnectingDevice = device;
            // A running scan slows classic connections on Android, so it is stopped first.
            cancelDiscovery();
            // A bonded device gets its socket now. Otherwise bonding starts and
            // mBTBondListener.onBonded opens the socket once the bond completes; if createBond
            // returns false, closeLink reports state 0 for this device at once.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                openDataChannel(device);
            } else if (!mBTManager.createBond(device)) {
                closeLink();
            }
        });
    }

    public void disconnect(final BluetoothDevice device) {
        runOnMain(() -> {
            if (device != null && (device.equals(mConnectedDevice) || device.equals(mConnectingDevice))) {
                closeLink();
            }
        });
    }

    /** The device whose data channel is up, or null. */
    public BluetoothDevice getBluetoothDeviceConnected() {
        return mConnectedDevice;
    }

    /** The device the phone plays to over A2DP, or null. */
    public BluetoothDevice getBluetoothDeviceConnectedA2dp() {
        for (BluetoothDevice device : mA2dpDevices) {
            // Example: with devices [X, Y] where only Y matches the prefixes, X is returned while
            // multiple support is off and Y while it is on.
            if (!mA2dpMultipleSupport || isOurAddress(device.getAddress())) {
                return device;
            }
        }
        // When no device matches, the first listed device is still returned; an empty list gives
        // null.
        return mA2dpDevices.isEmpty() ? null : mA2dpDevices.get(0);
    }

    private void openDataChannel(final BluetoothDevice device) {
        // socket.connect() blocks, so it runs on a worker thread, and both outcomes are handed
        // back to the main thread.
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                final BluetoothSocket connected = socket;
                runOnMain(() -> onDataChannelOpen(device, connected));
            } catch (IOException e) {
                log("connect failed: " + e);
                closeQuietly(socket);
                runOnMain(() -> {
                    // Tears down only if this device is still the one being connected, so a late
                    // failure of an abandoned attempt cannot close a newer link.
                    if (device.equals(mConnectingDevice)) {
                        closeLink();
                    }
                });
            }
        }, "bt-connect").start();
    }

    private void onDataChannelOpen(BluetoothDevice device, BluetoothSocket socket) {
        // The attempt was dropped or replaced while the socket connected, or a socket is already
        // held: the extra socket is closed and the current state is left alone.
        if (!device.equals(mConnectingDevice) || mSocket != null) {
            closeQuietly(socket);
            return;
        }
        try {
            mSocket = socket;
            // BluzManager reads and writes the socket streams; its line and loss events come back
            // through mLinkListener.
            sBluzManager = new BluzManager(socket.getInputStream(), socket.getOutputStream(), mLinkListener);
            sBluzManager.start();
            // HELLO is written directly; the link counts as connected only when the device's HELLO
            // answer reaches onDeviceLine.
            sBluzManager.sendCommand("HELLO");
        } catch (IOException e) {
            // mSocket is already set here, so closeLink closes this socket and reports state 0.
            closeLink();
        }
    }

    private void closeLink() {
        // Captured before the fields are cleared so that the state-0 report names the device that
        // was linked or being linked.
        BluetoothDevice device = mConnectedDevice != null ? mConnectedDevice : mConnectingDevice;
        // The channel is released before its socket closes, and clearing the static field makes
        // send() drop any later commands.
        if (sBluzManager != null) {
            sBluzManager.release();
            sBluzManager = null;
        }
        closeQuietly(mSocket);
        mSocket = null;
        mConnectedDevice = null;
        mConnectingDevice = null;
        mReady = false;
        mFirmwareVersion = null;
        mFirmwareDeviceId = null;
        mPlugs.clear();
        // Nothing is reported when no device was linked or linking, so a second closeLink in a row
        // stays silent.
        if (device != null && mConnectionStateListener != null) {
            mConnectionStateListener.onBluetoothDeviceConnectionStateChanged(device, 0);
        }
    }

    private final BluzManager.OnLinkListener mLinkListener = new BluzManager.OnLinkListener() {
        @Override
        public void onLine(String line) {
            log("<- " + line);
            try {
                // Fields are split on single spaces; for example "PLUG 2 1" gives [PLUG, 2, 1] and
                // reports line-in as plugged.
                onDeviceLine(line.split(" "));
            } catch (RuntimeException e) {
                log("bad line: " + line);
            }
        }

        @Override
        public void onLinkLost() {
            // A remote close or read failure ends the link the same way as disconnect does.
            closeLink();
        }
    };

    private void onDeviceLine(String[] fields) {
        switch (fields[0]) {
            case "HELLO":
                // The HELLO answer completes the handshake: the connecting device becomes the
                // connected one, the A2DP list is refreshed and state 1 is reported.
                mConnectedDevice = mConnectingDevice;
                mConnectingDevice = null;
                mBTManager.queryConnectedDevices(BluetoothProfile.A2DP);
                if (mConnectionStateListener != null) {
                    mConnectionStateListener.onBluetoothDeviceConnectionStateChanged(mConnectedDevice, 1);
                }
                // The ready state depends on the VER and ID answers to these requests.
                send("GET PLUG");
                send("GET VER");
                send("GET ID");
                break;
            case "VER":
                // Version and id may arrive in either order; checkReady fires only once both are
                // present.
                mFirmwareVersion = fields[1];
                checkReady();
                break;
            case "ID":
                mFirmwareDeviceId = fields[1];
                checkReady();
                break;
            case "PLUG":
                // Only the exact text "1" counts as plugged; any other third field means
                // unplugged.
                onPlug(Integer.parseInt(fields[1]), "1".equals(fields[2]));
                break;
            case "VOLT":
                if (mGlobalUIListener != null) {
                    mGlobalUIListener.onBluetoothDeviceVoltageChanged(Integer.parseInt(fields[1]));
                }
                break;
            case "MODE":
                if (mGlobalUIListener != null) {
                    mGlobalUIListener.onBluetoothDeviceModeChanged(Integer.parseInt(fields[1]));
                }
                break;
            case "SN":
                if (mSNNumberListener != null) {
                    mSNNumberListener.onBluetoothDeviceSNNumber(fields[1]);
                }
                break;
            case "AUTOPLAY":
                if (mSoundListener != null) {
                    // As with PLUG, only "1" turns autoplay on.
                    mSoundListener.onAutoPlay("1".equals(fields[1]));
                }
                break;
            case "OUTPUT":
                if (mSoundListener != null) {
                    mSoundListener.onOutputSound(Integer.parseInt(fields[1]));
                }
                break;
            case "HINT":
                if (mSoundListener != null) {
                    mSoundListener.onHintSound(Integer.parseInt(fields[1]));
                }
                break;
            case "LIGHT":
                if (mKeyLightListener != null) {
                    mKeyLightListener.onBluetoothDeviceKeyLightBrightnessState(Integer.parseInt(fields[1]));
                }
                break;
            default:
                // Any other first word is offered to the FM sender manager; a false result is
                // logged as not handled.
                if (!mFmSenderManager.onDeviceLine(fields)) {
                    log("not handled: " + fields[0]);
                }
                break;
        }
    }

    private void checkReady() {
        // Example: "VER 1.3.7" arrives while the id is still null, so nothing happens; "ID …" then
        // arrives, mReady turns true and the listener fires once. Later VER or ID lines do not
        // fire it again until closeLink clears mReady.
        if (!mReady && mFirmwareVersion != null && mFirmwareDeviceId != null) {
            mReady = true;
            if (mReadyListener != null) {
                mReadyListener.onBluetoothDeviceManagerReady();
            }
        }
    }

    private void onPlug(int type, boolean plugged) {
        // The state is stored even before ready, so isDevicePlugIn can answer for PLUG lines that
        // arrive before VER and ID; only changes after ready reach the hotplug listener.
        mPlugs.put(type, plugged);
        if (!mReady || mHotplugListener == null) {
            return;
        }
        if (type == PLUG_CARD) {
            mHotplugListener.onBluetoothDeviceCardPlugChanged(plugged);
        } else if (type == PLUG_LINE_IN) {
            mHotplugListener.onBluetoothDeviceLineInPlugChanged(plugged);
        } else if (type == PLUG_UHOST) {
            mHotplugListener.onBluetoothDeviceUhostPlugChanged(plugged);
        } else if (type == PLUG_ANTENNA) {
            mHotplugListener.onBluetoothDeviceAntennaChanged(plugged);
        }
    }

    // ---- device commands and queries

    /** The firmware version, "1.3.7" style, known once the manager is ready. */
    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public String getFirmwareDeviceID() {
        return mFirmwareDeviceId;
    }

    public void setSystemTime() {
        // Sends milliseconds since the epoch as decimal text.
        send("TIME " + System.currentTimeMillis());
    }

    public void getCurrentVoltage() {
        send("GET VOLT");
    }

    public void getDeviceISAutoPlayAfterConnected() {
        send("GET AUTOPLAY");
    }

    public void setDeviceISAutoPlayAfterConnected(boolean autoPlay) {
        send("SET AUTOPLAY " + (autoPlay ? 1 : 0));
    }

    public void getDeviceOutputSound() {
        send("GET OUTPUT");
    }

    public void setDeviceOutputSound(int output) {
        send("SET OUTPUT " + output);
    }

    public void getDeviceHintSoundNumber() {
        send("GET HINT");
    }

    public void setDeviceHintSoundNumber(int hint) {
        send("SET HINT " + hint);
    }

    public void getDeviceSNNumber() {
        send("GET SN");
    }

    /** 0 plays from the phone over Bluetooth, 2 from the USB drive. */
    public void setMode(int mode) {
        send("SET MODE " + mode);
    }

    /** Whether something is plugged into the device: 1 card, 2 line-in, 3 USB drive, 4 antenna. */
    public boolean isDevicePlugIn(int type) {
        // SparseBooleanArray returns false for a type that was never reported, and for every type
        // after closeLink.
        return mPlugs.get(type);
    }

    public void getBluetoothDeviceKeyLightBrightnessState() {
        send("GET LIGHT");
    }

    public void setBluetoothDeviceKeyLightBrightnessState(int brightness) {
        send("SET LIGHT " + brightness);
    }

    /** The FM transmitter of the device, the same object for the life of this manager. */
    public BluetoothDeviceFmSenderManager getBluetoothDeviceFmSenderManager() {
        // Returns the FM sender only when setDeviceType was given 3, and null otherwise.
        return mDeviceType == DEVICE_TYPE_FM_SENDER ? mFmSenderManager : null;
    }

    // ---- listeners

    public void setOnBluetoothDeviceDiscoveryListener(OnBluetoothDeviceDiscoveryListener listener) {
        mDiscoveryListener = listener;
    }

    public void setOnBluetoothDeviceConnectionStateChangedListener(OnBluetoothDeviceConnectionStateChangedListener listener) {
        mConnectionStateListener = listener;
    }

    public void setOnBluetoothDeviceManagerReadyListener(OnBluetoothDeviceManagerReadyListener listener) {
        mReadyListener = listener;
    }

    public void setOnBluetoothDeviceGlobalUIChangedListener(OnBluetoothDeviceGlobalUIChangedListener listener) {
        mGlobalUIListener = listener;
    }

    public void setOnBluetoothDeviceHotplugChangedListener(OnBluetoothDeviceHotplugChangedListener listener) {
        mHotplugListener = listener;
    }

    public void setOnBluetoothDeviceSNNumberChangedListener(OnBluetoothDeviceSNNumberChangedListener listener) {
        mSNNumberListener = listener;
    }

    public void setOnBluetoothDeviceAboutSoundOperate(OnBluetoothDeviceAboutSoundOperate listener) {
        mSoundListener = listener;
    }

    public void setOnBluetoothDeviceKeyLightBrightnessListener(OnBluetoothDeviceKeyLightBrightnessListener listener) {
        mKeyLightListener = listener;
    }

    private final BluetoothDiscoveryListener mBTDiscoveryListener = new BluetoothDiscoveryListener() {
        @Override
        public void onFound(BluetoothDevice device) {
            if (mDiscoveryListener != null) {
                // Every found device is forwarded, whether or not its address matches the
                // prefixes.
                mDiscoveryListener.onBluetoothDeviceDiscoveryFound(device);
            }
        }

        @Override
        public void onStart() {
            if (mDiscoveryListener != null) {
                mDiscoveryListener.onBluetoothDeviceDiscoveryStarted();
            }
        }

        @Override
        public void onFinish() {
            if (mDiscoveryListener != null) {
                mDiscoveryListener.onBluetoothDeviceDiscoveryFinished();
            }
        }
    };

    private final BluetoothBondStateListener mBTBondListener = new BluetoothBondStateListener() {
        @Override
        public void onBonding(BluetoothDevice device) {
        }

        @Override
        public void onBonded(BluetoothDevice device) {
            // Continues a connect that had to bond first; the mSocket check stops a second socket
            // from opening once one is held.
            if (device.equals(mConnectingDevice) && mSocket == null) {
                openDataChannel(device);
            }
        }

        @Override
        public void onUnbonded(BluetoothDevice device) {
            // Losing the bond while connecting ends the attempt with state 0.
            if (device.equals(mConnectingDevice)) {
                closeLink();
            }
        }
    };

    /** Any profile of any device changed: look the A2DP devices up again. */
    private final BluetoothConnectionStateListener mBTConnectionListener = new BluetoothConnectionStateListener() {
        @Override
        public void onConnecting(BluetoothDevice device) {
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            // A profile change on any device can alter which devices play over A2DP, so the list
            // is looked up again.
            mBTManager.queryConnectedDevices(BluetoothProfile.A2DP);
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            mBTManager.queryConnectedDevices(BluetoothProfile.A2DP);
        }
    };

    private final AsyncResultCallback<List<BluetoothDevice>> mA2dpCallback = new AsyncResultCallback<List<BluetoothDevice>>() {
        @Override
        public void onResult(List<BluetoothDevice> devices) {
            // The list is replaced, not merged; a null result leaves it empty.
            mA2dpDevices.clear();
            if (devices != null) {
                mA2dpDevices.addAll(devices);
            }
        }
    };

    // ---- helpers

    private boolean isOurAddress(String address) {
        // No prefixes means no filtering: even a null address passes.
        if (mAddressPrefixes.isEmpty()) {
            return true;
        }
        for (String prefix : mAddressPrefixes) {
            // Case-insensitive, because the address is upper-cased to match the upper-cased
            // prefixes.
            if (address != null && address.toUpperCase().startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private void send(String line) {
        // The field is read once into a local, so a concurrent closeLink that nulls it cannot
        // strike between the check and the use; commands sent with no link are dropped silently.
        BluzManager bluzManager = sBluzManager;
        if (bluzManager != null) {
            log("-> " + line);
            bluzManager.sendCommand(line);
        }
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once, keeping its effects ordered before the
        // caller's next statement; on other threads it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private void log(String message) {
        if (mLog) {
            Log.d(TAG, message);
        }
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket != null) {
            try {
                // Close failures are ignored because the socket is being discarded either way.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- listener interfaces

    public interface OnBluetoothDeviceDiscoveryListener {
        /**
         * Fed unchanged from the BTManager discovery callbacks.
         */
        void onBluetoothDeviceDiscoveryStarted();

        void onBluetoothDeviceDiscoveryFound(BluetoothDevice device);

        void onBluetoothDeviceDiscoveryFinished();
    }

    /**
     * State 1 follows the device's HELLO answer; state 0 comes from closeLink whenever a linked or
     * linking device is dropped, including failed connects.
     */
    public interface OnBluetoothDeviceConnectionStateChangedListener {
        /** state 1: connected, 0: disconnected. */
        void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device, int state);
    }

    /**
     * Called once per link, at the first moment both version and id are known.
     */
    public interface OnBluetoothDeviceManagerReadyListener {
        void onBluetoothDeviceManagerReady();
    }

    /**
     * This manager itself delivers VOLT answers to the voltage method and MODE answers to the mode
     * method.
     */
    public interface OnBluetoothDeviceGlobalUIChangedListener {
        void onBluetoothDeviceVolumeChanged(int volume, boolean update);

        void onBluetoothDeviceModeChanged(int mode);

        void onBluetoothDeviceEQChanged(int eq);

        void onBluetoothDeviceEQChanged(int eq, int[] bands);

        void onBluetoothDeviceBatteryChanged(int battery, boolean isCharging);

        void onBluetoothDeviceNameChanged(boolean changed);

        void onBluetoothDeviceNameChanged(int index, boolean changed);

        /** In tenths of a volt. */
        void onBluetoothDeviceVoltageChanged(int voltage);

        void onBluetoothDeviceKeyChanged(int keyCode, int longPressOrRepeat);
    }

    /**
     * Called only after the link is ready, once per PLUG line whose type is 1 to 4.
     */
    public interface OnBluetoothDeviceHotplugChangedListener {
        void onBluetoothDeviceCardPlugChanged(boolean plugged);

        void onBluetoothDeviceLineInPlugChanged(boolean plugged);

        void onBluetoothDeviceUhostPlugChanged(boolean plugged);

        void onBluetoothDeviceAntennaChanged(boolean plugged);
    }

    /**
     * Receives the second field of an SN line as it is.
     */
    public interface OnBluetoothDeviceSNNumberChangedListener {
        void onBluetoothDeviceSNNumber(String sn);
    }

    /**
     * Fed by HINT, OUTPUT and AUTOPLAY answers.
     */
    public interface OnBluetoothDeviceAboutSoundOperate {
        void onHintSound(int value);

        void onOutputSound(int value);

        void onAutoPlay(boolean enabled);
    }

    /**
     * Fed by LIGHT answers with the parsed second field.
     */
    public interface OnBluetoothDeviceKeyLightBrightnessListener {
        void onBluetoothDeviceKeyLightBrightnessState(int brightness);
    }
}
