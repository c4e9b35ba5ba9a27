/*
 * Shared compile-time constants: integer event codes, request and result codes for activity and
 * permission round-trips, string keys, device serial prefixes and server endpoints. As interface
 * fields they are implicitly public, static and final, so importers and implementers read them
 * directly.
 */
package com.qc.app.library.utils.other;

import com.nortetia.roav.utils.ServerAddress;

public interface Constants {
    static final int CONNECTED = 1;
    static final int DISCONNECTED = 0;
    /**
     * BLUETOOTH_OPEN has the value 0, the same as DISCONNECTED. A switch that handled both in one
     * place could not tell them apart.
     */
    static final int BLUETOOTH_OPEN = 0;

    /**
     * The event codes 2 to 27 are all distinct, and 11 is not used. CAPTURE_BACK has the same
     * value 7 as CAMERA_REQUEST_CODE below.
     */
    static final int BLUETOOTH_STATE = 2;
    static final int FM_SENDER_READY = 3;
    static final int NEED_TAKE_PHOTO = 4;
    static final int SHOW_LOCATION = 5;
    static final int DISTANCE_UNIT_CHANGE = 6;
    static final int CAPTURE_BACK = 7;
    static final int SET_ALARM_TIME = 8;
    static final int CANCEL_ALARM_TIME = 9;
    static final int EDIT_CAR_POSITION = 10;
    static final int MUSIC_MODE = 13;
    static final int REFRESH_MAP = 14;
    static final int PLAY_MODE = 15;
    static final int VOICE_SEX = 16;
    static final int ANSWER_MODE = 17;

    static final int USB_PLUGIN = 12;
    static final int FM_MODE = 18;
    static final int FM_BAND_RANGE = 19;
    static final int GET_SN_NUMBER = 20;
    static final int FIRMWARE_NEED_UPDATE = 21;
    static final int OPEN_NEW_SETTING = 22;
    static final int FM_SIGNAL = 23;
    static final int FM_EMPTY_FREQUENCY = 24;
    static final int FM_UPDATE_SET = 25;
    static final int F1_BLUETOOTH_STATE = 26;
    static final int VOLTAGE_MODE = 27;
    static final String FM_PITCH = "fm_pitch";
    static final String FM_UPDATE = "fm_update";

    String CONNECT_JUMP_FLAG = "connect_jump_flag";
    /**
     * FINISH_CONNECT_ACTIVITY equals CONNECTED (1).
     */
    int FINISH_CONNECT_ACTIVITY = 1;

    static final String DEVICE_F2_SN = "R5111CB024";
    static final String DEVICE_F3_SN = "R5132CB024";

    /**
     * The request and result codes form a pair, 1001 and 1002.
     */
    int REQUEST_CODE_FROM_FM = 1001;
    int RESULT_CODE_FROM_FM = 1002;

    int CAMERA_REQUEST_CODE = 7;

    int CAR_LOCATION = 100;

    static final String PRODUCT_NAME = "Roav";
    /**
     * Each endpoint string is passed through ServerAddress.of when the interface is first
     * initialised. The stored value is whatever that method returns, not necessarily the literal.
     */
    static final String HELP = ServerAddress.of("http://203.0.113.10/help/help.html");
    static final String HELP_F3 = ServerAddress.of("http://203.0.113.10/help/f3_help.html");
    static final String USER_FEEDBACK = ServerAddress.of("http://feedback.example/v1/feedback/report");
    static final String HARDWARE_NAME = "roav_ota";


    String ZTE_AXON_B2017G = "ZTE";

    int AlarmNotifyId = 101;

    int MY_PERMISSIONS_REQUEST_CAMERA = 201;

    // 谷歌服务包名
    String GoogleServicePackageName = "com.google.android.gms";
    // 谷歌商店包名
    String GooglePlayPackageName = "com.android.vending";
}
