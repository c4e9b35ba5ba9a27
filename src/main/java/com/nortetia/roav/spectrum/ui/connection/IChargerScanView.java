package com.nortetia.roav.spectrum.ui.connection;

import android.bluetooth.BluetoothDevice;

import com.nortetia.roav.base.ui.IView;

/**
 * A screen that scans for chargers and connects one, as ChargerConnectionPresenter drives it.
 */
public interface IChargerScanView extends IView {

    void openBT();

    void startBTScan();

    void showStopScanUI();

    void onConnectSuccess();

    void onConnectFail();

    void showFailedConnectTip();

    void addDevice(BluetoothDevice device);

    void showBTClosed();

    void showBTOpened();
}
