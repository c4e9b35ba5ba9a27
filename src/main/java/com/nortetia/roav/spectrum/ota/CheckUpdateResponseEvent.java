/*
 * EventBus message carrying the server's update-check response; CheckUpdatemanager posts it after
 * a passive check, unless an OTA has started in the meantime.
 */
package com.nortetia.roav.spectrum.ota;

public class CheckUpdateResponseEvent {

    private UpdateDataResponse mUpdateDataResponse;

    public CheckUpdateResponseEvent(UpdateDataResponse dataResponse) {
        mUpdateDataResponse = dataResponse;
    }

    public UpdateDataResponse getUpdateDataResponse() {
        return mUpdateDataResponse;
    }

    public void setUpdateDataResponse(UpdateDataResponse updateDataResponse) {
        mUpdateDataResponse = updateDataResponse;
    }

}
