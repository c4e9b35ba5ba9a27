/*
 * Holds a process-wide dialog flag in a singleton created through a holder class. setHasShowDialog
 * logs the call and stores the flag.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

import com.qc.app.library.log.LogUtil;

public class AppOpenShowDialogManager {
    private static final String TAG = "AppOpenShowDialogManager";
    private boolean hasShowDialog;


    private AppOpenShowDialogManager() {
    }

    /**
     * The holder is initialised on the first getInstance call, and the JVM's class initialisation
     * builds exactly one instance.
     */
    static class InnerClass {
        static AppOpenShowDialogManager instance = new AppOpenShowDialogManager();
    }

    public void setHasShowDialog(boolean isShow) {
        LogUtil.d(TAG, "setHasShowDialog");
        hasShowDialog = isShow;
    }

    public boolean isHasShowDialog() {
        // Returns false on every call without reading hasShowDialog.
        return false;
    }


    public static AppOpenShowDialogManager getInstance() {
        return InnerClass.instance;
    }
}
