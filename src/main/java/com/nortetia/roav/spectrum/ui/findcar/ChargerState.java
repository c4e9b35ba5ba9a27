/*
 * Integer codes for the car-finder state; isDriving counts only IN_CAR (1) as driving.
 */
package com.nortetia.roav.spectrum.ui.findcar;

public class ChargerState {

    public static final int PARKING_RECORD_LOCATING = 3;
    public static final int IN_CAR = 1;
    public static final int PARKING_NO_RECORD = 2;
    public static final int PARKING_FIND_GPS_NORMAL = 4;

    public static boolean isDriving(int state) {
        return IN_CAR == state;
    }

}
