/*
 * Integer codes for the driving state and the parking states, where 2 to 4 are parking sub-states,
 * plus a check for the driving code.
 */
package com.zenvaria.app.roav.fmplayer_f2.config;

public class ChargerState {
    /** 驾驶中 */
    public static final int IN_CAR = 1;
    /** 停车中-首次搜索gps中 */
    public static final int PARKING_RECORD_LOCATING = 3;

    /** 停车中-已经搜索到gps*/
    public static final int PARKING_FIND_GPS_NORMAL = 4;

    /** 停车中-无记录*/
    public static final int PARKING_NO_RECORD = 2;


    /**
     * 状态是否为驾驶中
     *
     * @param chargerState 状态
     * @return 驾驶中返回true
     */
    public static boolean isDriving(int chargerState) {
        // Only IN_CAR (1) counts as driving; every parking code returns false.
        return IN_CAR == chargerState;
    }

}
