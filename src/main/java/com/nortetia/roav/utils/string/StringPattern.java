/*
 * Email check: trims the text, then needs a local part, an @, and a domain whose last label has
 * two or more letters; null gives false.
 */
package com.nortetia.roav.utils.string;

import java.util.regex.Pattern;

/**
 * 常用格式校验
 */
public class StringPattern {

    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }
}
