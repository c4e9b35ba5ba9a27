/*
 * Formats a millisecond timestamp in the default time zone as a 12-hour time, then a short English
 * month name, the day and the year.
 */
package com.qc.app.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormatUtils {
    private static final String[] MONTHS = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

    /**
     * format time description
     * @return  example:
     *       1:40:05 AM, Jun 28 2018
     */
    public static String formatTime(long mills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mills);
        // The h pattern gives the 12-hour value, so 13:40:05 prints as 1:40:05 and midnight as
        // 12:00:00. AM or PM is added by hand from the 24-hour field below, not by the pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss");
        String description = sdf.format(mills);
        if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
            description += " AM, ";
        } else {
            description += " PM, ";
        }
        // Calendar.MONTH counts from zero, so June is 5 and maps to MONTHS[5], Jun.
        description += getEnMonth(calendar.get(Calendar.MONTH)) + " ";
        // Day and year are not padded, so day 5 prints as 5.
        description += calendar.get(Calendar.DAY_OF_MONTH)+ " " + calendar.get(Calendar.YEAR);
        return description;
    }


    /**
     * Any value outside 0 to 11 takes the default branch and yields Jan.
     */
    private static String getEnMonth(int month) {
        String result = MONTHS[0];
        switch ((month)) {
            case 0:
                result = MONTHS[0];
                break;
            case 1:
                result = MONTHS[1];
                break;
            case 2:
                result = MONTHS[2];
                break;
            case 3:
                result = MONTHS[3];
                break;
            case 4:
                result = MONTHS[4];
                break;
            case 5:
                result = MONTHS[5];
                break;
            case 6:
                result = MONTHS[6];
                break;
            case 7:
                result = MONTHS[7];
                break;
            case 8:
                result = MONTHS[8];
                break;
            case 9:
                result = MONTHS[9];
                break;
            case 10:
                result = MONTHS[10];
                break;
            case 11:
                result = MONTHS[11];
                break;
            default:
                break;
        }
        return result;
    }


}
