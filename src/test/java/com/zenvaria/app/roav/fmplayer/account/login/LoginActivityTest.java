package com.zenvaria.app.roav.fmplayer.account.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.auth.facebook.TranslucentFacebookLaunchActivity;
import com.nortetia.roav.auth.google.TranslucentGoogleLaunchActivity;
import com.nortetia.roav.utils.storage.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Date;

/**
 * Facebook and Google sign-in from the login screen: the sign-in service's answer (handed back here
 * as the service would) becomes the session, of account type 0 or 1, and the app goes on to device
 * connect.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void googleSignInBecomesTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_google).performClick();
        Activity translucent = Robolectric.buildActivity(TranslucentGoogleLaunchActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Intent signIn = shadowOf(translucent).getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = GoogleSignInAccount.createDefault();
        shadowOf(translucent).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DeviceConnectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SPHelper session = SPHelper.get(app, "account");
        assertEquals(1, session.getInt("account_type"));
        assertEquals(account.getEmail(), session.getString("email"));
    }

    @Test
    public void facebookSignInBecomesTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_facebook).performClick();
        Activity translucent = Robolectric.buildActivity(TranslucentFacebookLaunchActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // the SDK's FacebookActivity, with the SDK's login request
        Intent signIn = shadowOf(translucent).getNextStartedActivityForResult().intent;
        Object request = signIn.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Date expires = new Date(System.currentTimeMillis() + 3600_000L);
        AccessToken token = new AccessToken("fb-token", app.getString(R.string.facebook_app_id), "fb-user",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.WEB_VIEW, expires, null, null);
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Object success = ReflectionHelpers.callStaticMethod(result, "createTokenResult",
                ClassParameter.from(Class.forName("com.facebook.login.LoginClient$Request"), request),
                ClassParameter.from(AccessToken.class, token));
        shadowOf(translucent).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) success));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DeviceConnectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SPHelper session = SPHelper.get(app, "account");
        assertEquals(0, session.getInt("account_type"));
        assertEquals("fb-token", session.getString("auth_token"));
        assertEquals("fb-user", session.getString("user_id"));
    }
}
