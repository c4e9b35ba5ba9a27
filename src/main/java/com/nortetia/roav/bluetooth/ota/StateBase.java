/*
 * Default state behaviour. Entering starts the uploader's timeout and exiting stops it. Abort and
 * disconnect events request states 8 and 9 from any state. Other events reach processEvent only
 * when this state is the latest transition target.
 */
package com.nortetia.roav.bluetooth.ota;

public class StateBase {
    OtaIUpLoader otaIUpLoader;

    private int mStatus;

    protected StateBase(OtaIUpLoader loader) {
        this.otaIUpLoader = loader;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void enter() {
        otaIUpLoader.startTimeout(this);
    }

    public void exit() {
        otaIUpLoader.stopTimeout();
    }

    /**
     * Subclasses return true when they handled the event; returning false for a timeout leads to
     * the finish state.
     */
    public boolean processEvent(int eventId, int status) { return false; }

    public void handleEvent(StateBase destState, int eventId, int status) {
        switch (eventId) {
            case OtaEvent.EVENT_ABORT:
                otaIUpLoader.transitionTo(8, status);
                break;
            case OtaEvent.EVENT_DISCONNECTED:
                otaIUpLoader.transitionTo(9, status);
                break;
            default:
                if (this == destState) {
                    boolean hasProcessSuccess = processEvent(eventId, status);
                    if(!hasProcessSuccess && eventId == OtaEvent.EVENT_TIMEOUT) {
                        otaIUpLoader.transitionTo(9, status);
                    }
                }
                break;
        }
    }
}
