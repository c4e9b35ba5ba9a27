/*
 * Reacts to Bluetooth adapter on/off broadcasts. When the adapter turns off on API 28 or newer, it
 * checks two things: the transfer utility must report a connection, and the stored device name
 * must match one of the known prefixes. If both hold, it asks the device manager to disconnect the
 * stored MAC address, creating the manager through the application first if none exists yet. When
 * the adapter turns on, it re-creates the manager and posts an OpenBluetooth event, which
 * BluetoothStateService handles by fetching the manager and re-registering its listeners.
 */
package com.zenvaria.app.roav.fmplayer.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zenvaria.app.roav.bt.bean.OpenBluetooth;
import com.zenvaria.app.roav.fmplayer.CustomApplication;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

import org.greenrobot.eventbus.EventBus;

public class BluetoothStateChangeReceiver extends BroadcastReceiver {
    /**
     * Name prefixes matched by isConnectedDevice. The candidate name is upper-cased before
     * matching but these entries are not, so they must stay upper-case to match at all.
     */
    private final static String[] devices = {"ROAV F2", "ROAV F3"};

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra defaults to ERROR, which lands in the default branch and does
            // nothing.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.d("MISS", " BluetoothStateChangeReceiver ---- Foreground");
                    try {
                        // Below API 28 the adapter turning off triggers no disconnect here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            if (BluetoothTransferUtils.getInstance(context).isConnected()) {
                                String deviceName = CommonPreferenceUtil.getIntance(context).getBluetoothDeviceName();
                                if (isConnectedDevice(deviceName)) {
                                    // The MAC comes from preferences, which the service writes
                                    // when a BLE device connects. An invalid address makes
                                    // getRemoteDevice throw, and the surrounding catch swallows
                                    // it.
                                    BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CommonPreferenceUtil.getIntance(context).getMacAddress());
                                    BluetoothDeviceManager bluetoothDeviceManager = BluetoothTransferUtils.getInstance(context).getBluetoothDeviceManager();
                                    if (bluetoothDeviceManager != null) {
                                        bluetoothDeviceManager.disconnect(bluetoothDevice);
                                    } else {
                                        // The manager may not exist yet, so it is created once and
                                        // fetched again. If it is still null, nothing is
                                        // disconnected.
                                        CustomApplication.getInstance().initBluetoothManager();
                                        bluetoothDeviceManager = BluetoothTransferUtils.getInstance(context).getBluetoothDeviceManager();
                                        if (bluetoothDeviceManager != null) {
                                            bluetoothDeviceManager.disconnect(bluetoothDevice);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    // The manager is initialised before the event is posted, so the service's
                    // onOpenBluetooth can fetch a non-null manager when it handles the event.
                    CustomApplication.getInstance().initBluetoothManager();
                    EventBus.getDefault().post(new OpenBluetooth());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true when the upper-cased name starts with any entry of devices. For example, the
     * first entry written in lower case and followed by any suffix matches. A null name returns
     * false without looping.
     */
    public static boolean isConnectedDevice(String nameHeader) {
        boolean isConnected = false;
        if (nameHeader != null) {
            for (String device : devices) {
                if (nameHeader.toUpperCase().startsWith(device)) {
                    isConnected = true;
                    return isConnected;
                }
            }
        }
        return isConnected;
    }
}
