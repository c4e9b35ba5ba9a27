package com.nortetia.roav.location.output;

import android.content.Context;

/**
 * Holds the location implementations. They are the in-tree classes of this package, so the class
 * loader given to init adds nothing.
 */
public class LocationInstanceManager {

    private static final ILocationManagerWrapper locationManagerWrapper = new LocationManagerWrapper();
    private static MultiLocationInterface multiLocationInterface;
    private static ILocationRecordHelper locationHelper;

    public static LocationInstanceManager getInstance() {
        return InnerClass.instance;
    }

    public void init(Context context, ClassLoader classLoader) {
        multiLocationInterface = new LocationEngine(context.getApplicationContext());
        locationHelper = new LocationRecordHelper();
    }

    /**
     * Null until init has run.
     */
    public static MultiLocationInterface getMultiLocationInterface() {
        return multiLocationInterface;
    }

    public static ILocationManagerWrapper getLocationManagerWrapper() {
        return locationManagerWrapper;
    }

    /**
     * Null until init has run.
     */
    public static ILocationRecordHelper getLocationHelper() {
        return locationHelper;
    }

    private static class InnerClass {
        static LocationInstanceManager instance = new LocationInstanceManager();
    }
}
