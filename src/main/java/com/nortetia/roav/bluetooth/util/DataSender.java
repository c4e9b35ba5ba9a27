/*
 * Serialises GATT writes: data is queued per characteristic UUID, and only one write is in flight
 * at a time. Each enqueue, insertFirst or nextDataSendForce call tries to send. It looks only at
 * queue heads whose characteristic is known from updateGatt, takes the one with the earliest
 * creation time, removes it and writes it. The write clears mReadyForSendFlag, so nothing more
 * goes out until the owner calls nextDataSendForce. Characteristic writes run on the main thread.
 */
package com.nortetia.roav.bluetooth.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

public class DataSender
{
    /**
     * Set false by each issued write; only nextDataSendForce and resetSendFlag set it back to
     * true.
     */
    private boolean mReadyForSendFlag = true; // only when previous operation returned; otherwise should block;
    /**
     * Keyed by characteristic UUID string; a key stays in the map after its queue is emptied or
     * cleared.
     */
    private Map<String, Deque<Data>> mDataSendQueue = new HashMap<>();
    /**
     * Characteristics the current connection can write to, keyed by the same UUID string form as
     * the queues; data under any other key stays queued.
     */
    private Map<String, BluetoothGattCharacteristic> mGattCharacteristics = new HashMap<>();
    private BluetoothGatt mGatt;
    private Handler mMainThreadHandler;

    public DataSender()
    {
        // Bound to the main looper so that writes requested from other threads are posted there.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    // enqueue some data;
    public synchronized void enqueue(String characteristicUUID, Data data)
    {
        BTLog.i( "enqueue :" + data);
        if(!mDataSendQueue.containsKey(characteristicUUID))
        {
            mDataSendQueue.put(characteristicUUID, new ArrayDeque<Data>());
        }

        mDataSendQueue.get(characteristicUUID).add(data);
        // Sends at once only if no write is outstanding and both a gatt and a matching
        // characteristic are known; otherwise the data waits for a later trigger.
        nextDataSendOrWait();
    }

    // Insert a data to front head of the BLE send data queue
    public synchronized void insertFirst(String characteristicUUID, Data data)
    {
        BTLog.i( "insertFirst :" + data);
        if(!mDataSendQueue.containsKey(characteristicUUID))
        {
            mDataSendQueue.put(characteristicUUID, new ArrayDeque<Data>());
        }

        // addFirst puts the item ahead only within its own queue; across characteristics the
        // choice still goes by creation time, so an older head on another UUID is sent first.
        mDataSendQueue.get(characteristicUUID).addFirst(data);
        nextDataSendOrWait();
    }

    /**
     * Does not itself start sending; queued data waits for the next enqueue, insertFirst or
     * nextDataSendForce.
     */
    public synchronized void updateGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        BTLog.i( "updateGatt " + (gatt == null) + "characteristic" + (characteristic == null));
        mGatt = gatt;
        // A null gatt forgets all characteristics, so nothing is sent until they are registered
        // again; the queues are kept.
        if(mGatt == null)
        {
            mGattCharacteristics.clear();
        }
        else if(characteristic != null)
        {
            mGattCharacteristics.put(characteristic.getUuid().toString(), characteristic);
        }
    }

    public synchronized void nextDataSendForce()
    {
        BTLog.i( "nextDataSendForce");
        // Clears the in-flight guard without checking whether the previous write finished, then
        // tries the next item.
        mReadyForSendFlag = true;
        nextDataSendOrWait();
    }

    /**
     * Unlike nextDataSendForce, this takes no lock and starts no send.
     */
    public void resetSendFlag() {
        mReadyForSendFlag = true;
    }

    /**
     * Clears only the pending items for one UUID; a write already issued is not affected.
     */
    public synchronized void drop(String characteristicUUID)
    {
        if(mDataSendQueue.containsKey(characteristicUUID))
        {
            mDataSendQueue.get(characteristicUUID).clear();
        }
    }

    /**
     * Runs with the instance lock held, since it is reached only from synchronized methods or from
     * writeData called by them.
     */
    private void nextDataSendOrWait()
    {
        BTLog.i( "nextDataSendOrWait rfs"+ mReadyForSendFlag + "mGatt:" + (mGatt == null) + "mdsq" +mDataSendQueue.isEmpty() + "mgc" + mGattCharacteristics.isEmpty());
        if(!mReadyForSendFlag)
        {
            return;
        }

        if(mGatt == null)
        {
            return;
        }

        // An empty map means nothing has ever been queued; empty queues under existing keys are
        // caught one by one below.
        if(mDataSendQueue.isEmpty()
                || mGattCharacteristics.isEmpty())
        {
            return;
        }

        Data data2Sent = null;
        BluetoothGattCharacteristic characteristic2Send = null;

        String characteristicUUID;
        for (Iterator<String> ii = mDataSendQueue.keySet().iterator(); ii.hasNext();)
        {
            characteristicUUID = ii.next();

            // if gatt doesn't have this gatt characteristics,
            // continue to peek other gatt characteristics data
            if(mGattCharacteristics.containsKey(characteristicUUID) == false)
            {
                continue;
            }

            BluetoothGattCharacteristic characteristic = mGattCharacteristics.get(characteristicUUID);
            if(characteristic == null)
            {
                continue;
            }

            Deque<Data> dataSendQueue = mDataSendQueue.get(characteristicUUID);
            Data dd = dataSendQueue.peekFirst();
            if(dd == null)
            {
                continue;
            }

            // Keeps the head with the smallest creation time, and on a tie the strict comparison
            // keeps the head found first in HashMap iteration order. Example: with heads created
            // at 1000 ms and 990 ms on two UUIDs, the 990 ms head is sent.
            if(data2Sent == null)
            {
                data2Sent = dd;
                characteristic2Send = characteristic;
            }
            else if(dd.timeInMilliseconds < data2Sent.timeInMilliseconds ) // compare the time
            {
                data2Sent = dd;
                characteristic2Send = characteristic;
            }
        }

        BTLog.i("data2Sent" + data2Sent);
        if(data2Sent != null) // we find a data to send.
        {
            // The second pass finds the queue whose head is the chosen object, compared by
            // reference, and removes that head before the write is issued.
            for (Iterator<String> ii = mDataSendQueue.keySet().iterator(); ii.hasNext();)
            {
                characteristicUUID = ii.next();
                Deque<Data> dataSendQueue = mDataSendQueue.get(characteristicUUID);

                // remove the first element
                Data dd = dataSendQueue.peekFirst();
                if(data2Sent == dd)
                {
                    dataSendQueue.removeFirst();
                    break;
                }
            }
            writeData(characteristic2Send, data2Sent);
        }
    }

    // do not call writeData directly
    private void writeData(final BluetoothGattCharacteristic characteristic, Data data)
    {
        // value is cast according to type, so a Data whose value does not match its tag throws
        // ClassCastException here.
        switch (data.type)
        {
            case Data.TYPE_STRING:
                characteristic.setValue(((String) data.value));
                BTLog.i("[ble] send string : " + data + "uid:" + characteristic.getUuid() );
                break;

            case Data.TYPE_INT:
                // FORMAT_UINT8 at offset 0 writes one byte, so only the low 8 bits are sent; 300
                // goes out as 44.
                characteristic.setValue(((Integer) data.value).intValue(),
                        BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                BTLog.i("[ble] send: int" + data + "uid:" + characteristic.getUuid() );
                break;

            case Data.TYPE_BYTES:
                characteristic.setValue(((byte[]) data.value));
                BTLog.i("[ble] send: bytes" + data + "uid:" + characteristic.getUuid() );
                break;

            case Data.TYPE_NOTIFICATION:
                // Notification requests write the descriptor directly on the calling thread, not
                // through runOnUIThread, and also hold the guard until the next force call.
                mGatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor blaDP = characteristic.getDescriptor(((UUID) data.value));
                if (blaDP == null) {
                    BTLog.i("[ble] send descriptor is null " + characteristic.getUuid());
                    // The item has already been dequeued, so a missing descriptor just moves on to
                    // the next queued item.
                    nextDataSendForce();
                    return;
                }
                blaDP.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mGatt.writeDescriptor(blaDP);
                mReadyForSendFlag = false;
                BTLog.i("[ble] send: notify" + characteristic.getUuid() );
                return;
            default:
                BTLog.i("[ble] send: notify not the type");
                break;
        }

        // setValue happens on the calling thread, but the write itself runs on the main thread,
        // posted if needed; mGatt is checked again because it may have been cleared before a
        // posted task runs.
        runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mGatt != null) {
                    mGatt.writeCharacteristic(characteristic);
                }
            }
        });
        // Set immediately, before a posted write has run, so a second call cannot issue another
        // write meanwhile.
        mReadyForSendFlag = false;
    }

    private void runOnUIThread(Runnable runnable)
    {
        // Runs inline when already on the main thread, keeping order with the caller.
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            runnable.run();
        }
        else
        {
            mMainThreadHandler.post(runnable);
        }

    }

    /**
     * Returns 0 for a UUID that was never queued.
     */
    public synchronized int getNeedSendDataSize(String characterID){
        if (mDataSendQueue != null) {
            Deque<Data> devices = mDataSendQueue.get(characterID);
            return devices==null?0:devices.size();
        }
        return 0;
    }

    /**
     * Empties every queue but keeps the keys and leaves the send flag unchanged, so a write in
     * flight still has to be completed with nextDataSendForce.
     */
    public synchronized void clearData(){
        Set<Map.Entry<String, Deque<Data>>> entrys = mDataSendQueue.entrySet();
        for (Map.Entry<String, Deque<Data>> entry : entrys){
            Queue<Data> data = entry.getValue();
            if(data!=null)
                data.clear();
        }
    }
}
