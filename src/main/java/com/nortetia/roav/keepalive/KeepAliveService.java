/*
 * Runs the keep-alive commands as a foreground service. On API 26 and above every start puts it in
 * the foreground, and then an action extra picks between two paths. The keep path schedules a
 * RoavJobService job and starts the service this package declares for KEEP_ALIVE_CORE_ACTION. The
 * cancel path cancels that job and stops the service. A fixed job id makes scheduling and
 * cancelling refer to the same job, and scheduling cancels the pending job first.
 * createExplicitFromImplicitIntent resolves the core action to a component inside this package.
 */
package com.nortetia.roav.keepalive;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.nortetia.roav.keepalive.notification.AliveNotifBuilder;
import com.nortetia.roav.keepalive.notification.AliveNotifParams;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.system.PermissionUtils;

import java.util.List;

/**
 * 保活核心前台服务
 */
public class KeepAliveService extends Service {
    private static final String TAG = "KeepAliveService";
    /**
     * Scheduling and cancelling use this same id, so at most one keep-alive job is pending at a
     * time.
     */
    private int mJobId = 1000;
    /**
     * 45 s
     */
    public static final int JOB_TIME = 45 * 1000;

    /**
     * This is the extra key; an intent without the extra is treated as KEEP_ACTON.
     */
    static final String START_ACTION = "startAction";
    static final int KEEP_ACTON = 0;
    static final int CANCEL_ACTION = 1;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 开启服务
     */
    @Override
    public void onCreate() {
        // A service started through startForegroundService must call startForeground soon after
        // starting. Doing it in both onCreate and onStartCommand covers every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "VERSION_CODES >= 26");
            startForeground(AliveNotifParams.notificationId, new AliveNotifBuilder().configNotification(this));
        }
        super.onCreate();
    }

    /**
     * 开启服务
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "VERSION_CODES >= 26");
            startForeground(AliveNotifParams.notificationId, new AliveNotifBuilder().configNotification(this));
        }

        int flag;
        // The system sends a null intent when it restarts this sticky service, and in that case no
        // keep or cancel work is done.
        if (intent == null) {
            flag = super.onStartCommand(null, flags, startId);
        } else {
            // Any action value other than KEEP_ACTON (0) is treated as a cancel.
            int startAction = intent.getIntExtra(START_ACTION, KEEP_ACTON);
            if (startAction == KEEP_ACTON) {
                //开始保活
                initKeep();
            } else {
                //停止保活
                cancelKeep();
            }
            // START_STICKY asks the system to recreate the service after it is killed, and that
            // recreation arrives here with a null intent.
            flag = START_STICKY;
        }
        return flag;
    }
    /**
     * 停止保活
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void cancelKeep() {
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is cancelled, the stored schedule time is deleted and the service is stopped
        // only when the JobScheduler could be obtained.
        if (js != null) {
            js.cancel(mJobId);
            //删掉记录
            KeepAliveUtils.deleteJobScheduleTime(getApplicationContext());
            stopSelf();
        }
    }

    /**
     * 初始化保活
     */
    private void initKeep() {
        //是否需要保活
        boolean isKeepAlive = SPHelper.get(getApplicationContext(), KeepAliveConstant.SP_FILE_MULTI, Context.MODE_MULTI_PROCESS).getBoolean(KeepAliveConstant.IS_KEEP_ALIVE, true);
        // The stored flag is checked again, so a keep command that arrives after a cancel does
        // nothing.
        if (isKeepAlive) {
            //开启jobScheduler
            startJobSheduler();
            //拉起核心service
            pullCoreService();
        }
    }

    private void pullCoreService() {
        //核心进程
        Log.i(TAG, "pullCoreService");
        Intent intent = new Intent();
        intent.setAction(KeepAliveManager.KEEP_ALIVE_CORE_ACTION);
        //隐式intent转为本应用内的显式intent
        Intent eintent = createExplicitFromImplicitIntent(this, intent);
        if (eintent != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(eintent));
                } else {
                    startService(new Intent(eintent));
                }
            } catch (Exception e) {
                Log.d(TAG, "failed to pull KeepAliveService: " + e);
            }
        }
    }

    /**
     * Returns an explicit intent for the first service of this package in the queryIntentServices
     * results, skipping services from other packages. It returns null when there is no match. The
     * copy keeps the implicit intent's action and extras.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        // Make sure at least one match was found
        if (resolveInfo == null || resolveInfo.isEmpty()) {
            return null;
        }

        String thisPackageName = context.getPackageName();
        for (ResolveInfo info : resolveInfo) {
            String packageName = info.serviceInfo.packageName;
            if (!thisPackageName.equals(packageName)) continue;
            // Get component info and create ComponentName
            String className = info.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            // Create a new intent. Use the old one for extras and such reuse
            Intent explicitIntent = new Intent(implicitIntent);

            // Set the component to be explicit
            explicitIntent.setComponent(component);

            return explicitIntent;

        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startJobSheduler() {
        Log.d(TAG, "startJobScheduler:");
        try {
            //保存时间
            KeepAliveUtils.saveJobScheduleTime(getApplicationContext());
            JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Cancelling first makes the new schedule replace the pending job and restart its 45 s
            // delay.
            js.cancel(mJobId);
            JobInfo.Builder builder;
            //有开机广播权限时任务才可跨重启保留
            boolean isPersisted = PermissionUtils.queryPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED);

            Log.d(TAG, "startJobScheduler:isPersisted = " + isPersisted);
            //调度RoavJobService
            builder = new JobInfo.Builder(mJobId, new ComponentName(getPackageName(), RoavJobService.class.getName()));
            // The job is one-shot. It repeats only because RoavJobService's onCreate starts this
            // service again, and initKeep then schedules another job.
            builder.setMinimumLatency(JOB_TIME);
            builder.setPersisted(isPersisted);
            js.schedule(builder.build());

        } catch (Exception e) {
            // Failures, including a null JobScheduler, are only printed.
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopJobSheduler() {
        try {
            JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Unlike cancelKeep, this leaves the stored schedule time and keeps the service
            // running.
            js.cancel(mJobId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭服务
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "KeepAliveService->onDestroy");
        super.onDestroy();
    }

}
