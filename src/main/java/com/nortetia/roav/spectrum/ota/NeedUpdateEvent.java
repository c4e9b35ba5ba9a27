package com.nortetia.roav.spectrum.ota;

/**
 * Posted when it is known whether the charger's firmware needs an update (the red dots follow it).
 */
public class NeedUpdateEvent {
    private final boolean needUpdate;

    public NeedUpdateEvent(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }
}
