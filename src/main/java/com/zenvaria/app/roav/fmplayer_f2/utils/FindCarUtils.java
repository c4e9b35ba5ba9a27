/*
 * Static helpers for the car finder. They format elapsed durations and clock times, parse photo
 * timestamps and convert meters to feet. Each formatter builds its own SimpleDateFormat per call,
 * so no formatter state is shared between threads.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.content.Context;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.qc.app.library.utils.other.ContextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FindCarUtils {

    private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss";
    private static final String TIME_PATTERN_12_HOUR = "hh:mm:ss";
    private static final String TIME_PATTERN_HH_MM = "HH:mm";
    private static final String PHOTO_TIME_PATTERN = "yy:MM:dd HH:mm:ss";

    /**
     * Loaded at class initialisation from the ContextUtils context, so that context must be set
     * before anything touches this class.
     */
    private static final String[] MOTHS = ContextUtils.getInstance().getContext().getResources().getStringArray(R.array.MONTH_ARRAY);
    private static final String TAGS = FindCarUtils.class.getSimpleName();

    /**
     * Splits milliseconds into zero-padded h:m:s. For example, 3,725,000 ms gives hour 1, minute
     * 2, second 5, so "01:02:05". Hours are not capped at 24.
     */
    public static String getHourMinusSecondFormat(long lastTime) {
        long hour;
        long minus;
        long second;
        hour = lastTime / (60 * 60 * 1000);
        minus = (lastTime - hour * 60 * 60 * 1000)
                / (60 * 1000);
        second = (lastTime - hour * 60 * 60 * 1000 - minus * 60 * 1000)
                / 1000;
        return getFormatTime(hour) + ":" + getFormatTime(minus) + ":"
                + getFormatTime(second);
    }

    /**
     * @param lastTime
     * @return HH:mm
     */
    public static String getHHMM(long lastTime) {
        // Locale.US keeps the digits ASCII. The pattern is 24-hour, so 14:05 stays "14:05".
        SimpleDateFormat dtFormatB = new SimpleDateFormat(TIME_PATTERN_HH_MM, Locale.US);
        return dtFormatB.format(new Date(lastTime));
    }


    /**
     * Returns null when the text does not match the colon-separated yy:MM:dd HH:mm:ss pattern, so
     * callers must check for null.
     */
    public static Date getPhotoDate(String dt) {
        SimpleDateFormat dtFormatB = new SimpleDateFormat(PHOTO_TIME_PATTERN,Locale.getDefault());
        Date ret = null;
        try {
            ret = dtFormatB.parse(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static String getFormatTime(int time) {
        if (time < 10) {
            return "0" + time;
        }
        return String.valueOf(time);
    }

    private static String getFormatTime(long time) {
        if (time < 10) {
            return "0" + time;
        }
        return String.valueOf(time);
    }

    /**
     * 米转英尺单位换算
     *
     * @param meter
     * @return
     */
    public static int getFeetFromMeter(float meter) {
        // Uses 3.28 feet per meter and truncates. For example, 10 m becomes 32.8, so 32.
        return (int) (meter * 3.28f);
    }

    /**
     * Builds a text for the time since startTime. Hours are left out when zero; minutes always
     * appear, with the singular form only for exactly 1. For example, 5,460,000 ms gives " 1 hour
     * 31 mins". A startTime of 0 gives " 0 mins".
     */
    public static String getLastTime(Context context, long startTime) {
        if (startTime == 0) {
            return " 0 " + context.getString(R.string.f2_mins);
        }
        long currentTime = System.currentTimeMillis();
        long lastTime = currentTime - startTime;
        StringBuilder stringBuilder = new StringBuilder();
        //计算小时
        int hour = (int) (lastTime / (60 * 60 * 1000));
        if (hour == 0) {
        } else if (hour == 1) {
            stringBuilder.append(" 1 ").append(context.getString(R.string.f2_hour));
        } else {
            //后续s是复数
            stringBuilder.append(" ").append(String.valueOf(hour)).append(" ")
                    .append(context.getString(R.string.f2_hours));
        }
        //计算分钟
        int minus = (int) (lastTime % (60 * 60 * 1000) / (60 * 1000));
        if (minus == 1) {
            stringBuilder.append(" ").append(String.valueOf(minus)).append(" ").append(context.getString(R.string.f2_min));
        } else {
            stringBuilder.append(" ").append(String.valueOf(minus)).append(" ").append(context.getString(R.string.f2_mins));
        }

        return stringBuilder.toString();
    }
}
