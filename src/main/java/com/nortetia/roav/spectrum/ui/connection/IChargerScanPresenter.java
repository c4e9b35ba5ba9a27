/*
 * Presenter side of charger scanning: starting and stopping a scan, and connecting a found device.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.bluetooth.BluetoothDevice;

public interface IChargerScanPresenter {

    void startScan();

    void stopScan();

    void connectDevice(BluetoothDevice device);
}
