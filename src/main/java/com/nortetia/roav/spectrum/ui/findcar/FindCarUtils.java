/*
 * Static formatting helpers for the car-finder screens. They cover zero-padded durations, clock
 * times, parsing of "yy:MM:dd HH:mm:ss" photo timestamps, localized time-and-date labels,
 * metres-to-feet conversion and relative elapsed text. MOTHS is loaded from resources during class
 * initialisation, so ContextUtils must already hold a context before the class is first used.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Context;
import android.provider.Settings;

import com.qc.app.common.event.AppLogs;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.spectrum.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FindCarUtils {
    private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss";
    private static final String TIME_PATTERN_12_HOUR = "hh:mm:ss";
    private static final String PHOTO_TIME_PATTERN = "yy:MM:dd HH:mm:ss";
    private static final String TIME_PATTERN_HH_MM = "HH:mm";
    /**
     * Month labels indexed by the 0-based month from Date.getMonth.
     */
    private static final String[] MOTHS = ContextUtils.getInstance().getContext().getResources().getStringArray(R.array.MONTH_ARRAY);
    private static final String TAGS = FindCarUtils.class.getSimpleName();

    /**
     * ms to  formattime
     */
    public static String getHourMinusSecondFormat(long lastTime) {
        // Splits milliseconds into hours, minutes and seconds by whole division. For example,
        // 3,725,000 ms gives 1, 2 and 5, which formats as "01:02:05". Hours above 99 print in
        // full.
        long lastHour = (lastTime) / 3600000;
        long minus = (lastTime - lastHour * 3600000) / (60 * 1000);
        long second = (lastTime - lastHour * 3600000 - minus * 60 * 1000) / 1000;

        return getFormatTime(lastHour) + ":" + getFormatTime(minus) + ":" + getFormatTime(second);
    }

    public static String getHHMM(long lastTime) {
        // Uses the default locale and the default time zone.
        SimpleDateFormat dtFormatB = new SimpleDateFormat(TIME_PATTERN_HH_MM, Locale.getDefault());
        return dtFormatB.format(new Date(lastTime));
    }

    public static Date getPhotoDate(String photoTime) {
        SimpleDateFormat dtFormatB = new SimpleDateFormat(PHOTO_TIME_PATTERN, Locale.getDefault());
        Date date = null;
        try {
            // An unparseable string leaves the result null.
            date = dtFormatB.parse(photoTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getFormatTimeMMSSHHMMYY(Context context, Date date) {
        if (date == null) {
            return null;
        }
        // Uses the deprecated Date getters, which read the local time zone. The year is offset
        // from 1900 and the month is 0-based.
        int month = date.getMonth();
        int year = date.getYear() + 1900;
        int day = date.getDate();
        AppLogs.d(TAGS, "date" + date);
        AppLogs.d(TAGS, "month:" + month + "year:" + year + "day:" + day);
        SimpleDateFormat dtFormatB;
        String times;
        //12-24小时制
        String strTimeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        AppLogs.d(TAGS, "getFormatTimeMMSSHHMMYY +strTimeFormat" + strTimeFormat);
        // Only the system value "12" selects the 12-hour form, and any other value, including
        // null, uses 24-hour time. For example, 14:05:09 becomes "02:05:09" plus the pm string,
        // because its hour is 12 or more.
        if ("12".equals(strTimeFormat)) {
            dtFormatB = new SimpleDateFormat(TIME_PATTERN_12_HOUR, Locale.getDefault());
            String amPm;
            AppLogs.d(TAGS, "hours:" + date.getHours());
            if (date.getHours() < 12) {
                amPm = context.getString(R.string.am);
            } else {
                amPm = context.getString(R.string.pm);
            }
            times = dtFormatB.format(date) + " " + amPm;
        } else {
            dtFormatB = new SimpleDateFormat(DEFAULT_TIME_PATTERN, Locale.getDefault());
            times = dtFormatB.format(date);
        }


        return times + " " + MOTHS[month] + " " + day + " " + year;
    }


    /**
     * Pads single digits with one zero, so 7 becomes "07" and 12 stays "12".
     */
    private static String getFormatTime(int time) {
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    private static String getFormatTime(long time) {
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    public static int getFeetFromMeter(float distance) {
        // Truncates after scaling, so 10 m gives 32.8, which becomes 32.
        return (int) (3.28F * distance);
    }


    public static String getLastTime(Context context, long lastTime) {
        // A start time of 0 means nothing is being timed.
        if (lastTime == 0) {
            return  " 0 " + context.getString(R.string.mins);
        }
        long currentTime = System.currentTimeMillis();
        long last = currentTime - lastTime;

        StringBuilder builder = new StringBuilder();
        // Hours are omitted when zero, while minutes are always shown, and each piece starts with
        // a space. For example, 3,900,000 ms (65 min) gives " 1 " plus the hour string followed by
        // " 5 " plus the mins string.
        int hour = (int) (last / (3600 * 1000));
        if (hour != 0) {
            if (hour == 1) {
                builder.append(" 1 ").append(context.getString(R.string.hour));
            } else {
                builder.append(" ").append(String.valueOf(hour)).append(" ").append(context.getString(R.string.hours));
            }
        }
        int minus = (int) ((last % (3600 * 1000)) / (60 * 1000));
        if (minus == 1) {
            builder.append(" ").append(String.valueOf(minus)).append(" ").append(context.getString(R.string.min));
        } else {
            builder.append(" ").append(String.valueOf(minus)).append(" ").append(context.getString(R.string.mins));
        }

        return builder.toString();
    }
}
