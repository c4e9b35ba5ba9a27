/*
 * Shared constants: default serial numbers for three device variants, an LED tag, and four
 * notification channel IDs, each paired with its own notification flag numbered 1 to 4.
 */
package com.nortetia.roav.spectrum.config;

public interface F3Constant {

    String SPECTRUM_DEFAULT_SN = "R5121X0000001111";
    String SPECTRUM_DEFAULT_SN_F1W = "R5122X0000001111";
    String SPECTRUM_LITE_F1L = "R5123X0000001111";

    String LED_TAG = "ledTag";

    String LOCATION_CHANNEL_ID = "RoavAutoRecordParked";
    int NOTIFICATION_LOCATION_FLAG = 1;

    String CONNECTED_ORE_FOREGROUND = "RoavConnectedOreForeground";
    int NOTIFICATION_CONNECT_FLAG = 2;

    String VOLTAGE_CHANNEL_ID = "RoavAutoRecordVoltage";
    int NOTIFICATION_VOLTAGE_FLAG = 3;

    String ALERT_CHANNEL_ID = "RoavAlert";
    int NOTIFICATION_ALERT_FLAG = 4;

}
