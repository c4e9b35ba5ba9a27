/*
 * Implements every callback of the device manager's global UI listener with an empty body, so an
 * instance reacts to no event. Because the class is not final, a subclass can override only the
 * callbacks it needs.
 */
package com.qc.app.bt.listener;

import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

public class OnBluetoothDeviceVoltageChangedListener implements BluetoothDeviceManager.OnBluetoothDeviceGlobalUIChangedListener {
    @Override
    public void onBluetoothDeviceVolumeChanged(int volume, boolean update) {

    }

    @Override
    public void onBluetoothDeviceModeChanged(int mode) {

    }

    @Override
    public void onBluetoothDeviceEQChanged(int eq) {

    }

    /**
     * This second EQ overload takes an int and an int array, and, like the others, ignores its
     * arguments.
     */
    @Override
    public void onBluetoothDeviceEQChanged(int i, int[] ints) {

    }

    @Override
    public void onBluetoothDeviceBatteryChanged(int battery, boolean isCharging) {

    }

    @Override
    public void onBluetoothDeviceNameChanged(boolean b) {

    }

    @Override
    public void onBluetoothDeviceNameChanged(int i, boolean b) {

    }

    @Override
    public void onBluetoothDeviceVoltageChanged(int voltage) {

    }

    @Override
    public void onBluetoothDeviceKeyChanged(int keyCode, int longPressOrRepeat) {

    }
}
