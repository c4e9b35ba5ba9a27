package com.zenvaria.app.roav.fmplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.login.LoginActivity;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.server.AppServer;

/**
 * The app's start: the splash routes a new user to the login screen, skip goes on to device
 * connect, and the home key and back act on the pending routing.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Before the app's classes read the server address (tests share the loaded classes).
        AppServer.start();
    }

    @Before
    public void freshInstall() {
        // The preferences helper outlives a test's app; a fresh install starts without it.
        ReflectionHelpers.setStaticField(CommonPreferenceUtil.class, "instance", null);
    }

    private Intent routed() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void freshInstallShowsLoginThenSkipLeadsToDeviceConnect() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent login = routed();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.findViewById(R.id.login_skip).performClick();
        assertEquals(DeviceConnectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CommonPreferenceUtil.getIntance(app).isSkip());
    }

    @Test
    public void homeKeyDefersRoutingToTheNextStartAndBackCancelsIt() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertNull(routed());
        splash.pause().stop().restart();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        SplashActivity back = Robolectric.buildActivity(SplashActivity.class).setup().get();
        back.onBackPressed();
        assertNull(routed());
        assertTrue(back.isFinishing());
    }
}
