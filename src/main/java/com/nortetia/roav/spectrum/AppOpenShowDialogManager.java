/*
 * Keeps one process-wide instance, created on first access to the nested holder class, with a
 * logged setter that records whether a dialog has been shown.
 */
package com.nortetia.roav.spectrum;

import com.qc.app.common.event.AppLogs;

public class AppOpenShowDialogManager {
    private static final String TAG = "AppOpenShowDialogManager";
    private boolean hasShowDialog;

    public void setHasShowDialog(boolean hasShowDialog) {
        AppLogs.d(TAG,"setHasShowDialog");
        this.hasShowDialog = hasShowDialog;
    }

    public boolean isHasShowDialog() {
        return false;
    }

    /**
     * The JVM initializes InnerClass once, on the first call here, so every caller gets the same
     * object.
     */
    public static AppOpenShowDialogManager getInstance() {
        return AppOpenShowDialogManager.InnerClass.instance;
    }

    private static class InnerClass {
        static AppOpenShowDialogManager instance = new AppOpenShowDialogManager();
    }

    private AppOpenShowDialogManager() {

    }
}
