/*
 * Checks the keep-alive start chain in two steps. startKeepAlive only sends a start intent to
 * KeepAliveService, and the job is scheduled only when the test runs that service with the intent.
 * The notification parameters are static and are set before init and start.
 */
package com.nortetia.roav.keepalive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.nortetia.roav.keepalive.notification.AliveNotifParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeepAliveManagerTest {

    @Test
    public void startKeepAliveStartsServiceWhichSchedulesTheJob() {
        Application app = RuntimeEnvironment.getApplication();
        // AliveNotifParams is process-wide static state. It is filled in before init so that
        // anything reading it later sees set values.
        AliveNotifParams.packageName = app.getPackageName();
        AliveNotifParams.channelId = "Keep.Alive.Notification.Channel";
        AliveNotifParams.notificationIcon = android.R.drawable.ic_dialog_info;
        AliveNotifParams.notificationColor = android.R.color.black;
        KeepAliveManager.getInstance().init(app);

        KeepAliveManager.getInstance().startKeepAlive();
        // Robolectric records started services instead of running them. The test therefore takes
        // the recorded intent and builds the service itself.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), intent.getComponent().getClassName());
        assertEquals(KeepAliveService.KEEP_ACTON, intent.getIntExtra(KeepAliveService.START_ACTION, -1));

        // The service is created and then handed the recorded intent, with flags 0 and start id 1.
        Robolectric.buildService(KeepAliveService.class, intent).create().startCommand(0, 1);
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Exactly one pending job follows one start command, and it targets RoavJobService.
        assertEquals(1, jobs.size());
        assertEquals(RoavJobService.class.getName(), jobs.get(0).getService().getClassName());
    }
}
