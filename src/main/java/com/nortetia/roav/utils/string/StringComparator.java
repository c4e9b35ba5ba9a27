/*
 * Classifies where the first string sits inside the second by building a bit mask of head, mid and
 * tail matches, and each public test compares that mask to one exact value.
 */
package com.nortetia.roav.utils.string;

import android.text.TextUtils;

public final class StringComparator {

    private static final int INDEX_NONE = 0b000;
    private static final int INDEX_HEAD = 0b001;
    private static final int INDEX_MID = 0b010;
    private static final int INDEX_TAIL = 0b100;

    public static boolean equals(String text1, String text2) {
        // Both null, both empty or equal text give the full mask 0b111; null against an empty
        // string gives none.
        return compareTextIndex(text1, text2) == 0b111;
    }

    public static boolean head(String text1, String text2) {
        return compareTextIndex(text1, text2) == INDEX_HEAD;
    }

    public static boolean tail(String text1, String text2) {
        return compareTextIndex(text1, text2) == INDEX_TAIL;
    }

    public static boolean mid(String text1, String text2) {
        return compareTextIndex(text1, text2) == INDEX_MID;
    }

    private static int compareTextIndex(String text1, String text2) {
        int flag;
        if (TextUtils.equals(text1, text2)) {
            flag = 0b111;
        } else if (TextUtils.isEmpty(text1) || TextUtils.isEmpty(text2)) {
            flag = INDEX_NONE;
        } else {
            flag = INDEX_NONE;
            if (text2.startsWith(text1)) {
                flag |= INDEX_HEAD;
            }
            if (text2.endsWith(text1)) {
                flag |= INDEX_TAIL;
            }

            // Mid is set only when neither end matched, and a match at both ends gives 0b101, so
            // "ab" in "abab" counts as neither head nor tail.
            if (flag == INDEX_NONE && text2.contains(text1)) {
                flag |= INDEX_MID;
            }
        }
        return flag;
    }

}
