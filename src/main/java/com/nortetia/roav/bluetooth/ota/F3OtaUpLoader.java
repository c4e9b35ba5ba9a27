/*
 * Uploads a firmware patch file to a BLE device through two GATT characteristics, driven by a
 * state machine on its own HandlerThread. Calls from callers, the GATT callback and the connection
 * listener become posted events. The state objects react by calling back into this class's step
 * methods (connect, notification, commands, 20-byte data blocks, CRC) and by requesting delayed
 * transitions by number. Writes and user callbacks are posted to the main looper, while states run
 * on the worker looper. start(Context, ...) must come first, because it sets the connection
 * manager, listener and main handler that later steps use; handleFinish tears the machine down.
 */
package com.nortetia.roav.bluetooth.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.IBLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class F3OtaUpLoader extends OtaIUpLoader {
    /**
     * Each sub-flag is ANDed with DEBUG, so clearing DEBUG silences all three.
     */
    private static final boolean DEBUG = true;
    private static final boolean DEBUG_EVENT = DEBUG & true;
    private static final boolean DEBUG_DATA = DEBUG & true;
    private static final boolean DEBUG_CHAR = DEBUG & true;

    private static final String TAG = "F3OtaUpLoader";

    /**
     * Delay in milliseconds between a transitionTo request and the switch it causes.
     */
    private static final int TRANSITION_DELAY_TIME = 200;
    /**
     * Maximum bytes per data write; the last block of a patch is usually shorter.
     */
    private static final int DATE_BLOCK_SIZE = 20;

    /*
     * 1. Connect device
     * 2. Enable notifcation
     * 3. Prepare download
     * 4. Ready for download
     * 5. Data transfer
     * 6. Verification
     */
    private StateMachine mStateMachine;
    /**
     * Created by initDataTransfer and closed and cleared by deinitDataTransfer.
     */
    private BufferedInputStream mInputStream;
    /**
     * Bytes read and queued so far; equals mPatchSize once the last block is queued.
     */
    private int mOffset;
    /**
     * Set by initPatchSize, which must run before blocks are sent or counted.
     */
    private int mPatchSize;
    /**
     * Running checksum over every byte sent, replaced by initDataTransfer.
     */
    private CRC32 mCrc32;

    /**
     * Control-point characteristic: commands are written here and the device's replies come back
     * as notifications on it.
     */
    private final UUID pointUUID = UUID.fromString("e3dd50bf-f7a7-4e99-838e-570a086c666b");
    private final UUID dataUUID = UUID.fromString("92e86c7a-d961-4091-b74f-2409e72efe36");
    /**
     * The standard client characteristic configuration descriptor UUID in Bluetooth base-UUID
     * form.
     */
    private final UUID configUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Both communicators are null until handleConnected succeeds, and sendCommand and
     * sendUpgradeData rely on them.
     */
    private BLECommunicator dataCommunicator;
    private BLECommunicator mControlPointCommunicator;
    private Handler mainHandler;
    /**
     * Registered with the manager only in onServiceConnected and removed in onFinish; it turns
     * GATT completions into state machine events, passing the raw GATT status through.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            if (DEBUG_CHAR) Log.d(TAG, "onCharacteristicChanged(), uuid = " + uuid);
            if (uuid.equals(pointUUID)) {
                // The first notification byte becomes the status; Java widens the byte with its
                // sign, so 0xFF arrives as -1.
                int status = characteristic.getValue()[0];
                postEvent(OtaEvent.EVENT_COMMAND_NOTIFIED, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final UUID uuid = characteristic.getUuid();
            if (uuid.equals(dataUUID)) {
                if (DEBUG_CHAR)
                    Log.d(TAG, "onCharacteristicWrite(), uuid = " + uuid + ", status = " + status + ":data");
                postEvent(OtaEvent.EVENT_DATA_SENT, status);
            } else if (uuid.equals(pointUUID)) {
                postEvent(OtaEvent.EVENT_COMMAND_WRITTEN, status);
                if (DEBUG_CHAR)
                    Log.d(TAG, "onCharacteristicWrite(), uuid = " + uuid + ", status = " + status + ":command");
            } else {
                if (DEBUG_CHAR)
                    Log.d(TAG, "onCharacteristicWrite(), uuid = " + uuid + ", status = " + status + "other");
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            final UUID uuid = descriptor.getUuid();
            // Any write to this descriptor UUID counts, whichever characteristic it belongs to.
            if (uuid.equals(configUUID)) {
                postEvent(OtaEvent.EVENT_NOTIFY_SENT, status);
            }
        }

    };

    @Override
    public void start(Context context, String deviceAddress, String patchFilePath, OtaCallback callback) {
        // The manager, listener and main handler set here are used by connect, handleConnected,
        // the writes and the callbacks, so no step may run before this.
        bleConnManager = BLEConnManager.getInstance();
        bleConnManager.registerBLEStateListener(bleStateListener);
        mainHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        mDeviceAddress = deviceAddress;
        mPatchFilePath = patchFilePath;
        mCallback = callback;

        start();
    }

    @Override
    public void start() {
        BLEConnManager.getInstance().stopHeartBeat();
        // A second call while a machine exists does nothing; after handleFinish clears
        // mStateMachine, a new thread and machine are made.
        if (mStateMachine == null) {
            final HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            final Looper looper = handlerThread.getLooper();
            mStateMachine = new StateMachine(looper);
            // Posts EVENT_START, tagged with the idle state.
            mStateMachine.start();
        }
    }

    @Override
    public void stop() {
        if (DEBUG) Log.d(TAG, "stop()");
        // Copied to a local so that handleFinish clearing the field between the check and the call
        // cannot cause a null dereference.
        final StateMachine stateMachine = mStateMachine;
        if (stateMachine != null) {
            // Posts EVENT_ABORT with 133; StateBase then requests the abort state, which finishes
            // with 133.
            stateMachine.stop();
        }
        // Cleared at once so progress and finish runnables already queued on the main thread skip
        // the callback.
        mCallback = null;
    }

    @Override
    public int getPatchSize() {
        // File.length gives 0 for a missing file.
        final File file = new File(mPatchFilePath);
        return (int)file.length();
    }

    @Override
    public void startTimeout(StateBase state) {
        if (mStateMachine != null) {
            // Fires after 10 s and is delivered to whichever state is current at that moment.
            final Message msg = mStateMachine.obtainMessage(StateMachine.MSG_TIMEOUT, state);
            mStateMachine.sendMessageDelayed(msg, StateMachine.TIMEOUT_PROCESS_EVENT);
        }
    }

    @Override
    public void stopTimeout() {
        // Removes every pending timeout, whichever state scheduled it.
        mStateMachine.removeMessages(StateMachine.MSG_TIMEOUT);
    }

    @Override
    public void transitionTo(int state, int status) {
        if (mStateMachine != null) {
            mStateMachine.transitionTo(state, status);
        }
    }

    @Override
    public int connect() {
        Log.d(TAG, "connect()");
        // BLE not yet available: the connect is deferred until
        // bleStateListener.onServiceConnected.
        if (!bleConnManager.isBLEFunctionEnable()) {
            tryConnectWhenBind = true;
            Log.d(TAG, "tryConnectWhenBind");
        } else {
            if (bleConnManager.isConnected()) {
                // StateConnecting.enter calls this after mCurrState is already switched, so this
                // event is tagged with the connecting state and gets processed.
                postEvent(OtaEvent.EVENT_CONNECTED, 0);
                Log.d(TAG, "f3BLEService isConnected");
            } else {
                // EVENT_CONNECTED comes later from bleStateListener.onConnected.
                bleConnManager.startConnect();
                Log.d(TAG, "connect f3BLEService ");
            }
        }
        // Always 0, so StateConnecting never finishes from here; problems surface as timeout or
        // disconnect events.
        return 0;
    }

    @Override
    public int handleConnected() {
        int status = 0;
        Log.d(TAG, "handleConnected()");
        if (!bleConnManager.isBLEFunctionEnable()) {
            Log.e(TAG, "handleConnected(), f3BLEService = null");
            // 0xff makes StateConnecting move to the finish state.
            status = 0xff;
        } else {
            // Both characteristics are looked up in the same service; a null for either counts as
            // failure.
            mControlPointCommunicator = bleConnManager.getCommunicator("2c5d1e47-5c13-43a0-8635-82ad38a1386f", pointUUID.toString());
            dataCommunicator = bleConnManager.getCommunicator("2c5d1e47-5c13-43a0-8635-82ad38a1386f", dataUUID.toString());
            if (mControlPointCommunicator == null || dataCommunicator == null) {
                status = 0xff;
                Log.e(TAG, "mControlPointCommunicator" + mControlPointCommunicator);
                Log.e(TAG, "dataCommunicator" + dataCommunicator);
            }
        }

        return status;
    }

    @Override
    public int enableNotification() {
        Log.d(TAG, "enableNotification()");
        // No descriptor is written here; success is posted at once, and onDescriptorWrite would
        // post the same event again if such a write completes.
        postEvent(OtaEvent.EVENT_NOTIFY_SENT, 0);
        return 0;
    }

    @Override
    public int sendCommand(int cmdId) {
        byte[] value = new byte[1];
        // Only the low 8 bits of cmdId are sent.
        value[0] = (byte)(cmdId & 0xFF);
        return sendCommand(value);
    }

    @Override
    public int sendCommand(int cmdId, short arg) {
        // Id, then arg low byte first; for example cmdId 2 with arg 0x0102 gives [0x02, 0x02,
        // 0x01].
        byte[] value = new byte[3];
        value[0] = (byte)(cmdId & 0xFF);
        value[1] = (byte)(arg & 0xFF);
        value[2] = (byte)((arg >> 8) & 0xFF);
        return sendCommand(value);
    }

    @Override
    public int sendCommand(int cmdId, int arg) {
        // Id, then arg low byte first; for example arg 0x12345678 gives [id, 0x78, 0x56, 0x34,
        // 0x12].
        byte[] value = new byte[5];
        value[0] = (byte)(cmdId & 0xFF);
        value[1] = (byte)(arg & 0xFF);
        value[2] = (byte)((arg >> 8) & 0xFF);
        value[3] = (byte)((arg >> 16) & 0xFF);
        value[4] = (byte)((arg >> 24) & 0xFF);
        return sendCommand(value);
    }

    private int sendCommand(final byte[] value) {
        if (DEBUG_CHAR) Log.d(TAG, "sendCommand(), value = " + Arrays.toString(value));
        // The write runs on the main thread; the 0 returned means only that it was queued.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mControlPointCommunicator.sendBytes(value);
            }
        });
        return 0;
    }

    private int sendUpgradeData(final byte[] value) {
        if (DEBUG_CHAR) Log.d(TAG, "sendUpgradeData(), value = " + Arrays.toString(value));
        // Queued on the main thread like commands; the 0 returned does not reflect the write's
        // outcome.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dataCommunicator.sendBytes(value);
            }
        });
        return 0;
    }

    @Override
    public int initPatchSize() {
        mPatchSize = getPatchSize();
        return mPatchSize;
    }

    @Override
    public int initDataTransfer() {
        Log.d(TAG, "initDataTransfer(), mPatchFilePath = " + mPatchFilePath);
        int status = 0;
        if (mPatchFilePath == null) {
            // 12 is the status for a null path or a file that cannot be opened.
            status = 12;
        } else {
            try {
                final File file = new File(mPatchFilePath);
                final FileInputStream is = new FileInputStream(file);
                mInputStream = new BufferedInputStream(is);
            } catch (Exception e) {
                Log.e(TAG, "initDataTransfer(), e = " + e);
                status = 12;
            }
        }
        // Offset and CRC are reset even when opening failed.
        mOffset = 0;
        mCrc32 = new CRC32();
        return status;
    }

    @Override
    public void deinitDataTransfer() {
        Log.d(TAG, "deinitDataTransfer()");
        try {
            // Close errors are ignored and the field is cleared in finally, so a second call
            // closes nothing.
            if (mInputStream != null) {
                mInputStream.close();
            }
        } catch (IOException e) {
        } finally {
            mInputStream = null;
        }
    }

    @Override
    public int getCrc32Value() {
        // Checksum of all bytes passed through transferDataBlock since initDataTransfer.
        return mCrc32.getValue();
    }

    @Override
    public int transferDataBlock() {
        Log.d(TAG, "transferDataBlock()");
        int status = 0;
        try {
            // Block size is the smaller of 20 and what remains; for example, a 45-byte patch goes
            // out as 20, 20 and 5 bytes, leaving mOffset at 45.
            int size = mPatchSize - mOffset;
            if (size > DATE_BLOCK_SIZE) {
                size = DATE_BLOCK_SIZE;
            }
            final byte[] value = new byte[size];
            mInputStream.read(value, 0, size);
            // The CRC covers exactly this block's bytes, in send order.
            mCrc32.update(value, size);
            mOffset += size;
            status = sendUpgradeData(value);
        } catch (IOException e) {
            Log.d(TAG, "transferDataBlock(), e = " + e);
            // 13 means reading the patch file failed.
            status = 13;
        }
        return status;
    }

    private void postEvent(int eventId, int status) {
        final StateMachine stateMachine = mStateMachine;
        if (stateMachine != null) {
            stateMachine.postEvent(eventId, status);
        }
    }

    @Override
    public boolean isAllDataTransfered() {
        // For a 0-byte patch this is true before any block is sent.
        return mPatchSize == mOffset;
    }

    @Override
    public void handleProgress() {
        Log.d(TAG, "handleProgress(), mOffset = " + mOffset + ", mPatchSize = " + mPatchSize);
        if (mCallback != null) {
            // The offset and percentage are captured now, before the worker thread can advance
            // mOffset. For example, 40 of 45 bytes gives 88.
            final int offset = mOffset;
            final int precent = offset * 100 / mPatchSize;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onProgress(offset, precent);
                    }
                }
            });
        }
    }

    @Override
    public void handleFinish(final int status) {
        Log.d(TAG, "handleFinish(), status = " + status);
        // Listener removal and the user's onFinish both run on the main thread, in that order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFinish();
                if (mCallback != null) {
                    mCallback.onFinish(status);
                }
            }
        });
        // MSG_QUIT runs after the messages already queued ahead of it, then stops the looper,
        // dropping anything later such as delayed transitions or timeouts.
        mStateMachine.quit();
        // With the field null, postEvent, transitionTo and startTimeout do nothing, and start()
        // can build a new machine.
        mStateMachine = null;
    }

    private void onFinish() {
        Log.d(TAG, "onFinish");
        try {
            if (bleConnManager != null) {
                // Exceptions from unregistering are logged and swallowed, so the finish callback
                // still runs.
                bleConnManager.unRegisterBLEStateListener(bleStateListener);
                bleConnManager.unRegisterGattCallback(mGattCallback);
            }
        } catch (Exception e) {
            Log.d(TAG, "onFinish e" + e.getMessage());
        }
    }


    /**
     * Handler on the upload's worker looper that owns the current state. Each event is tagged with
     * the state current when it is posted, and it is handed to that state along with the latest
     * requested target. Transitions wait TRANSITION_DELAY_TIME and are applied only if they are
     * still the latest request.
     */
    private final class StateMachine extends Handler {
        static final int MSG_TRANSITION_TO = 1;
        static final int MSG_POST_EVENT = 2;
        static final int MSG_TIMEOUT = 3;
        static final int MSG_QUIT = 4;

        /**
         * Per-state timeout in milliseconds, started by StateBase.enter.
         */
        private static final int TIMEOUT_PROCESS_EVENT = 10000;
        private final StateBase STATE_IDLE_PROCESS = new StateIdle(F3OtaUpLoader.this);
        private final StateBase STATE_CONNECTING_PROCESS = new StateConnecting(F3OtaUpLoader.this);
        private final StateBase STATE_ENABLE_NOTIFICATION_PROCESS = new StateEnableNotification(F3OtaUpLoader.this);
        private final StateBase STATE_PREPRARE_DOWNLOAD_PROCESS = new StatePrepareDownload(F3OtaUpLoader.this);
        private final StateBase STATE_READY_FOR_DOWNLOAD_PROCESS = new StateReadyForDownload(F3OtaUpLoader.this);
        private final StateBase STATE_DATA_TRANSFER_PROCESS = new StateDataTransfer(F3OtaUpLoader.this);
        private final StateBase STATE_VERIFICATION_PROCESS = new StateVerification(F3OtaUpLoader.this);
        private final StateBase STATE_ABORT_PROCESS = new StateAbort(F3OtaUpLoader.this);

        private final StateBase STATE_FINISH_PROCESS = new StateFinish(F3OtaUpLoader.this);

        private StateBase mCurrState = STATE_IDLE_PROCESS;
        /**
         * Latest requested target, set as soon as transitionTo is called; null until the first
         * request.
         */
        private StateBase mDestState;

        /**
         * Guards mCurrState between postEvent callers on any thread and handleTransitionTo.
         */
        private Object mLock = new Object();

        // Constructor
        public StateMachine(Looper looper) {
            super(looper);
        }

        public void start() {
            postEvent(OtaEvent.EVENT_START, 0);
        }

        public void stop() {
            // 133 travels through the abort state to the finish callback.
            final int status = 133;
            postEvent(OtaEvent.EVENT_ABORT, status);
        }

        public void quit() {
            final Message msg = obtainMessage(MSG_QUIT);
            sendMessage(msg);
        }

        public void postEvent(int eventId, int status) {
            Log.d(TAG, "postEvent:" + eventId + "status" + status);
            StateBase state;
            synchronized (mLock) {
                // The state is fixed at posting time, so the event goes to the state that was
                // current then, even if a switch happens before it is handled.
                state = mCurrState;
            }
            final Message msg = obtainMessage(MSG_POST_EVENT);
            msg.obj = state;
            msg.arg1 = eventId;
            msg.arg2 = status;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage " + msg);
            switch (msg.what) {

                case MSG_POST_EVENT: {
                    final StateBase state = (StateBase) msg.obj;
                    final int eventId = msg.arg1;
                    final int status = msg.arg2;
                    handlePostEvent(state, eventId, status);
                    break;
                }
                case MSG_TIMEOUT: {
                    // Status 10 marks a timeout.
                    final int status = 10;
                    handlePostEvent(mCurrState, OtaEvent.EVENT_TIMEOUT, status);
                    break;
                }
                case MSG_TRANSITION_TO: {
                    final StateBase destState = (StateBase) msg.obj;
                    final int status = msg.arg1;
                    handleTransitionTo(destState, status);
                    break;
                }
                case MSG_QUIT: {
                    handleQuit();
                    break;
                }

            }
        }

        void transitionTo(int state, int status) {
            // For example, transitionTo(2, 0) sets mDestState to the enable-notification state now
            // and applies the switch 200 ms later.
            final StateBase destState = getStateProcess(state);
            Log.d(TAG, "transitionTo destState = " + destState + ", status = " + status);
            // Because this is set at once, for the next 200 ms events tagged with the old state no
            // longer match the target, and StateBase ignores them apart from abort and disconnect.
            mDestState = destState;
            final Message msg = obtainMessage(MSG_TRANSITION_TO);
            msg.obj = destState;
            msg.arg1 = status;
            sendMessageDelayed(msg, TRANSITION_DELAY_TIME);
        }

        private StateBase getStateProcess(int state) {
            StateBase s;
            // Numbers with no case here, such as 0 or 6, fall back to the idle state.
            switch (state) {
                case 1:
                    s = STATE_CONNECTING_PROCESS;
                    break;
                case 2:
                    s = STATE_ENABLE_NOTIFICATION_PROCESS;
                    break;
                case 3:
                    s = STATE_PREPRARE_DOWNLOAD_PROCESS;
                    break;
                case 4:
                    s = STATE_READY_FOR_DOWNLOAD_PROCESS;
                    break;
                case 5:
                    s = STATE_DATA_TRANSFER_PROCESS;
                    break;
                case 7:
                    s = STATE_VERIFICATION_PROCESS;
                    break;
                case 8:
                    s = STATE_ABORT_PROCESS;
                    break;
                case 9:
                    s = STATE_FINISH_PROCESS;
                    break;
                default:
                    s = STATE_IDLE_PROCESS;
                    break;
            }
            return s;
        }

        private void handlePostEvent(StateBase state, int eventId, int status) {
            Log.d(TAG, "handlePostEvent mDestState = " + mDestState + ", state = " + state +
                    ", event = " + eventId + ", status = " + status);
            // Passing the target instead of the current state lets StateBase drop events whose
            // state is not the latest target.
            state.handleEvent(mDestState, eventId, status);
        }

        private void handleTransitionTo(StateBase destState, int status) {
            Log.d(TAG, "handleTransitionTo mDestState = " + mDestState + ", destState = " + destState + ", mCurrState = " + mCurrState);
            // If a newer transitionTo changed mDestState during the delay, this older request is
            // dropped, so only the last request takes effect.
            if (destState == mDestState) {
                final StateBase currState;
                synchronized (mLock) {
                    currState = mCurrState;
                }
                // exit stops the old state's timeout before enter starts the new one's.
                currState.exit();
                synchronized (mLock) {
                    mCurrState = destState;
                }
                // Status is set before enter so that the state can read it while entering.
                destState.setStatus(status);
                destState.enter();
                Log.d(TAG, "handleTransitionTo end mCurrState" + mCurrState);
            }
        }

        private void handleQuit() {
            // Looper.quit discards the remaining queued messages and ends the thread's loop.
            getLooper().quit();
        }
    }

    BLEStateListener bleStateListener = new BLEStateListener() {

        @Override
        public void onServiceConnected() {
            // Characteristic events flow only after this registration, that is, once the manager's
            // service is connected.
            bleConnManager.registerGattCallback(mGattCallback);
            // Completes a connect that connect() deferred while BLE was unavailable.
            if (tryConnectWhenBind && !bleConnManager.isConnected()) {
                bleConnManager.startConnect();
            }
        }

        @Override
        public void onConnecting(BluetoothDevice device) {

        }

        @Override
        public void onConnected(BluetoothDevice device) {
            bleConnManager.stopHeartBeat();
            // Every connection during the upload, including a reconnection, posts CONNECTED; only
            // the connecting state acts on it.
            postEvent(OtaEvent.EVENT_CONNECTED, 0);
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            // Status 9 reaches StateBase.handleEvent, which requests the finish state from any
            // state that keeps the base handling.
            postEvent(OtaEvent.EVENT_DISCONNECTED, 9);
        }
    };
    /**
     * Set by start(Context, ...); null before that, so connect and handleConnected need that call
     * first.
     */
    private IBLEConnManager bleConnManager;
    /**
     * Set by connect() when BLE is unavailable, and read in onServiceConnected.
     */
    private boolean tryConnectWhenBind;
}
