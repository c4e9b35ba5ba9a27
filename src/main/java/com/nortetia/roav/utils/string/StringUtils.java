/*
 * Parses strings into numbers, booleans and colors, falling back to the caller's default when the
 * string is null or empty or the parser throws, and strips non-digit characters from text.
 */
package com.nortetia.roav.utils.string;

import android.graphics.Color;
import android.text.TextUtils;

public final class StringUtils {

    public final static char[] DIGIT_CHARS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    private StringUtils() {
    }

    public static int parseInt(String string, int defaultValue) {
        int result = defaultValue;
        if (!TextUtils.isEmpty(string)) {
            try {
                // Non-numeric or out-of-range text such as "12a" or "3000000000" throws
                // NumberFormatException, which leaves the default in place.
                result = Integer.parseInt(string);
            } catch (Exception e) { /* ignored */ }
        }
        return result;
    }

    public static boolean parseBoolean(String string, boolean defaultValue) {
        boolean result = defaultValue;
        if (!TextUtils.isEmpty(string)) {
            try {
                // Boolean.parseBoolean never throws: any non-empty text other than "true" in any
                // case gives false, so "yes" returns false, not the default.
                result = Boolean.parseBoolean(string);
            } catch (Exception e) { /* ignored */ }
        }
        return result;
    }

    public static long parseLong(String string, long defaultValue) {
        long result = defaultValue;
        if (!TextUtils.isEmpty(string)) {
            try {
                result = Long.parseLong(string);
            } catch (Exception e) { /* ignored */ }
        }
        return result;
    }


    public static float parseFloat(String string, float defaultValue) {
        float result = defaultValue;
        if (!TextUtils.isEmpty(string)) {
            try {
                result = Float.parseFloat(string);
            } catch (Exception e) { /* ignored */ }
        }
        return result;
    }

    public static double parseDouble(String string, double defaultValue) {
        double result = defaultValue;
        if (!TextUtils.isEmpty(string)) {
            try {
                result = Double.parseDouble(string);
            } catch (Exception e) { /* ignored */ }
        }
        return result;
    }

    public static byte parseByte(String string, byte defaultValue) {
        byte result = defaultValue;
        if (!TextUtils.isEmpty(string)) {
            try {
                // Byte range is -128 to 127, so "200" falls back to the default.
                result = Byte.parseByte(string);
            } catch (Exception e) { /* ignored */ }
        }
        return result;
    }

    public static int parseColor(String string, int defaultValue) {
        int result = defaultValue;
        if (!TextUtils.isEmpty(string)) {
            try {
                // Color.parseColor takes #RRGGBB, #AARRGGBB or a named color and throws
                // IllegalArgumentException for anything else.
                result = Color.parseColor(string);
            } catch (Exception e) { /* ignored */ }
        }
        return result;
    }

    public static String filterDigits(String string) {
        // Null or empty input is returned unchanged; otherwise only ASCII 0 to 9 are kept, so
        // "a1-b2" gives "12" and text with no digits gives an empty string.
        if (!TextUtils.isEmpty(string)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, length = string.length(); i < length; ++i) {
                char c = string.charAt(i);
                if (c >= '0' && c <= '9') {
                    sb.append(c);
                }
            }
            string = sb.toString();
        }
        return string;
    }

}
