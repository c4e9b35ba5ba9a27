/*
 * Waits for event 1 and then starts the upload by moving to state 1; any other event is ignored,
 * and exit is overridden to do nothing.
 */
package com.nortetia.roav.bluetooth.ota;

public class StateIdle extends StateBase {
    protected StateIdle(OtaIUpLoader stateMachine) {
        super(stateMachine);
    }

    @Override
    public void handleEvent(StateBase toState, int event, int status) {
        if(event == 1) {
            otaIUpLoader.transitionTo(1, 0);
        }
    }

    @Override
    public void exit() {
    }

    @Override
    public String toString() {
        return "IdleState";
    }
}
