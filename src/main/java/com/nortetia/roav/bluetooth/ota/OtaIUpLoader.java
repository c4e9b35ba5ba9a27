/*
 * Abstract base for an uploader. It holds the context, device address, patch path and callback,
 * and declares the steps that state classes call through their otaIUpLoader reference: connecting,
 * command writes, block transfer, timeouts and transitions by state number. The setters only
 * replace fields and start nothing.
 */
package com.nortetia.roav.bluetooth.ota;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

abstract public class OtaIUpLoader implements IOtaUpLoader{
    protected Context mContext;
    protected String mDeviceAddress;
    protected String mPatchFilePath;
    protected OtaCallback mCallback;

    abstract public void start();

    /**
     * state is a number the implementation maps to a state object, and status is handed to that
     * state before it enters.
     */
    abstract public void transitionTo(int state, int status);

    public void setDeviceAddress(String deviceAddress) {
        mDeviceAddress = deviceAddress;
    }

    public void setPatchFilePath(String patchFile) {
        mPatchFilePath = patchFile;
    }

    public void setCallback(OtaCallback callback) {
        mCallback = callback;
    }



    abstract public int getPatchSize();

    abstract public void startTimeout(StateBase state);

    abstract public void stopTimeout();


    abstract public int connect();

    abstract public int handleConnected();

    abstract public int enableNotification();

    abstract public int sendCommand(int cmdId);

    abstract public int sendCommand(int cmdId, short arg);

    abstract public int sendCommand(int cmdId, int arg);

    abstract public int initPatchSize();

    abstract public int initDataTransfer();

    abstract public void deinitDataTransfer();

    abstract public int transferDataBlock();

    abstract public int getCrc32Value();

    abstract public boolean isAllDataTransfered();

    abstract public void handleProgress();

    abstract public void handleFinish(int status);


    /**
     * Maps a GATT status to this package's codes: BluetoothGatt.GATT_SUCCESS becomes 0 and every
     * other value becomes 0xff.
     */
    protected int convertGattStatus(int gattStaus) {
        int status = 0xff;
        switch (gattStaus) {
            case BluetoothGatt.GATT_SUCCESS:
                status = 0;
                break;
        }
        return status;
    }


}
