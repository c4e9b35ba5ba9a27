/*
 * Enables notifications as soon as the state is entered and waits for event 4 to learn the
 * outcome: success moves to state 3, while a failed request or a failed event status moves to
 * state 9.
 */
package com.nortetia.roav.bluetooth.ota;

import android.bluetooth.BluetoothGatt;

public class StateEnableNotification extends StateBase {
    protected StateEnableNotification(OtaIUpLoader stateMachine) {
        super(stateMachine);
    }

    @Override
    public void enter() {
        super.enter();
        int status = otaIUpLoader.enableNotification();
        // Checked immediately, so a request that cannot be issued leaves the state without waiting
        // for event 4.
        if(status != BluetoothGatt.GATT_SUCCESS) {
            otaIUpLoader.transitionTo(9, status);
        }
    }

    @Override
    public boolean processEvent(int event, int status) {
        boolean handled = false;
        switch (event) {
            case 4:
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    otaIUpLoader.transitionTo(3, status);
                } else {
                    otaIUpLoader.transitionTo(9, status);
                }
                handled = true;
                break;
        }
        // Events other than 4 return false and are left unhandled by this state.
        return handled;
    }

    @Override
    public String toString() {
        return "EnableNotificationState";
    }
}
