/*
 * Sends command 1 on entry and then tracks two events: event 6 only matters when it fails, while
 * event 7 decides the outcome, moving to state 4 on success or state 9 on failure.
 */
package com.nortetia.roav.bluetooth.ota;

import android.bluetooth.BluetoothGatt;

public class StatePrepareDownload extends StateBase{

    protected StatePrepareDownload(OtaIUpLoader stateMachine) {
        super(stateMachine);
    }

    @Override
    public void enter() {
        super.enter();
        int status = otaIUpLoader.sendCommand(1);
        if(status != BluetoothGatt.GATT_SUCCESS) {
            otaIUpLoader.transitionTo(9, status);
        }
    }

    @Override
    public boolean processEvent(int event, int status) {
        boolean handled = false;
        switch (event) {
            // A successful event 6 is consumed without a transition, so the state keeps waiting
            // for event 7.
            case 6:
                handled = true;
                if(status != BluetoothGatt.GATT_SUCCESS) {
                    otaIUpLoader.transitionTo(9, status);
                }
                break;
            case 7:
                handled = true;
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    otaIUpLoader.transitionTo(4, status);
                } else {
                    otaIUpLoader.transitionTo(9, status);
                }
                break;
        }

        // Returns false for any event other than 6 or 7.
        return handled;
    }
    @Override
    public String toString() {
        return "PrepareDownloadState";
    }
}
