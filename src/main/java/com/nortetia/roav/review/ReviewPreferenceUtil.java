/*
 * Keeps one boolean, whether something has been played, in a private preferences file through a
 * single process-wide instance; it reads false until set.
 */
package com.nortetia.roav.review;

import android.content.Context;
import android.content.SharedPreferences;

public class ReviewPreferenceUtil {
    private static final String HAS_PLAYED = "has_played";

    /**
     * Static, yet assigned only in the constructor, which getIntance runs once.
     */
    private static SharedPreferences sp;

    private static ReviewPreferenceUtil instance;

    private ReviewPreferenceUtil(Context context) {
        sp = context.getSharedPreferences("review", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked creation using the application context, so no Activity is held; calls after
     * the first ignore their context argument.
     */
    public static ReviewPreferenceUtil getIntance(Context context) {
        if (instance == null) {
            synchronized (ReviewPreferenceUtil.class) {
                if (instance == null) {
                    instance = new ReviewPreferenceUtil(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void setHasPlayed(boolean played) {
        // apply writes to disk in the background, while isPlayed sees the new value at once.
        sp.edit().putBoolean(HAS_PLAYED, played).apply();
    }

    public boolean isPlayed() {
        return sp.getBoolean(HAS_PLAYED, false);
    }
}
