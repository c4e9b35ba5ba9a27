package com.zenvaria.app.roav.fmplayer_f3.utils;

import java.util.Locale;

public class Utils {

    /**
     * @return a duration in milliseconds as minutes:seconds ("02:05"), with hours in front from
     * one hour on ("1:02:05"); a negative duration shows as 00:00
     */
    public static String showTime(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
