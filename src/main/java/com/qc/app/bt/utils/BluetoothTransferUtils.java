/*
 * Lazily created singleton that stores shared Bluetooth connection state. It holds connection and
 * library-connection flags, the device manager, a headset proxy, two device references, a serial
 * string and three app-flow flags. It only holds these values and nothing reacts when one is set,
 * so readers see whatever the last setter wrote. The context field is filled from ContextUtils
 * when the instance is built.
 */
package com.qc.app.bt.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;

import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.library.utils.other.ContextUtils;

public class BluetoothTransferUtils {

    private static BluetoothTransferUtils instance;

    public BluetoothTransferUtils(Context context) {

    }

    /**
     * Both flags start false and are set independently; neither is derived from the other.
     */
    private boolean isConnected;
    private boolean libConnected;
    /**
     * Only the first call builds the instance, so a context passed on a later call has no effect.
     */
    public static BluetoothTransferUtils getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothTransferUtils(context);
        }
        return instance;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isLibConnected() {
        return libConnected;
    }

    public void setLibConnected(boolean libConnected) {
        this.libConnected = libConnected;
    }

    private BluetoothDeviceManager bluetoothDeviceManager;

    public BluetoothDeviceManager getBluetoothDeviceManager() {
        return bluetoothDeviceManager;
    }

    public void setBluetoothDeviceManager(BluetoothDeviceManager bluetoothDeviceManager) {
        this.bluetoothDeviceManager = bluetoothDeviceManager;
    }

    /**
     * The two device references and the headset start null and change only through their setters.
     */
    private BluetoothDevice canNotConnectedDevice;

    public BluetoothDevice getCanNotConnectedDevice() {
        return canNotConnectedDevice;
    }

    public void setCanNotConnectedDevice(BluetoothDevice canNotConnectedDevice) {
        this.canNotConnectedDevice = canNotConnectedDevice;
    }

    private BluetoothDevice canConnectedDevice;

    public BluetoothDevice getCanConnectedDevice() {
        return canConnectedDevice;
    }

    public void setCanConnectedDevice(BluetoothDevice canConnectedDevice) {
        this.canConnectedDevice = canConnectedDevice;
    }

    private BluetoothHeadset bluetoothHeadset;

    public BluetoothHeadset getBluetoothHeadset() {
        return bluetoothHeadset;
    }

    public void setBluetoothHeadset(BluetoothHeadset headset) {
        this.bluetoothHeadset = headset;
    }

    private String sn;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    private Context context;
    {
        // This instance initializer runs before the constructor body and takes the context from
        // the shared ContextUtils holder.
        context = ContextUtils.getInstance().getContext();
    }

    /**
     * jumpApp and isTimeJump both start false until their setters are called.
     */
    private boolean jumpApp = false;

    public void setCurrentJumpApp(boolean isJump) {
        this.jumpApp = isJump;
    }

    public boolean isCurrentJumpApp() {
        return jumpApp;
    }

    private boolean isTimeJump = false;

    public void setTimeJump(boolean isTime) {
        this.isTimeJump = isTime;
    }

    public boolean isTimeJump() {
        return isTimeJump;
    }

    /**
     * Starts true, so hasManualDisconnection reports a manual disconnection until
     * setManualDisconnection(false) is called.
     */
    private boolean hasManualDisconnection = true;

    public void setManualDisconnection(boolean manual) {
        this.hasManualDisconnection = manual;
    }

    public boolean hasManualDisconnection() {
        return hasManualDisconnection;
    }
}
