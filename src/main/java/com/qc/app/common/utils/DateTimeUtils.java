/*
 * Checks whether two yyyy-MM-dd dates are at least thirty whole calendar days apart in the default
 * time zone.
 */
package com.qc.app.common.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {
    private DateTimeUtils() {
    }

    /**
     * @param startTime   yyyy-MM-dd
     * @param currentTime yyyy-MM-dd
     * @return 两个日期之间的间隔天数是否不少于 30 天
     */
    public static boolean getDaysBetween(String startTime, String currentTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date st = sdf.parse(startTime);
            Date et = sdf.parse(currentTime);
            // st 转为 00:00:00
            Calendar instance = Calendar.getInstance();
            instance.setTime(st);
            instance.set(Calendar.HOUR_OF_DAY, 0);
            instance.set(Calendar.MINUTE, 0);
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            // ct 转为 00:00:00
            Calendar instance1 = Calendar.getInstance();
            instance1.setTime(et);
            instance1.set(Calendar.HOUR_OF_DAY, 0);
            instance1.set(Calendar.MINUTE, 0);
            instance1.set(Calendar.SECOND, 0);
            instance1.set(Calendar.MILLISECOND, 0);
            // 获得两个时间的毫秒时间差异
            long diff = instance1.getTime().getTime() - instance.getTime().getTime();
            // Both instants are UTC moments of local midnight. Adding the difference in zone plus
            // DST offsets turns them into local-clock time. A span across a spring-forward change
            // is 29 days 23 hours in UTC, and this step still counts it as 30 days.
            diff += (instance1.get(Calendar.ZONE_OFFSET) + instance1.get(Calendar.DST_OFFSET))
                    - (instance.get(Calendar.ZONE_OFFSET) + instance.get(Calendar.DST_OFFSET));
            Log.d("MISS", " mmp---------计算天数------- " + diff / (1000 * 60 * 60 * 24));
            // Integer division drops partial days. A current date before the start gives a
            // negative count and false, and so does a date that fails to parse.
            if (diff / (1000 * 60 * 60 * 24) >= 30) {
                return true;
            }
        } catch (ParseException e) {
        }
        return false;
    }

}
