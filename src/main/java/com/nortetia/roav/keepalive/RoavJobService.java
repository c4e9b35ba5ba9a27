/*
 * This JobService receives the keep-alive job. When the system creates it, onCreate restarts
 * KeepAliveService if the flag is on, and that service schedules the job again, so the two form a
 * loop with at least 45 s between runs. The job callbacks do no work and return false, so each job
 * ends at once.
 */
package com.nortetia.roav.keepalive;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.nortetia.roav.keepalive.notification.AliveNotifBuilder;
import com.nortetia.roav.keepalive.notification.AliveNotifParams;
import com.nortetia.roav.utils.storage.SPHelper;

/**
 * 保活工作service，使用系统的JobService
 */
@TargetApi(21)
public class RoavJobService extends JobService {
    public static final String TAG = "RoavJobService";

    @Override
    public void onCreate() {
        // It uses the same notification id as KeepAliveService, so both services fill the same
        // notification slot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "VERSION_CODES >= 26");
            startForeground(AliveNotifParams.notificationId, new AliveNotifBuilder().configNotification(this));
        }
        super.onCreate();
        Log.d(TAG, "onCreate");
        //是否需要保活
        boolean isKeepAlive = SPHelper.get(this, KeepAliveConstant.SP_FILE_MULTI, Context.MODE_MULTI_PROCESS).getBoolean(KeepAliveConstant.IS_KEEP_ALIVE, true);
        if (isKeepAlive) {
            try {//使用try-catch，避免后台崩溃
                // This intent has no action extra, so KeepAliveService treats it as a keep command
                // and reschedules the job.
                Intent intentService = new Intent(this, KeepAliveService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intentService);
                } else {
                    startService(intentService);
                }
            } catch (Exception e) {
                // Any exception from the start, such as a background start restriction, is caught
                // and logged so it does not crash the service.
                Log.e(TAG, "failed to operate RoavJobService" + Log.getStackTraceString(e));
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "VERSION_CODES >= 26");
            startForeground(AliveNotifParams.notificationId, new AliveNotifBuilder().configNotification(this));
        }
        // This runs only when the service is started directly, not when the job scheduler binds
        // it.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "onStartJob" + jobParameters.isOverrideDeadlineExpired());
        // Returning false tells the system that no work is in progress, so the job counts as
        // finished immediately.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "onStopJob");
        // Returning false asks the system not to reschedule a job that was stopped.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
}
