/*
 * Static helpers for the Bluetooth adapter and for matching devices. Three adapter helpers check,
 * turn on or turn off the adapter, and each treats a missing adapter as no Bluetooth. The matching
 * helpers do one of two things. They compare a MAC prefix built by getMacAddressHeader with a
 * fixed prefix list chosen by a type code, or they test whether a name starts with an entry from a
 * fixed list, after uppercasing the input.
 */
package com.qc.app.bt.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class BluetoothUtil {

    public static final String macAddress = "c9:3b:01;" + "c9:3b:02;";
    private static final String [] macs = new String[]{"C93B01", "C93B02"};
    private static final String [] names = new String[]{"ROAV SPECTRUM", "ROAV HALO", "SPECTRUMLITE"};
    private static final String [] devices = new String[]{"ROAV SPECTRUM", "ROAV HALO", "ROAV F2", "ROAV F3", "SPECTRUMLITE"};

    /**
     * 判断是否支持蓝牙并且蓝牙已打开
     * @return 如果支持且已打开则true，否则false
     */
    public static boolean isBluetoothEnable() {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null)
            return false;
        else {
            return mBluetoothAdapter.isEnabled();
        }
    }

    /**
     * 判断是否支持蓝牙并且程序自动打开蓝牙
     * @return 如果支持则true，不支持false
     */
    public static boolean enableBluetooth(Context context) {

        BluetoothAdapter mBluetoothAdapter = null;

            // On API 17 and lower the default adapter is used; newer versions get the adapter from
            // the system BluetoothManager service.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } else {
                BluetoothManager bluetoothManager =
                        (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }

        if (mBluetoothAdapter == null)
            return false;
        else {
            if (mBluetoothAdapter.isEnabled())
                return true;
            else {
                // enable only starts the switch-on, so the adapter may not be on yet when this
                // returns true.
                mBluetoothAdapter.enable();
                return true;
            }
        }
    }

    public static void disableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            }
        }
    }

    public static String getMacAddressHeader(String address) {
        String content = null;
        if (!TextUtils.isEmpty(address)) {
            // Example: "aa:bb:cc:dd:ee:ff" is uppercased and split into six parts, giving
            // "AABBCC". Fewer than six parts gives null, and so does a null or empty address.
            String[] data = address.toUpperCase().split(":");

            if (data != null && data.length >= 6) {
                content = "" + data[0]+data[1]+data[2];
            }
        }
        return content;
    }

    /**
     * Type 0 accepts either entry of macs, type 2 only the first and type 3 only the second. Any
     * other type, or a null prefix, gives false. The comparison is exact, so pass the uppercase,
     * colon-free form that getMacAddressHeader returns.
     */
    public static boolean isCanConnectDevice(int type, String deviceHead) {
        if (deviceHead != null) {

            if (type == 0) {
                for (String device : macs) {
                    if (deviceHead.equals(device)) {
                        return true;
                    }
                }
            } else if (type == 2) {
                return deviceHead.equals(macs[0]);
            } else if (type == 3) {
                return deviceHead.equals(macs[1]);
            }
        }
        return false;
    }

    /**
     * Only the input is uppercased. A name matches if it starts with any entry of names, so a
     * longer name with a suffix still matches.
     */
    public static boolean isCanConnectDevice(String deviceHead) {
        if (deviceHead != null) {
            for (String device : names) {
                if ((deviceHead.toUpperCase()).startsWith(device)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 判断当前连接的蓝牙名字
    public static boolean isCanUseDevice(String deviceHead) {
        if (deviceHead != null) {
            for (String device : devices) {
                if ((deviceHead.toUpperCase()).startsWith(device)) {
                    return true;
                }
            }
        }
        return false;
    }
}
