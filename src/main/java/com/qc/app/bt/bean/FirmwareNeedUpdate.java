/*
 * Mutable holder for one flag that says whether a firmware update is needed. The constructor sets
 * it, and the setter can change it afterwards.
 */
package com.qc.app.bt.bean;

public class FirmwareNeedUpdate {
    private boolean isFirmwareNeedUpdate;

    public FirmwareNeedUpdate(boolean need) {
        isFirmwareNeedUpdate = need;
    }

    public boolean isFirmwareNeedUpdate() {
        return isFirmwareNeedUpdate;
    }

    public void setFirmwareNeedUpdate(boolean firmwareNeedUpdate) {
        isFirmwareNeedUpdate = firmwareNeedUpdate;
    }
}
