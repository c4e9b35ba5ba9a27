package com.nortetia.roav.bluetooth.ble;

import android.app.Application;

import com.qc.app.common.utils.Foreground;

/**
 * Whether the app has a started activity, as the BLE layer asks it; answered by Foreground.
 */
public class ApplicationStateMonitor {

    private Foreground foreground;

    public static ApplicationStateMonitor getInstance() {
        return InnerClass.instance;
    }

    public void setApplication(Application application) {
        foreground = Foreground.get(application);
    }

    /**
     * False until setApplication has run.
     */
    public boolean isAppInForeground() {
        return foreground != null && foreground.isForeground();
    }

    private static class InnerClass {
        static ApplicationStateMonitor instance = new ApplicationStateMonitor();
    }
}
