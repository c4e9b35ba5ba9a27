/*
 * Process-wide registry of open activities in a synchronized singleton. Activities add and remove
 * themselves, and exit finishes every one that is recorded, then optionally ends the process.
 */
package com.qc.app.library.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 Activity，exit 时全部关闭。
 */
public class BaseAppManager {

    private static final BaseAppManager INSTANCE = new BaseAppManager();

    private final List<Activity> activities = new ArrayList<>();

    private BaseAppManager() {
    }

    public static BaseAppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有 Activity；killProcess 为 true 时再结束进程。
     */
    public synchronized void exit(boolean killProcess) {
        // Iterates over a copy because finish calls back into removeActivity on this list. The
        // lock is reentrant, so that call would otherwise change the list in the middle of the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared afterwards, which also drops entries for activities that were already finishing.
        activities.clear();
        if (killProcess) {
            // Ends the current process immediately, so code after exit does not run.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
