/*
 * Ends the upload: entering immediately hands over to state 0, and the exit this triggers reports
 * the stored status through handleFinish.
 */
package com.nortetia.roav.bluetooth.ota;

public class StateFinish extends StateBase {
    protected StateFinish(OtaIUpLoader stateMachine) {
        super(stateMachine);
    }

    @Override
    public void enter() {
        otaIUpLoader.transitionTo(0, 0);
    }

    @Override
    public void exit() {
        int status = getStatus();
        otaIUpLoader.handleFinish(status);
    }

    @Override
    public String toString() {
        return "FinishState";
    }

    /**
     * Overridden with an empty body, so events passed here trigger nothing.
     */
    @Override
    public void handleEvent(StateBase toState, int event, int status) {
    }
}
