/*
 * Second foreground tracker with its own listener list, kept in its own static field and created
 * for each Application in the same way as Foreground.
 */
package com.qc.app.common.utils;

import android.app.Application;

/**
 * 找车地图使用的前后台状态，与 Foreground 相同的规则，独立的监听者列表。
 */
public class FindCarForeground extends Foreground {

    private static FindCarForeground instance;

    public static FindCarForeground init(Application app) {
        // A new tracker is made only when none exists or the Application has changed;
        // Foreground.get also registers the base tracker if it is not registered yet.
        if (instance == null || instance.application != app) {
            FindCarForeground foreground = new FindCarForeground();
            // 注册晚于 Activity 启动时，沿用 Foreground 已记下的数目
            foreground.startedCount = Foreground.get(app).startedCount;
            // register attaches the tracker to the Application's lifecycle callbacks and records
            // the Application for the check above.
            instance = register(foreground, app);
        }
        return instance;
    }

    public static FindCarForeground get(Application app) {
        return init(app);
    }
}
