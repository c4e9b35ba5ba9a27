/*
 * Keeps one process-wide instance, created lazily by the InnerClass holder the first time
 * getInstance is called, holding a flag that setHasShowDialog logs and stores.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

import com.qc.app.library.log.LogUtil;

public class AppOpenShowDialogManager {
    private static final String TAG = "AppOpenShowDialogManager";

    private boolean hasShowDialog;

    public void setHasShowDialog(boolean hasShowDialog) {
        LogUtil.d(TAG, "setHasShowDialog");
        this.hasShowDialog = hasShowDialog;
    }

    public boolean isHasShowDialog() {
        return false;
    }

    /**
     * Private so the holder's instance is the only one.
     */
    private AppOpenShowDialogManager() {
    }

    public static AppOpenShowDialogManager getInstance() {
        return InnerClass.instance;
    }

    static class InnerClass {
        static AppOpenShowDialogManager instance = new AppOpenShowDialogManager();
    }
}
