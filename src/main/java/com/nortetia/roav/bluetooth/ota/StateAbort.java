/*
 * Abort state: on entry it writes command 7 and requests finish with 133, starting no timeout and
 * ignoring all events.
 */
package com.nortetia.roav.bluetooth.ota;

public class StateAbort extends StateBase {

    protected StateAbort(OtaIUpLoader loader) {
        super(loader);
    }

    @Override
    public void enter() {
        otaIUpLoader.sendCommand(7);
        otaIUpLoader.transitionTo(9, 133);
    }

    @Override
    public void handleEvent(StateBase destState, int eventId, int status) {

    }

    @Override
    public String toString() {
        return "AbortState";
    }
}
