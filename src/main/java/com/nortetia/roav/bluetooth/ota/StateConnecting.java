/*
 * Connecting state: it starts the timeout and asks the uploader to connect. A successful CONNECTED
 * event sets up the characteristics and moves to state 2, while any failure moves to state 9.
 */
package com.nortetia.roav.bluetooth.ota;

public class StateConnecting extends StateBase {

    protected StateConnecting(OtaIUpLoader loader) {
        super(loader);
    }

    @Override
    public void enter() {
        super.enter();
        int status = otaIUpLoader.connect();
        if(status != 0) {
            otaIUpLoader.transitionTo(9, status);
        }
    }

    @Override
    public boolean processEvent(int eventId, int status) {
        boolean isProcess = true;
        switch (eventId) {
            case OtaEvent.EVENT_CONNECTED:
                // A non-zero event status skips handleConnected and goes straight to finish with
                // that status.
                if(status == 0) status = otaIUpLoader.handleConnected();
                if (status == 0) {
                    otaIUpLoader.transitionTo(2, status);
                }
                else {
                    otaIUpLoader.transitionTo(9, status);
                }
                break;
            default:
                isProcess = false;
                break;
        }
        return isProcess;
    }

    @Override
    public String toString() {
        return "ConnectingState";
    }
}
