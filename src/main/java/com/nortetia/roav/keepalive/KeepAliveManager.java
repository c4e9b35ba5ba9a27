/*
 * Acts as a process-wide singleton that turns keep-alive on or off, records startup timestamps and
 * judges whether the app was killed despite keep-alive. init must run first with the Application.
 * It saves the values left by earlier runs into fields before this run writes its own application
 * start time and, on the first activity creation, its first-activity time. startKeepAlive and
 * cancelKeepALive store the flag and send KeepAliveService an action extra. isKeepAliveFailed
 * compares the saved values against the newly written ones. The optimizer methods choose an
 * ICompatOptimizer from the first OptimizeApi value that offers any.
 */
package com.nortetia.roav.keepalive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.nortetia.roav.keepalive.optimize.ICompatOptimizer;
import com.nortetia.roav.keepalive.optimize.OptimizeApi;
import com.nortetia.roav.utils.CollectionUtils;
import com.nortetia.roav.utils.storage.SPHelper;

import java.util.List;

public class KeepAliveManager {
    private static final String TAG = "KeepAliveManager";
    /**
     * Stays null until init runs; most public methods return early or return false while it is
     * null.
     */
    private Application context;
    //上次首页Activity第一次打开的时间
    private long lastFirstActivityCreateTime;
    //上次定时任务启动时间
    private long lastScheduleStartTime;
    //之前是否开启保活
    private boolean isKeepAliveBefore;
    /**
     * This is the window, in milliseconds, within which the first activity must open after the
     * application starts for isKeepAliveFailed to count the start as a fresh launch.
     */
    private static final long ACTIVITY_INIT_TIME = 5000;

    static final String KEEP_ALIVE_CORE_ACTION = "com.nortetia.roav.KEEPALIVE";

    /**
     * In this holder idiom the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class InnerClass {
        static KeepAliveManager instance = new KeepAliveManager();
    }

    public static KeepAliveManager getInstance() {
        return KeepAliveManager.InnerClass.instance;
    }

    public void init(Application context) {
        this.context = context;
        // These three reads happen before saveMainApplicationStartTime and before the lifecycle
        // callback can save a first-activity time, so they hold the state left by earlier runs.
        lastFirstActivityCreateTime = KeepAliveUtils.getFirstActivityCreateTime(context);
        lastScheduleStartTime = SPHelper.get(context, KeepAliveConstant.SP_FILE_MULTI, Context.MODE_MULTI_PROCESS).getLong(KeepAliveConstant.SCHEDULE_START_TIME, 0L);
        isKeepAliveBefore = SPHelper.get(context, KeepAliveConstant.SP_FILE_MULTI, Context.MODE_MULTI_PROCESS).getBoolean(KeepAliveConstant.IS_KEEP_ALIVE, true);
        KeepAliveUtils.saveMainApplicationStartTime(context);

        // The callback unregisters itself inside its first onActivityCreated, so only the first
        // activity created in this process gets timed.
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            boolean isFirst = true;
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (isFirst) {
                    KeepAliveUtils.saveFirstActivityCreateTime(context);
                    isFirst = false;
                }
                context.unregisterActivityLifecycleCallbacks(this);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
/**
 * 判断保活是否失败
 */
    public boolean isKeepAliveFailed() {
        // Returns true only when all of these hold: keep-alive was on at init, a first-activity
        // time and a schedule time are stored, the application start is at least 450000 ms (7.5
        // minutes) after the last schedule time, the first activity opened 0 to 5000 ms after the
        // application start, and device uptime is at least 450000 ms. For example, schedule
        // 1,000,000, app start 1,500,000, home 1,503,000 and uptime 600,000 give true; a home time
        // of 1,506,000 gives false.
        if (context == null) {
            return false;
        }
        boolean result = false;
        SPHelper multiSPHelper = SPHelper.get(context, KeepAliveConstant.SP_FILE_MULTI, Context.MODE_MULTI_PROCESS);
        //之前未开启保活
        if (!isKeepAliveBefore) {
            return false;
        }

        long homeActivityTime = multiSPHelper.getLong(KeepAliveConstant.FIRST_ACTIVITY_START_TIME, 0L);
        if (homeActivityTime == 0L) { //没有启动home
            return false;
        }
        long applicationStartTime = multiSPHelper.getLong(KeepAliveConstant.APPLICATION_START_TIME, 0L);
        if (lastScheduleStartTime == 0L) { //没有定时任务记录
            return false;
        } else if (applicationStartTime - lastScheduleStartTime >= 450000L) { //距离上次定时任务启动已超过七分半钟
            // The lower bound of zero rejects a first-activity time that comes before this
            // application start, such as a value left by an earlier process.
            if (homeActivityTime - applicationStartTime <= ACTIVITY_INIT_TIME && homeActivityTime - applicationStartTime >= 0) { //应用主进程初始化后不久即打开了首页
                //开机时间需超过七分半钟
                if (SystemClock.elapsedRealtime() >= 450000L) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else if (applicationStartTime - lastScheduleStartTime < 450000L) {
            result = false;
        }
        return result;
    }

    /**
     * Builds "RZ_" followed by the app start minus the init-time first-activity value, the current
     * first-activity time minus that same value, and the uptime in milliseconds. For example,
     * 1,000, 5,000, 6,000 and an uptime of 90,000 give "RZ_4000_5000_90000".
     */
    public String getKeepAliveTag() {
        StringBuilder builder = new StringBuilder();
        builder.append("RZ_");

        SPHelper multiSPHelper = SPHelper.get(context, KeepAliveConstant.SP_FILE_MULTI, Context.MODE_MULTI_PROCESS);
        long applicationStartTime = multiSPHelper.getLong(KeepAliveConstant.APPLICATION_START_TIME, 0L);
        builder.append(applicationStartTime - lastFirstActivityCreateTime).append("_");

        long homeActivityTime = multiSPHelper.getLong(KeepAliveConstant.FIRST_ACTIVITY_START_TIME, 0L);
        builder.append(homeActivityTime - lastFirstActivityCreateTime).append("_");

        builder.append(SystemClock.elapsedRealtime());
        return builder.toString();
    }

    public void startKeepAlive() {
        if (context == null) {
            return;
        }
        // The flag is stored before the service starts, so the service's initKeep, the boot
        // receiver and RoavJobService all see keep-alive as on.
        SPHelper.get(context, KeepAliveConstant.SP_FILE_MULTI, Context.MODE_MULTI_PROCESS).putBoolean(KeepAliveConstant.IS_KEEP_ALIVE, true).apply();
        try {
            Intent intent = new Intent(context, KeepAliveService.class);
            intent.putExtra(KeepAliveService.START_ACTION, KeepAliveService.KEEP_ACTON);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //android8.0使用startForegroundService启动后台服务
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (SecurityException e) {
            // A SecurityException is only logged; the flag stays true even if the service did not
            // start.
            Log.e(TAG, "failed to start KeepAliveManager:" + e);
        }
    }

    public void cancelKeepALive() {
        //修改标志符
        if (context == null) {
            return;
        }
        try {
            // The flag is set to false before the cancel command is sent, so any keep command that
            // arrives later finds it off in initKeep and does nothing.
            SPHelper.get(context, KeepAliveConstant.SP_FILE_MULTI, Context.MODE_MULTI_PROCESS).putBoolean(KeepAliveConstant.IS_KEEP_ALIVE, false).apply();
            Intent intent = new Intent(context, KeepAliveService.class);
            intent.putExtra(KeepAliveService.START_ACTION, KeepAliveService.CANCEL_ACTION);
            // On API 26 and above even the cancel goes through startForegroundService, because
            // KeepAliveService calls startForeground on every start before it acts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //android8.0使用startForegroundService启动后台服务
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "failed to cancel KeepAliveService");
        }
    }

    public long getLastFirstActivityStartTime() {
        // Returns the first-activity time read at init, before this run saved its own.
        return lastFirstActivityCreateTime;
    }
    /**
     * 是否存在可用的优化项
     */
    public boolean isSupportOptimize() {
        // Checks only the optimizer at index 0.
        return isSupportOptimize(0);
    }

    public boolean isSupportOptimize(int index) {
        // Returns false both before init and when there is no optimizer at this index.
        return context != null && getOptimizer(index) != null;
    }
    /**
     * 执行优化
     */
    public void optimize(int index) {
        if (context == null) {
            return;
        }
        ICompatOptimizer optimizer = getOptimizer(index);
        if (optimizer != null) {
            optimizer.optimize(context);
        }
    }

    public String webPath() {
        ICompatOptimizer compatOptimizer = getOptimizer(0);
        // Returns null when no optimizer is available.
        return compatOptimizer == null ? null : compatOptimizer.webPath();
    }

    /**
     * Only the first OptimizeApi value with a non-empty list is used. An index past that list
     * gives null instead of falling through to later values. For example, with a first list of
     * size 2, index 2 returns null.
     */
    private ICompatOptimizer getOptimizer(int index) {
        for (OptimizeApi api : OptimizeApi.values()) {
            List<ICompatOptimizer> optimizers = api.getOptimizers(context);
            if (CollectionUtils.isEmpty(optimizers)) {
                continue;
            }
            return index < optimizers.size() ? optimizers.get(index) : null;
        }
        return null;
    }


}
