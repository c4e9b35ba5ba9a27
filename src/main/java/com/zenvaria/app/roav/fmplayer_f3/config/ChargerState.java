/*
 * Integer codes for the charger's states, from 1 while driving to 4 once the parked location has
 * been found; isDriving is true only for code 1.
 */
package com.zenvaria.app.roav.fmplayer_f3.config;

public class ChargerState {
    //车内行车状态
    public static final int IN_CAR = 1;
    //停车还未存储记录
    public static final int PARKING_NO_RECORD = 2;
    //停车存储记录中，并定位中
    public static final int PARKING_RECORD_LOCATING = 3;
    //停车存储记录完成，并定位成功
    public static final int PARKING_FIND_GPS_NORMAL = 4;

    public static boolean isDriving(int chargerState) {
        return IN_CAR == chargerState;
    }

}
