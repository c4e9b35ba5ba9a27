package com.zenvaria.app.roav.fmplayer_f3.widget.charts;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Sizes and day arithmetic for the voltage charts. Voltage history is kept one entry per day:
 * {@link #getTimeInMill()} gives the start of today, so readings of the same day share one time,
 * and {@link #getPeriodDay(long, long)} turns two such times into the day offset on the x axis.
 */
public class GraphUtils {

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @return midnight of the current day, local time
     */
    public static long getTimeInMill() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * @return the time as month/day, the x axis label
     */
    public static String getMonthDayFormat(long time) {
        return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(new Date(time));
    }

    /**
     * @return whole days from {@code startTime} to {@code time}; rounded, so a day of 23 or 25
     * hours (daylight saving) still counts as one
     */
    public static int getPeriodDay(long time, long startTime) {
        return Math.round((time - startTime) / (float) ONE_DAY);
    }
}
