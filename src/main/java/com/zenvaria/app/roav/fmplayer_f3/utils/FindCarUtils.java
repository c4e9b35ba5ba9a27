/*
 * Static helpers for the find-car feature. They format durations and clock times, parse photo
 * timestamps and convert accuracy to feet. getLastTime builds an elapsed-time phrase from string
 * resources.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.content.Context;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.qc.app.library.utils.other.ContextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FindCarUtils {

    private static final String TAGS = FindCarUtils.class.getSimpleName();

    /**
     * Loaded when the class first initializes, so ContextUtils must already hold a context before
     * any method here is called.
     */
    private static final String[] MOTHS =ContextUtils.getInstance().getContext().getResources().getStringArray(R.array.MONTH_ARRAY);

    private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss";

    private static final String TIME_PATTERN_HH_MM = "HH:mm";

    private static final String PHOTO_TIME_PATTERN = "yy:MM:dd HH:mm:ss";

    private static final String TIME_PATTERN_12_HOUR = "hh:mm:ss";

    /**
     * Splits milliseconds into hours, minutes and seconds, each padded to two digits. For example,
     * 3,723,000 becomes "01:02:03". Hours of 100 or more are printed in full.
     */
    public static String getHourMinusSecondFormat(long lastTime) {
        long hour = lastTime / (60 * 60 * 1000);
        long min = ((lastTime - hour * 60 * 60 * 1000) / (60 * 1000));
        long s = (lastTime - hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
        return getFormatTime(hour) + ":" + getFormatTime(min) + ":" + getFormatTime(s);
    }

    /**
     * Uses the device's default locale and time zone.
     */
    public static String getHHMM(long lastTime) {
        SimpleDateFormat dtFormatB = new SimpleDateFormat(TIME_PATTERN_HH_MM, Locale.getDefault());

        return dtFormatB.format(new Date(lastTime));

    }

    /**
     * Parses "yy:MM:dd HH:mm:ss" text and returns null when parsing fails, so callers must check
     * for null.
     */
    public static Date getPhotoDate(String time) {
        SimpleDateFormat dtFormatB = new SimpleDateFormat(PHOTO_TIME_PATTERN, Locale.getDefault());
        Date date1;
        try {
            date1 = dtFormatB.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            date1 = null;
        }
        return date1;
    }

    private static String getFormatTime(int time) {
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    private static String getFormatTime(long time) {
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    /**
     * Truncates rather than rounds, so 10 m gives 32.8, which becomes 32.
     */
    public static int getFeetFromMeter(float accuracy) {
        return (int) (accuracy * 3.28f);
    }

    /**
     * A lastTime of 0 means no time is stored and gives " 0 mins". Otherwise the elapsed time
     * since lastTime is split into hours and leftover minutes, with singular or plural strings.
     * For example, 5,400,000 ms gives " 1 hour 30 mins". A zero hour is omitted, but minutes
     * always appear. The result starts with a space.
     */
    public static String getLastTime(Context context, long lastTime) {
        String result;
        if (lastTime == 0) {
            result = " 0 " + context.getString(R.string.f3_mins);
        } else {
            long now = System.currentTimeMillis();
            long last = now - lastTime;
            StringBuilder hourMinStr = new StringBuilder();
            int hour = (int) (last / (60 * 60 * 1000));
            if (hour != 0) {
                if (hour == 1) {
                    hourMinStr.append(" 1 ").append(context.getString(R.string.f3_hour));
                } else {
                    hourMinStr.append(" ").append(String.valueOf(hour)).append(" ").append(context.getString(R.string.f3_hours));
                }
            }
            int minute = (int) (last % (60 * 60 * 1000) / (60 * 1000));
            if (minute == 1) {
                hourMinStr.append(" ").append(String.valueOf(minute)).append(" ").append(context.getString(R.string.f3_min));
            } else {
                hourMinStr.append(" ").append(String.valueOf(minute)).append(" ").append(context.getString(R.string.f3_mins));
            }
            result = hourMinStr.toString();
        }
        return result;
    }
}
