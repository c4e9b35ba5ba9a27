/*
 * Robolectric tests of TranslucentGoogleLaunchActivity, which starts the Google account picker for
 * a result and reports the outcome as a local broadcast. One test rebuilds the activity after the
 * picker has been started and checks that no second picker starts. The other hands back a
 * cancelled result with no data and checks that exactly one result broadcast goes out and the
 * activity finishes.
 */
package com.nortetia.roav.auth.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleSignInResultTest {

    /**
     * The launch intent names the sign-in action and the Google sign-in component that the
     * activity is to start for a result.
     */
    private static Intent launchIntent(Application app) {
        Intent launch = new Intent(app, TranslucentGoogleLaunchActivity.class);
        launch.putExtra(TranslucentGoogleLaunchActivity.EXTRA_ACTION, "com.google.android.gms.auth.GOOGLE_SIGN_IN");
        launch.putExtra(TranslucentGoogleLaunchActivity.EXTRA_COMPONENT_NAME,
                new ComponentName("com.google.android.gms", "com.google.android.gms.auth.api.signin.SignInHubActivity"));
        return launch;
    }

    /** The phone is turned while the account picker is open: the screen under it is rebuilt. */
    @Test
    public void rebuiltScreenDoesNotOpenASecondAccountPicker() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<TranslucentGoogleLaunchActivity> controller =
                Robolectric.buildActivity(TranslucentGoogleLaunchActivity.class, launchIntent(app)).setup();
        // Takes the picker intent started during setup off the queue, so the check after recreate
        // sees only what the rebuilt activity starts.
        shadowOf(controller.get()).getNextStartedActivityForResult();

        controller.recreate();

        // Null means the recreated activity started nothing, so the picker that is already open is
        // not launched a second time.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    /** The user backs out of the Google account picker, which answers with no data. */
    @Test
    public void cancelledSignInWithoutDataIsReportedAndClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> results = new ArrayList<>();
        // Registered before the activity is built, so no result broadcast can be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(TranslucentGoogleLaunchActivity.ACTION_RESULT));
        TranslucentGoogleLaunchActivity activity =
                Robolectric.buildActivity(TranslucentGoogleLaunchActivity.class, launchIntent(app)).setup().get();

        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the exact intent that was started, so the result matches the pending request.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // LocalBroadcastManager delivers through a main-thread handler, so the looper is idled
        // before the results are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one broadcast: the cancel is reported once and is not dropped for lacking data.
        assertEquals(1, results.size());
        assertTrue(activity.isFinishing());
    }
}
