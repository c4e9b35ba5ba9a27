/*
 * Lazily created singleton that holds one Class reference: code records an activity class with
 * setActivity and reads it back with getActivity, which returns null until it is set.
 */
package com.qc.app.library.utils.other;

public class MainClassUtils {

    private static MainClassUtils instance;
    private Class<?> aClass;

    private MainClassUtils() {
    }

    public static MainClassUtils getInstance() {
        if (instance == null) {
            instance = new MainClassUtils();
        }
        return instance;
    }

    public void setActivity(Class<?> aClass) {
        this.aClass = aClass;
    }

    public Class<?> getActivity() {
        return aClass;
    }
}
