package com.nortetia.roav.location.output;

/**
 * Records the parking spot: one good fix, or failure.
 */
public interface ILocationRecordHelper {

    void startRecordLocation(LocationRecordListener listener);

    void cancelRecord();
}
