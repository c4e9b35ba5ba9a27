/*
 * Stores the running Application in a static field during onCreate so the static getters can reach
 * it and its Config from anywhere. Subclasses run their own setup in init, and getters called
 * before onCreate see null.
 */
package com.nortetia.roav.base.ui;

import android.app.Application;
import android.content.Context;

import com.nortetia.roav.base.Config;

public abstract class BaseApplication extends Application {

    protected static BaseApplication mApplication;

    protected static String TAG = null;

    protected Config mConfig;

    public static BaseApplication get() {
        return mApplication;
    }

    public static Context getContext() {
        return mApplication.getApplicationContext();
    }

    public static Config getConfig() {
        return mApplication.mConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TAG = getClass().getSimpleName();
        // Set before init so that code inside init can already use get and getContext.
        mApplication = this;
        init();
    }

    protected abstract void init();
}
