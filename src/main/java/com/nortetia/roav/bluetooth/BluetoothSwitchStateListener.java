/*
 * Declares callbacks for the adapter turning on, being on, turning off and being off.
 */
package com.nortetia.roav.bluetooth;

/**
 * 蓝牙开关状态监听
 */
public interface BluetoothSwitchStateListener {

    void onOpening();

    void onOpened();

    void onClosing();

    void onClosed();
}
