/*
 * Base class for an Android bound service that keeps one BLE GATT connection and routes its
 * traffic. A call to connect stores the device, and innerConnect closes any old GATT before
 * opening a new one with a fresh GattCallback. That callback delays connection-state changes onto
 * the main thread; a successful connect starts service discovery, and discovery rebinds every
 * registered BLECommunicator to its characteristic before calling the subclass hooks. Incoming
 * notifications go to the communicator whose service and characteristic UUID strings match, and
 * each finished write prompts the shared DataSender. Registered BluetoothGattCallbacks get every
 * event before internal handling, and connection listeners are notified on the main thread.
 */
package com.nortetia.roav.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.BluetoothConnectionStateListener;
import com.nortetia.roav.bluetooth.util.BTLog;
import com.nortetia.roav.bluetooth.util.DataSender;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasicBleService extends Service {

    /**
     * Service-level states kept in mConnectionState. Their values differ from BluetoothProfile's
     * (where STATE_CONNECTED is 2), so the two sets must not be mixed.
     */
    public static final int STATE_CONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_DISCONNECTED = 2;
    public static final int STATE_DISCONNECTING = 3;

    public static final String F1L_DEVICE_NAME_PRIFIX = "SPECTRUMLITE";
    public static final String F3_START_NAME = "ROAV SPECTRUM";
    public static final String F3_W_START_NAME = "ROAV HALO";
    public static final String EXTRA_DEVICE = "device";
    /**
     * Within this class only innerConnect writes this field, setting STATE_CONNECTING; the is*
     * queries below just compare against it.
     */
    protected int mConnectionState = STATE_DISCONNECTED;
    private BTManager mBTManager;
    /**
     * Keyed by BLECommunicatorKey, which has no equals or hashCode, so lookups work only with the
     * exact key instance stored. getCommunicator therefore compares the fields itself before
     * adding a new key.
     */
    private Map<BLECommunicatorKey, BLECommunicator> mCommunicators;
    private List<BluetoothConnectionStateListener> mBLEConnectionListeners;
    /**
     * The current GATT handle, replaced on each connect and on disconnect or failure paths, and
     * nulled by closeGatt.
     */
    protected BluetoothGatt mGatt;
    protected BluetoothDevice mDevice;
    private DataSender mDataSender;
    protected Handler mMainThreadHandler;
    private List<BluetoothGattCallback> mGattCallbacks;

    public BasicBleService() {
    }

    /**
     * Detaches every communicator by passing a null gatt and characteristic, then clears the
     * DataSender so no queued data survives into the next connection.
     */
    protected void clearData() {
        BTLog.i("clearData");
        if (mCommunicators != null) {
            for (BLECommunicator communicator : mCommunicators.values()) {
                communicator.onGattChanged(null, null);
            }
        }
        mDataSender.clearData();
    }

    public class LocalBinder extends Binder {
        public BasicBleService getService() {
            return BasicBleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        BTLog.i("onBind");
        return new LocalBinder();
    }

    /**
     * When BLE is unavailable the service stops itself before any collection, handler or
     * DataSender is created. The null guards in the register methods rely on that.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mBTManager = BTManager.getInstance(this);
        if (!mBTManager.isBLEAvailable()) {
            stopSelf();
            return;
        }
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        // Concurrent and copy-on-write collections are used because GATT callbacks iterate them on
        // binder threads while callers may register or fetch on other threads.
        mCommunicators = new ConcurrentHashMap<>();
        mDataSender = new DataSender();
        mBLEConnectionListeners = new CopyOnWriteArrayList<>();
        mGattCallbacks = new CopyOnWriteArrayList<BluetoothGattCallback>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCommunicators != null) {
            mCommunicators.clear();
        }
    }

    /**
     * A new instance is created for every connect attempt, so each connection gets its own
     * debounce handler and stored state.
     */
    private class GattCallback extends BluetoothGattCallback {
        /**
         * Last four digits of the creation time in milliseconds, prefixed to log lines so that
         * messages from different callback instances can be told apart.
         */
        private final String TAG = String.valueOf(System.currentTimeMillis() % 10000);
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private int status;
        private int newState;
        private BluetoothGatt gatt;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (!isSupportDevice(gatt.getDevice())) {
                return;
            }
            BTLog.i(TAG + "[ble] onConnectionStateChange() status:" + status + " newState:" + newState);
            BTLog.i("onConnectionStateChange" + Thread.currentThread().getName());
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
            // Only the latest values are kept. Cancelling the pending runnable and posting it
            // again means changes arriving within 300 ms collapse into the last one. For example,
            // connected at t=0 and disconnected at t=100 produce a single processing of the
            // disconnect at about t=400.
            this.gatt = gatt;
            this.status = status;
            this.newState = newState;
            mHandler.removeCallbacks(connectionStateHandler);
            Log.d("MISS", " onConnectionStateChange ------ " + gatt.getDevice().getName());
            mHandler.postDelayed(connectionStateHandler, DELAY_TIME);
        }

        private static final int DELAY_TIME = 300;

        private Runnable connectionStateHandler = new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper and reads the fields at run time, not at post time.
                processGattConnectionStateChange(gatt, status, newState);
            }
        };

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (!isSupportDevice(gatt.getDevice())) {
                return;
            }
            BTLog.v(TAG + "onServicesDiscovered" + Thread.currentThread().getName());
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onServicesDiscovered(gatt, status);
            }
            // On a failed discovery the external callbacks have already been told, and
            // onServicesDiscoveredFailure (by default a disconnect) runs before the error is
            // logged.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onServicesDiscoveredFailure(gatt);
                BTLog.e(TAG + "[ble] service discover failed : " + status);
                return;
            }
            List<BluetoothGattService> services = gatt.getServices();
            if (services != null) {
                for (BluetoothGattService gattService : services) {
                    BTLog.i(TAG + "[ble] service: " + gattService.getUuid().toString());
                    List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                    if (characteristics != null) {
                        for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                            BTLog.i(TAG + "[ble] characteristic: " + gattCharacteristic.getUuid().toString());
                        }
                    }
                }
            } else {
                BTLog.i(TAG + "[ble] onServicesDiscovered() services is null");
            }
            // Resets the sender's flag before any communicator is rebound to the new GATT.
            mDataSender.resetSendFlag();
            // Every communicator is rebound, including those whose service or characteristic is
            // missing. Those receive a null characteristic, so they never keep a handle from an
            // earlier connection.
            for (BLECommunicatorKey key : mCommunicators.keySet()) {
                // UUID.fromString parses case-insensitively, so the lookup here succeeds for keys
                // in upper or lower case.
                BluetoothGattService gattService = gatt.getService(UUID.fromString(key.serviceUUID));
                if (gattService == null) {
                    BTLog.e(TAG + "[ble] not found service : " + key.serviceUUID);
                }
                BluetoothGattCharacteristic gattCharacteristic = gattService != null ? gattService.getCharacteristic(UUID.fromString(key.characteristicUUID)) : null;
                if (gattCharacteristic == null) {
                    BTLog.e(TAG + "[ble] not found characteristic : " + key.characteristicUUID);
                }
                BTLog.i(TAG + "onGattChanged" + key.characteristicUUID);
                mCommunicators.get(key).onGattChanged(gatt, gattCharacteristic);
            }
            // Success requires at least one discovered service. A GATT_SUCCESS status with an
            // empty or null list is still treated as a failure.
            if (services != null && !services.isEmpty()) {
                onServicesDiscoveredSuccess(gatt);
            } else {
                onServicesDiscoveredFailure(gatt);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
            for (BLECommunicatorKey key : mCommunicators.keySet()) {
                // This match compares against UUID.toString(), which is lowercase. A key
                // registered as "0000FFE1-..." is found during discovery but never receives data
                // here; keys must be given in lowercase to get notifications.
                if (characteristic.getService().getUuid().toString().equals(key.serviceUUID)
                        && characteristic.getUuid().toString().equals(key.characteristicUUID)) {
                    mCommunicators
                            .get(key)
                            .onDataReceive(gatt, characteristic);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            BTLog.i(TAG + "onDescriptorWrite" + Thread.currentThread().getName());
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
            // Called on every descriptor write completion without checking status, so a failed
            // write still lets the DataSender move on.
            mDataSender.nextDataSendForce();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            BTLog.i(TAG + "onCharacteristicWrite" + Thread.currentThread().getName());
            for (BluetoothGattCallback callback : mGattCallbacks) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
            // As with descriptor writes, the status is ignored, so a failed write still advances
            // the DataSender.
            mDataSender.nextDataSendForce();
        }
    }

    /**
     * A successful disconnect is acted on only for the device currently stored in mDevice, which
     * stops a late event from an older connection from tearing down the current one. Any
     * non-success status counts as a disconnect whatever newState says.
     */
    private void processGattConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BTLog.i("[ble] state error: status - " + status + " newState - " + newState);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BTLog.i("[ble] state success" + newState);
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (gatt.getDevice().equals(mDevice)) {
                    mGatt = gatt;
                    onGattDisconnected();
                }
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                onGattConnected(gatt);
            }
        } else {
            mGatt = gatt;
            onGattDisconnected();
        }
    }

    /**
     * Returns true, so every device passes the checks in the callback.
     */
    private boolean isSupportDevice(BluetoothDevice device) {
        return true;
    }

    /**
     * Stores the handle and device before starting discovery; onServicesDiscovered will later
     * reach the subclass through onServicesDiscoveredSuccess or onServicesDiscoveredFailure.
     */
    protected void onGattConnected(BluetoothGatt gatt) {
        mGatt = gatt;
        mDevice = gatt.getDevice();
        gatt.discoverServices();
    }

    protected abstract void onGattDisconnected();

    protected abstract void onServicesDiscoveredSuccess(BluetoothGatt gatt);

    /**
     * By default a failed discovery, including one that finds no services, is handled exactly like
     * a disconnect.
     */
    protected void onServicesDiscoveredFailure(BluetoothGatt gatt) {
        onGattDisconnected();
    }

    /**
     * Disconnects, clears the service cache and then closes, in that order. Any exception is only
     * logged, and mGatt is set to null in every case, so a later connect always starts from no
     * handle.
     */
    protected void closeGatt() {
        BTLog.i("close gatt" + (mGatt == null));
        if (mGatt != null) {
            try {
                mGatt.disconnect();
                refreshGattCache(mGatt);
                mGatt.close();
            } catch (Exception e) {
                BTLog.e("close gatt error " + e.getMessage());
            }
        }
        mGatt = null;
    }

    // Clears the cached GATT services through the hidden BluetoothGatt.refresh() method
    private static boolean refreshGattCache(BluetoothGatt mGatt) {
        // Stays false when the gatt is null, the method cannot be found, or the call throws; all
        // exceptions are caught and logged.
        boolean result = false;
        if (mGatt != null) {
            try {
                Method refreshMethod = BluetoothGatt.class.getMethod("refresh");
                if (refreshMethod != null) {
                    refreshMethod.setAccessible(true);
                    result = ((Boolean) refreshMethod.invoke(mGatt));
                }
            } catch (Exception localException) {
                BTLog.e(localException.getMessage());
            }
        }
        BTLog.v(String.format("refreshDeviceCache return %b", result));
        return result;
    }

    /**
     * Overwrites mDevice before connecting, so a state change for the previous device is ignored
     * by the device check in processGattConnectionStateChange.
     */
    public void connect(final BluetoothDevice device) {
        BTLog.i("connect");
        mDevice = device;
        innerConnect();
    }

    /**
     * Without a stored device nothing happens and the state is left unchanged.
     */
    protected void innerConnect() {
        if (mDevice != null) {
            BTLog.i("[ble] device is connecting to [" + mDevice.getName() + " " + mDevice.getAddress() + "]mGatt:" + (mGatt == null) + "mConS:" + mConnectionState);
            // The state and the connecting notification are set before the old GATT is closed, so
            // listeners hear onConnecting even if the new connect returns no handle.
            mConnectionState = STATE_CONNECTING;
            notifyConnecting(mDevice);
            // Only one GATT handle is kept at a time; the previous one is closed before a new one
            // is opened.
            closeGatt();
            BTLog.i(Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.SDK_INT);
            // This Samsung model on API 23 connects directly with autoConnect enabled
            if ("samsung".equals(Build.MANUFACTURER) && "SM-G930V".equals(Build.MODEL) && 23 == Build.VERSION.SDK_INT) {
                mGatt = mDevice.connectGatt(this.getApplicationContext(), true, new GattCallback());
            } else {
                BleConnectionCompat ww = new BleConnectionCompat(this.getApplicationContext());
                // All other devices connect through BleConnectionCompat with autoConnect false.
                mGatt = ww.connectGatt(mDevice, false, new GattCallback());
            }
            // The log records whether connectGatt returned a handle; a null result leaves mGatt
            // null while the state stays STATE_CONNECTING.
            BTLog.i("innerConnect result " + (mGatt == null ? false : true));
        }
    }

    public boolean isConnected() {
        return mConnectionState == STATE_CONNECTED;
    }

    public boolean isDisconnected() {
        return mConnectionState == STATE_DISCONNECTED;
    }

    public boolean isDisConnecting() {
        return mConnectionState == STATE_DISCONNECTING;
    }

    /**
     * Returns the existing communicator for an equal pair of UUID strings, otherwise creates one
     * sharing mDataSender. A new communicator is bound at once to the current GATT, or to nulls
     * when there is none, so it works without waiting for the next discovery.
     */
    public BLECommunicator getCommunicator(String serviceUUID, String characteristicUUID) {
        for (BLECommunicatorKey key : mCommunicators.keySet()) {
            if (key.serviceUUID.equals(serviceUUID)
                    && key.characteristicUUID.equals(characteristicUUID)) {
                return mCommunicators.get(key);
            }
        }
        BLECommunicator communicator = new BLECommunicator(characteristicUUID, mDataSender);
        mCommunicators.put(new BLECommunicatorKey(serviceUUID, characteristicUUID), communicator);
        if (mGatt != null) {
            BluetoothGattService gattService = mGatt.getService(UUID.fromString(serviceUUID));
            communicator.onGattChanged(mGatt, gattService != null ? gattService.getCharacteristic(UUID.fromString(characteristicUUID)) : null);
        } else {
            communicator.onGattChanged(null, null);
        }
        return communicator;
    }

    public void registerBLEConnectionListener(BluetoothConnectionStateListener listener) {
        // The contains check means a listener registered twice is still notified only once.
        if (mBLEConnectionListeners != null && !mBLEConnectionListeners.contains(listener)) {
            mBLEConnectionListeners.add(listener);
        }
    }

    public void unregisterBLEConnectionListener(BluetoothConnectionStateListener listener) {
        if (mBLEConnectionListeners != null) {
            mBLEConnectionListeners.remove(listener);
        }
    }

    /**
     * Unlike the connection listeners, duplicates are allowed here; a callback added twice
     * receives every event twice.
     */
    public void registerGattCallback(BluetoothGattCallback gattCallback) {
        if (mGattCallbacks != null) {
            mGattCallbacks.add(gattCallback);
        }
    }

    public void unRegisterGattCallback(BluetoothGattCallback gattCallback) {
        if (mGattCallbacks != null) {
            mGattCallbacks.remove(gattCallback);
        }
    }

    public BluetoothDevice getConnectedDevice() {
        return mDevice;
    }

    public boolean isConnecting() {
        return mConnectionState == STATE_CONNECTING;
    }

    protected void notifyConnecting(final BluetoothDevice device) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (BluetoothConnectionStateListener listener : mBLEConnectionListeners) {
                    listener.onConnecting(device);
                }
            }
        });

    }

    protected void notifyConnected(final BluetoothDevice device) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (BluetoothConnectionStateListener listener : mBLEConnectionListeners) {
                    listener.onConnected(device);
                }
            }
        });
    }

    protected void notifyDisconnecting(final BluetoothDevice device) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (BluetoothConnectionStateListener listener : mBLEConnectionListeners) {
                    listener.onDisconnecting(device);
                }
            }
        });
    }

    /**
     * The only notifier that catches exceptions. A throwing listener stops the remaining listeners
     * in this round, but the error does not reach the main looper.
     */
    protected void notifyDisconnected(final BluetoothDevice device) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (BluetoothConnectionStateListener listener : mBLEConnectionListeners) {
                        listener.onDisconnected(device);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * On the main thread the runnable runs at once, so listeners finish before notify returns.
     * From any other thread it is posted and runs later.
     */
    protected void runOnUIThread(Runnable r) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            mMainThreadHandler.post(r);
        }
    }

    /**
     * Holds the UUID strings exactly as given to getCommunicator; their case matters for the match
     * in onCharacteristicChanged.
     */
    private static class BLECommunicatorKey {
        private String serviceUUID;
        private String characteristicUUID;

        public BLECommunicatorKey(String serviceUUID, String characteristicUUID) {
            this.serviceUUID = serviceUUID;
            this.characteristicUUID = characteristicUUID;
        }
    }
}
