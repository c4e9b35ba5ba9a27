/*
 * Sends command 3 carrying the uploader's CRC32 value on entry and then waits for reply events; a
 * failed event 6 or any event 7 ends in state 9, and unlisted events are left unhandled.
 */
package com.nortetia.roav.bluetooth.ota;

import android.bluetooth.BluetoothGatt;

public class StateVerification extends StateBase {
    protected StateVerification(OtaIUpLoader stateMachine) {
        super(stateMachine);
    }

    @Override
    public void enter() {
        super.enter();
        // Only the result of issuing the command is checked here; later outcomes arrive as events
        // 6 and 7.
        int status = otaIUpLoader.sendCommand(3, otaIUpLoader.getCrc32Value());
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
                otaIUpLoader.transitionTo(9, status);
                break;
        }
        return handled;
    }

    @Override
    public String toString() {
        return "VerificationState";
    }
}
