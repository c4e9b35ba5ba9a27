/*
 * Drives the block-by-block upload of the patch data. Entering sets up the transfer and sends the
 * first block. Each successful event 5 reports progress and sends the next block under a fresh
 * timeout. The state moves to 7 once all data has gone, or to 9 on any nonzero status, and leaving
 * it tears the transfer down.
 */
package com.nortetia.roav.bluetooth.ota;

import android.bluetooth.BluetoothGatt;

public class StateDataTransfer extends StateBase {
    protected StateDataTransfer(OtaIUpLoader stateMachine) {
        super(stateMachine);
    }

    @Override
    public void enter() {
        super.enter();
        // The first block is sent only if setup returned 0, so a failure status from either call
        // reaches the single check below.
        int status = otaIUpLoader.initDataTransfer();
        if(status == 0)
            status = otaIUpLoader.transferDataBlock();
        if(status != 0) {
            otaIUpLoader.transitionTo(9, status);
        }
    }

    @Override
    public boolean processEvent(int event, int status) {
        boolean handled = false;
        switch (event) {
            case 5:
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    otaIUpLoader.handleProgress();
                    if(otaIUpLoader.isAllDataTransfered()) {
                        otaIUpLoader.transitionTo(7, status);
                    } else {
                        // restart the timeout before sending the next block
                        otaIUpLoader.stopTimeout();
                        otaIUpLoader.startTimeout(this);
                        status = otaIUpLoader.transferDataBlock();
                    }
                }

                // Reached both for a failed event status and for a nonzero result from sending the
                // next block, which overwrote status above.
                if(status != BluetoothGatt.GATT_SUCCESS) {
                    otaIUpLoader.transitionTo(9, status);
                }
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    public void exit() {
        super.exit();
        // Runs on every exit, including exits to state 9, so transfer resources are released
        // whichever way the upload ends.
        otaIUpLoader.deinitDataTransfer();
    }

    @Override
    public String toString() {
        return "DataTransferState";
    }
}
