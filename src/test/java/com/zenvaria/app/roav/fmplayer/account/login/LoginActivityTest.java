/*
 * Each test clicks a provider button on LoginActivity, builds the translucent launch activity from
 * the intent that click started, and passes the intent that activity started for a result to
 * SignInService.answer, which delivers the provider's reply back to it. After the main looper is
 * idled, the app must have started DeviceConnectActivity and the "account" SPHelper store must
 * hold the session. Google writes account type 1 and the account's e-mail; Facebook writes type 0
 * with the current AccessToken's token and user id.
 */
package com.zenvaria.app.roav.fmplayer.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.auth.facebook.TranslucentFacebookLaunchActivity;
import com.nortetia.roav.auth.google.TranslucentGoogleLaunchActivity;
import com.nortetia.roav.utils.storage.SPHelper;
import com.qc.app.common.account.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.signin.SignInService;

/**
 * Facebook and Google sign-in from the login screen: the sign-in service's answer (handed back here
 * as the service would) becomes the session, of account type 0 or 1, and the app goes on to device
 * connect.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void googleSignInBecomesTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_google).performClick();
        Activity translucent = Robolectric.buildActivity(TranslucentGoogleLaunchActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // answer returns the result intent; its googleSignInAccount extra is kept so the stored
        // e-mail can be compared with it.
        GoogleSignInAccount account = SignInService.answer(translucent,
                shadowOf(translucent).getNextStartedActivityForResult().intent).getParcelableExtra("googleSignInAccount");
        // Idling lets the activity result be handled and the routing to device connect happen
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DeviceConnectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SPHelper session = SPHelper.get(app, "account");
        assertEquals(1, session.getInt("account_type"));
        assertTrue(AccountUtils.isLogin(app));
        assertEquals(account.getEmail(), session.getString("email"));
    }

    @Test
    public void facebookSignInBecomesTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_facebook).performClick();
        Activity translucent = Robolectric.buildActivity(TranslucentFacebookLaunchActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The returned intent is not needed here, since the Facebook session is checked through
        // AccessToken's current token.
        SignInService.answer(translucent, shadowOf(translucent).getNextStartedActivityForResult().intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DeviceConnectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SPHelper session = SPHelper.get(app, "account");
        assertEquals(0, session.getInt("account_type"));
        // The stored auth token and user id must equal those of the access token that is now
        // current.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), session.getString("auth_token"));
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), session.getString("user_id"));
    }
}
