/*
 * Opens a GATT connection over Bluetooth LE with autoConnect off. On API 23 and later it calls the
 * public connectGatt with the LE transport. On older releases it builds a BluetoothGatt through
 * reflection on hidden framework members, forces its mAutoConnect field to false and calls its
 * hidden connect method. Reflective handles are looked up once and kept in static fields for later
 * calls. Any exception in the reflective path falls back to the plain connectGatt call without a
 * transport argument.
 */
package com.nortetia.roav.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BLEConnectionUtils {
    /**
     * Passed as the argument list for the hidden no-argument methods.
     */
    private static final Object[] EMPTY_OBJ_ARRAY = {};
    /**
     * Cached reflective handles, null until the first pre-API-23 connection; each is looked up
     * once and reused by later calls.
     */
    private static Method connectMethod;
    private static Field mAutoConnectField;
    private static Method getBluetoothManagerMethod;
    private static Method getBluetoothGattMethod;
    private static Constructor gattConstructor;

    public static BluetoothGatt openGattBackgroundConnection(Context context, BluetoothDevice device, BluetoothGattCallback bluetoothGattCallback){
        BluetoothGatt mBleGatt = null;
        // BluetoothDevice.TRANSPORT_LE and the four-argument connectGatt are public from API 23,
        // so no reflection is needed there.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            mBleGatt = device.connectGatt(context, false,
                    bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            return mBleGatt;
        }

        // use reflect to connect to device in background
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (getBluetoothManagerMethod == null) {
                getBluetoothManagerMethod = BluetoothAdapter.class.getDeclaredMethod("getBluetoothManager");
            }
            // Access is granted just around the call and taken away again afterwards, the same
            // pattern used for the constructor, field and connect method below.
            getBluetoothManagerMethod.setAccessible(true);
            Object iBluetoothManager = getBluetoothManagerMethod.invoke(adapter, EMPTY_OBJ_ARRAY);
            getBluetoothManagerMethod.setAccessible(false);

            if (getBluetoothGattMethod == null) {
                getBluetoothGattMethod = Class.forName("android.bluetooth.IBluetoothManager").getDeclaredMethod("getBluetoothGatt");
            }
            Object iBluetoothGatt = getBluetoothGattMethod.invoke(iBluetoothManager, EMPTY_OBJ_ARRAY);

            if (gattConstructor == null) {
                // The hidden constructor takes a transport int from Lollipop on and none before
                // it, so the signature chosen must match the argument array built below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    gattConstructor = BluetoothGatt.class.getDeclaredConstructor(new Class[]{Context.class, Class.forName("android.bluetooth.IBluetoothGatt"), BluetoothDevice.class, Integer.TYPE});
                }else{
                    gattConstructor = BluetoothGatt.class.getDeclaredConstructor(new Class[]{Context.class, Class.forName("android.bluetooth.IBluetoothGatt"), BluetoothDevice.class});
                }
            }
            gattConstructor.setAccessible(true);
            // Same version test as the constructor lookup, so the arguments match the cached
            // constructor signature.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBleGatt = (BluetoothGatt) gattConstructor.newInstance(new Object[]{context, iBluetoothGatt, device, Integer.valueOf(BluetoothDevice.TRANSPORT_LE)});
            } else {
                mBleGatt = (BluetoothGatt) gattConstructor.newInstance(new Object[]{context, iBluetoothGatt, device});
            }
            gattConstructor.setAccessible(false);

            if (mAutoConnectField == null) {
                mAutoConnectField = BluetoothGatt.class.getDeclaredField("mAutoConnect");
            }
            mAutoConnectField.setAccessible(true);
            // mAutoConnect is set to false before connect is called, matching the false passed to
            // connect.
            mAutoConnectField.set(mBleGatt, false);
            mAutoConnectField.setAccessible(false);
            if (connectMethod == null) {
                connectMethod = BluetoothGatt.class.getDeclaredMethod("connect", new Class[]{Boolean.class, BluetoothGattCallback.class});
            }
            connectMethod.setAccessible(true);
            connectMethod.invoke(mBleGatt, new Object[]{false, bluetoothGattCallback});
            connectMethod.setAccessible(false);
        } catch (Exception e) {
            // reflect exception, call api in normal way
            mBleGatt = device.connectGatt(context, false, bluetoothGattCallback);
        }

        // Holds either the reflectively built object or, when any reflective step threw, the one
        // from the fallback connectGatt call.
        return mBleGatt;
    }
}
