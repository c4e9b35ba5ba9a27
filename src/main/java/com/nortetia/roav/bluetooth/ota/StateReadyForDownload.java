/*
 * Sends command 2 with the patch size on entry, then waits for event 7 to move on to state 5 on
 * success or to state 9 otherwise; a failed event 6 also ends in state 9, while a successful one
 * is consumed with no transition.
 */
package com.nortetia.roav.bluetooth.ota;

import android.bluetooth.BluetoothGatt;

public class StateReadyForDownload extends StateBase {
    protected StateReadyForDownload(OtaIUpLoader stateMachine) {
        super(stateMachine);
    }

    @Override
    public void enter() {
        super.enter();
        // The size is narrowed to 16 bits before sending, so a value above 32767 wraps; for
        // example 70000 becomes 4464.
        short patchSize = (short) otaIUpLoader.initPatchSize();
        int status = otaIUpLoader.sendCommand(2, patchSize);
        if(status != BluetoothGatt.GATT_SUCCESS) {
            otaIUpLoader.transitionTo(9, status);
        }
    }

    @Override
    public boolean processEvent(int event, int status) {
        boolean handled = false;
        switch (event) {
            case 6:
                handled = true;
                if(status != BluetoothGatt.GATT_SUCCESS) {
                    otaIUpLoader.transitionTo(9, status);
                }
                break;
            case 7:
                handled = true;
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    otaIUpLoader.transitionTo(5, status);
                } else {
                    otaIUpLoader.transitionTo(9, status);
                }
                break;
        }
        return handled;
    }

    @Override
    public String toString() {
        return "ReadyForDownloadState";
    }
}
