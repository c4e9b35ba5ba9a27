/*
 * Binds one GATT characteristic, named by a UUID string, to a shared DataSender queue and to typed
 * receivers. Strings, ints and byte arrays are wrapped in tagged Data, passed through the
 * interceptors and enqueued under that UUID. isAvailable stays false until onGattChanged supplies
 * both a gatt and a characteristic. Notifications enter through onDataReceive, which keeps only
 * values from the bound service and characteristic and hands each receiver the form its type asks
 * for.
 */
package com.nortetia.roav.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.nortetia.roav.bluetooth.util.BTLog;
import com.nortetia.roav.bluetooth.util.BytesReceiver;
import com.nortetia.roav.bluetooth.util.Data;
import com.nortetia.roav.bluetooth.util.DataSender;
import com.nortetia.roav.bluetooth.util.IntReceiver;
import com.nortetia.roav.bluetooth.util.Receiver;
import com.nortetia.roav.bluetooth.util.StringReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BLECommunicator {
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private List<DataSentInterceptor> mInterceptors;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharacteristic;
    private String mCharacteristicUUID;
    private DataSender mDataSender;
    /**
     * Receivers of all three kinds share one list, and each receive method skips one already
     * present.
     */
    private List<Receiver> mDataReceivers;


    /**
     * Starts unbound, with mGatt and mCharacteristic null, so isAvailable is false until
     * onGattChanged runs.
     */
    public BLECommunicator(String characteristicUUID, DataSender dataSender) {
        mCharacteristicUUID = characteristicUUID;
        mDataSender = dataSender;
        mDataReceivers = new ArrayList<>();
        mInterceptors = new ArrayList<>();
    }

    public boolean isAvailable() {
        return mGatt != null && mCharacteristic != null;
    }

    public void sendString(String string) {
        sendData(new Data(0, string));
    }

    public synchronized void receiveString(StringReceiver receiver) {
        if (!mDataReceivers.contains(receiver)) {
            mDataReceivers.add(receiver);
        }
    }

    public void sendInt(int i) {
        sendData(new Data(1, i));
    }

    public synchronized void receiveInt(IntReceiver receiver) {
        if (!mDataReceivers.contains(receiver)) {
            mDataReceivers.add(receiver);
        }
    }

    public synchronized void sendBytes(byte[] data) {
        sendData(new Data(2, data));
    }

    public synchronized void receiveBytes(BytesReceiver receiver) {
        if (!mDataReceivers.contains(receiver)) {
            mDataReceivers.add(receiver);
        }
    }

    public synchronized void drop(Receiver receiver) {
        mDataReceivers.remove(receiver);
    }

    public synchronized void dropAll() {
        mDataReceivers.clear();
        mDataSender.drop(mCharacteristicUUID);
    }

    public void addInterceptor(DataSentInterceptor interceptor) {
        if (!mInterceptors.contains(interceptor)) {
            mInterceptors.add(interceptor);
        }
    }

    public void removeInterceptor(DataSentInterceptor interceptor) {
        if (mInterceptors.contains(interceptor)) {
            mInterceptors.remove(interceptor);
        }
    }


    // data is only queued if every interceptor lets it pass
    private void sendData(Data data) {
        // Starts true, so with no interceptors every Data is enqueued; once one returns false, &&
        // short-circuits, later interceptors are not called and the Data is dropped silently.
        boolean dataFine = true;
        for (DataSentInterceptor interceptor : mInterceptors) {
            dataFine = dataFine && interceptor.intercept(data);
        }
        if (dataFine) {
            mDataSender.enqueue(mCharacteristicUUID, data);
        }
    }

    public int getNeedSendDataSize() {
        return mDataSender == null ? 0 : mDataSender.getNeedSendDataSize(mCharacteristicUUID);
    }

    public void onGattChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BTLog.i("onGattChanged" + mCharacteristicUUID + " mgatt:" + (mGatt == null) + "mCharacteristic" + (mCharacteristic == null));
        mGatt = gatt;
        mCharacteristic = characteristic;
        // The sender is updated even with null arguments, and a null argument also makes
        // isAvailable false.
        mDataSender.updateGatt(gatt, characteristic);
        if (gatt != null && characteristic != null) {
            // On every call with both non-null, not just the first, a Data tagged 3 carrying the
            // descriptor UUID goes to insertFirst.
            mDataSender.insertFirst(mCharacteristicUUID, new Data(3, CLIENT_CHARACTERISTIC_CONFIG));
        }
    }

    public synchronized void onDataReceive(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Values arriving before onGattChanged has bound a characteristic are ignored too.
        if (gatt == null || characteristic == null) return;

        BTLog.i("[ble] receive: " + new String(characteristic.getValue()));
        BTLog.v("[ble] receive mCharacteristic" + (mCharacteristic == null));
        if (mCharacteristic == null) return;
        String serviceUUID = characteristic.getService().getUuid().toString();
        // Service and characteristic UUIDs are compared as strings and both must match the bound
        // characteristic.
        if (!serviceUUID.equals(mCharacteristic.getService().getUuid().toString())) return;

        String uuid = characteristic.getUuid().toString();
        if (!uuid.equals(mCharacteristic.getUuid().toString())) return;

        // Separate ifs give a receiver of several types one call per type; IntReceiver gets only
        // byte 0 as unsigned 8-bit, so a value {0xFF, 0x01} yields 255.
        for (Receiver receiver : mDataReceivers) {
            if (receiver instanceof StringReceiver) receiver.onReceive(characteristic.getStringValue(0));
            if (receiver instanceof IntReceiver) receiver.onReceive(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            if (receiver instanceof BytesReceiver) receiver.onReceive(characteristic.getValue());
        }

        // The matched objects replace the bound ones, but unlike onGattChanged the sender is not
        // updated.
        this.mGatt = gatt;
        this.mCharacteristic = characteristic;
    }


    /**
     * 数据发送拦截器
     */
    public interface DataSentInterceptor {
        /**
         * Returning false keeps the Data from being enqueued.
         */
        boolean intercept(Data data);
    }

}
