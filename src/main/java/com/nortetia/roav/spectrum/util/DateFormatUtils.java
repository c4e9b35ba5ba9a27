/*
 * Converts between date strings and Date or epoch-millisecond values using SimpleDateFormat in the
 * default locale.
 */
package com.nortetia.roav.spectrum.util;

import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {


    /**
     * 根据传入的日期和格式返回毫秒
     *
     * @param strDate
     * @param formatString
     * @return
     */
    public static Long strToDateLong(String strDate, @NonNull String formatString) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatString, Locale.getDefault());
        // Any parse failure, including a null strDate, yields 0, so a result of 0 also means the
        // string could not be parsed.
        Long dateLong = 0L;
        try {
            Date date = formatter.parse(strDate);
            dateLong = date.getTime();
        } catch (Exception e) {
            dateLong = 0L;
        }
        return dateLong;
    }

    /**
     * 根据传入的日期和格式返回日期字符串
     *
     * @param date
     * @param formatString
     * @return
     */
    public static String dateToStrLong(Date date, @NonNull String formatString) {
        // A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared
        // between callers.
        SimpleDateFormat formatter = new SimpleDateFormat(formatString, Locale.getDefault());
        String datString = formatter.format(date);
        return datString;
    }
}
