/*
 * Drives SplashActivity through its start paths, with preferences and the "account" SPHelper store
 * set up by each test, then reads where it routed. Routing happens after a delay, so routed
 * advances the main looper clock by 600 ms and takes the next started intent, or null when none
 * was started. CommonPreferenceUtil's singleton is cleared before every test so stored flags do
 * not carry over, and AppServer starts once for the class. guideThenMain takes a saved device
 * through two starts: the first goes to its guide, whose buttons lead on to its main screen, and
 * the second goes straight to that main screen.
 */
package com.zenvaria.app.roav.fmplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.login.LoginActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.utils.storage.SPHelper;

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
 * connect, a session goes past the login screen till its token has expired, a saved device gets
 * its guide once and then its main screen, and the home key and back act on the pending routing.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * JUnit makes one instance per test, so each test works on the application Robolectric created
     * for it.
     */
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

    /**
     * Advancing the clock by 600 ms lets routing that was posted with a delay run; the result is
     * null when nothing was started.
     */
    private Intent routed() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void freshInstallShowsLoginThenSkipLeadsToDeviceConnect() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent login = routed();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A fresh install routes to the login screen and finishes the splash; skip on that screen
        // then opens device connect and sets the skip flag.
        assertTrue(splash.get().isFinishing());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.findViewById(R.id.login_skip).performClick();
        assertEquals(DeviceConnectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CommonPreferenceUtil.getIntance(app).isSkip());
    }

    @Test
    public void aSessionGoesPastTheLoginScreenTillItsTokenHasExpired() {
        // a session as the e-mail log-in stores it
        SPHelper session = SPHelper.get(app, "account");
        // A session with an e-mail, an auth token, an expiry that has not passed and account type
        // 2, committed before the splash reads it.
        session.putString("email", "ann@example.com").putString("auth_token", "token-1")
                .putString("token_expires_at", "2999-01-01T00:00:00Z").putInt("account_type", 2).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(DeviceConnectActivity.class.getName(), routed().getComponent().getClassName());
        assertTrue(AccountUtils.isLogin(app));

        // expired a minute ago: the start ends the session, and the next start asks for a log-in
        session.putString("token_expires_at", String.valueOf(System.currentTimeMillis() / 1000 - 60)).commit();
        // The expiry is now epoch seconds written as text; with a clock of 5,000,000 ms it would
        // be 5,000 - 60 = 4,940. This start only ends the session, so where it routes is not
        // checked.
        Robolectric.buildActivity(SplashActivity.class).setup();
        routed();
        assertFalse(AccountUtils.isLogin(app));
        // A third start, now with no session, routes to the login screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), routed().getComponent().getClassName());
    }

    @Test
    public void homeKeyDefersRoutingToTheNextStartAndBackCancelsIt() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The close-system-dialogs broadcast with reason homekey is what the home key sends; after
        // it nothing is started within 600 ms.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertNull(routed());
        // Pausing, stopping and restarting the splash is enough for the held routing to start the
        // login screen, read here with no extra idling.
        splash.pause().stop().restart();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        SplashActivity back = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back before the delay ends leaves nothing started and the splash finishing.
        back.onBackPressed();
        assertNull(routed());
        assertTrue(back.isFinishing());
    }

    @Test
    public void savedDeviceGetsItsGuideOnceThenItsMainScreen() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The F2 guide is clicked through three buttons and the F1 guide through four; after those
        // clicks each must have started its main screen.
        guideThenMain("C9:3B:01:5A:21:07", "Roav F2 5A21", GuideActivity.class, F2MainActivity.class,
                R.id.guide3_music, R.id.guide2_find_car, R.id.guide4_voltage);
        guideThenMain("E4:5F:01:1A:2B:3C", "ROAV SPECTRUM 2B3C", F1GuideActivity.class, HomeActivity.class,
                R.id.f1_speed_next, R.id.f1_mode_next, R.id.f1_find_car, R.id.f1_track_battery);
    }

    @Test
    public void aSavedDeviceThatHasNoGuideGoesToItsMainScreen() {
        // Same settings as guideThenMain, but this test enables no adapter and grants no
        // permissions; the first start must route straight to F2MainActivity.
        CommonPreferenceUtil preferences = CommonPreferenceUtil.getIntance(app);
        preferences.setSkip(true);
        preferences.setGuidePage(false);
        preferences.setMacAddress("00:1A:7D:5A:21:07");
        preferences.setBluetoothDeviceName("Roav F2 5A21");

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(F2MainActivity.class.getName(), routed().getComponent().getClassName());
    }

    /**
     * Skip is set and the guide-page flag cleared for the saved device, then the splash is started
     * twice. The main screen must start after the listed buttons are clicked in order, and the
     * second start must route straight to it.
     */
    private void guideThenMain(String mac, String name, Class<? extends Activity> guide, Class<? extends Activity> main, int... nextButtons) {
        CommonPreferenceUtil preferences = CommonPreferenceUtil.getIntance(app);
        preferences.setSkip(true);
        preferences.setGuidePage(false);
        preferences.setMacAddress(mac);
        preferences.setBluetoothDeviceName(name);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = routed();
        assertEquals(guide.getName(), intent.getComponent().getClassName());
        Activity guideActivity = Robolectric.buildActivity(guide, intent).setup().get();
        for (int id : nextButtons) {
            // Idling before each click runs the work the previous click posted before the next
            // button is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            guideActivity.findViewById(id).performClick();
        }
        assertEquals(main.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // No preference is changed between the two starts, so going through the guide is what
        // makes this start route to the main screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(main.getName(), routed().getComponent().getClassName());
    }
}
