/*
 * Wraps one SharedPreferences file behind a chainable API and keeps one instance per file name in
 * a static cache. Every put, remove and clear call writes into one shared Editor, so changes from
 * several calls pile up and reach the file only when commit or apply is called on the same
 * instance. Getters read straight from the preferences and return the given default, or zero,
 * false or null, when a key is absent.
 */
package com.nortetia.roav.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

public final class SPHelper {

    private SharedPreferences mSharedPreferences;
    /**
     * Shared by all writing calls; each method recreates it only if it is null, so pending edits
     * stay in this one editor until they are committed or applied.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Keyed by preference name only; guarded by the synchronized get overload.
     */
    private static HashMap<String, SPHelper> sExecutorCache = new HashMap<>();

    private SPHelper(Context context, String spName, int mode) {
        // Uses the application context, so the cached instance holds that context rather than the
        // caller's.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(spName, mode);
        mEditor = mSharedPreferences.edit();
    }

    public static SPHelper get(Context context, String spName) {
        return get(context, spName, Context.MODE_PRIVATE);
    }

    /**
     * The mode is used only when the name is first seen; later calls with the same name return the
     * cached instance whatever mode they pass.
     */
    public static synchronized SPHelper get(Context context, String spName, int mode) {
        SPHelper executor = sExecutorCache.get(spName);
        if (executor == null) {
            executor = new SPHelper(context, spName, mode);
            sExecutorCache.put(spName, executor);
        }
        return executor;
    }

    public SPHelper putBoolean(String key, boolean value) {
        if (mSharedPreferences != null) {
            // A null or empty key is silently ignored and the call still returns this, so a chain
            // keeps going.
            if (!TextUtils.isEmpty(key)) {
                if (mEditor == null) {
                    mEditor = mSharedPreferences.edit();
                }
                mEditor.putBoolean(key, value);
            }
        }
        return this;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences != null ?
                mSharedPreferences.getBoolean(key, defaultValue) : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public SPHelper putString(String key, String value) {
        if (mSharedPreferences != null) {
            if (!TextUtils.isEmpty(key)) {
                if (mEditor == null) {
                    mEditor = mSharedPreferences.edit();
                }
                // SharedPreferences.Editor treats a null string value like remove, so the key is
                // deleted when the edits are committed.
                mEditor.putString(key, value);
            }
        }
        return this;
    }

    public String getString(String key, String defaultValue) {
        return mSharedPreferences != null ?
                mSharedPreferences.getString(key, defaultValue) : defaultValue;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public SPHelper putLong(String key, long value) {
        if (mSharedPreferences != null) {
            if (!TextUtils.isEmpty(key)) {
                if (mEditor == null) {
                    mEditor = mSharedPreferences.edit();
                }
                mEditor.putLong(key, value);
            }
        }
        return this;
    }

    public long getLong(String key, long defaultValue) {
        return mSharedPreferences != null ?
                mSharedPreferences.getLong(key, defaultValue) : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public SPHelper putInt(String key, int value) {
        if (mSharedPreferences != null) {
            if (!TextUtils.isEmpty(key)) {
                if (mEditor == null) {
                    mEditor = mSharedPreferences.edit();
                }
                mEditor.putInt(key, value);
            }
        }
        return this;
    }

    public int getInt(String key, int defaultValue) {
        return mSharedPreferences != null ?
                mSharedPreferences.getInt(key, defaultValue) : defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public SPHelper putFloat(String key, float value) {
        if (mSharedPreferences != null) {
            if (!TextUtils.isEmpty(key)) {
                if (mEditor == null) {
                    mEditor = mSharedPreferences.edit();
                }
                mEditor.putFloat(key, value);
            }
        }
        return this;
    }

    public float getFloat(String key, float defaultValue) {
        return mSharedPreferences != null ?
                mSharedPreferences.getFloat(key, defaultValue) : defaultValue;
    }

    public float getFloat(String key) {
        return getFloat(key, 0.0f);
    }

    public SPHelper putSet(String key, Set<String> value) {
        if (mSharedPreferences != null) {
            if (!TextUtils.isEmpty(key)) {
                if (mEditor == null) {
                    mEditor = mSharedPreferences.edit();
                }
                mEditor.putStringSet(key, value);
            }
        }
        return this;
    }

    public Set<String> getSet(String key, Set<String> defaultValue) {
        // The returned set comes straight from SharedPreferences, which does not allow that
        // instance to be modified; copy it before changing it.
        return mSharedPreferences != null ?
                mSharedPreferences.getStringSet(key, defaultValue) : defaultValue;
    }

    public Set<String> getSet(String key) {
        return getSet(key, null);
    }

    public boolean commit() {
        if (mSharedPreferences == null) {
            return false;
        } else {
            if (mEditor == null) {
                mEditor = mSharedPreferences.edit();
            }
            // Writes synchronously and returns whether the write succeeded; with no preferences it
            // returns false without writing.
            return mEditor.commit();
        }
    }

    public void apply() {
        if (mSharedPreferences != null) {
            if (mEditor == null) {
                mEditor = mSharedPreferences.edit();
            }
            // Queues the write in the background and returns at once, unlike commit.
            mEditor.apply();
        }
    }

    public SPHelper remove(String key) {
        if (!TextUtils.isEmpty(key) && mSharedPreferences != null) {
            // Only keys already stored are removed, so a key added by a put call but not yet
            // committed stays in the pending edits.
            if (mSharedPreferences.contains(key)) {
                if (mEditor == null) {
                    mEditor = mSharedPreferences.edit();
                }
                mEditor.remove(key);
            }
        }
        return this;
    }

    public SPHelper clear() {
        if (mSharedPreferences != null) {
            if (mEditor == null) {
                mEditor = mSharedPreferences.edit();
            }
            // Under Editor rules the clear runs first when the batch is committed, so puts made in
            // the same batch survive even if they came before this call.
            mEditor.clear();
        }
        return this;
    }

}
