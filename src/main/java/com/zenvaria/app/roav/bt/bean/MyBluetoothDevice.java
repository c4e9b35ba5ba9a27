/*
 * Wraps a scanned Bluetooth device with a drawable ID and a connection flag. Equality and hashing
 * depend only on the device address, so collections treat repeated scans of one device as one
 * entry.
 */
package com.zenvaria.app.roav.bt.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索到的设备：蓝牙设备、显示的图片与是否已连接。同一地址视为同一设备。
 */
public class MyBluetoothDevice {

    private BluetoothDevice bluetoothDevice;

    private int image;

    private boolean connected;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    private String getAddress() {
        return bluetoothDevice == null ? null : bluetoothDevice.getAddress();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MyBluetoothDevice)) {
            return false;
        }
        String address = getAddress();
        // A null address equals only the same instance, never another wrapper; the image and
        // connected fields are ignored.
        return address != null && address.equals(((MyBluetoothDevice) o).getAddress());
    }

    @Override
    public int hashCode() {
        String address = getAddress();
        // A null address hashes to 0, which is consistent with equals.
        return address == null ? 0 : address.hashCode();
    }
}
