/*
 * Signs the user in through Facebook or Google, or records a skip. AuthPlatformCaller takes an
 * auth type string and a callback, and gets the matching launcher from LoginLauncherFactory. A
 * success callback feeds loginSuccess, which writes the session keys, clears the skip flag and
 * calls finish. finish then reads the in-app position to choose the next screen and closes the
 * login activity.
 */
package com.zenvaria.app.roav.fmplayer.account.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.BaseAccountPresenter;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;
import com.nortetia.roav.auth.AbstractAuthLauncherFactory;
import com.nortetia.roav.auth.AuthLauncher;
import com.nortetia.roav.auth.AuthPlatformCaller;
import com.nortetia.roav.auth.facebook.FacebookAuthCallback;
import com.nortetia.roav.auth.facebook.FacebookAuthLauncher;
import com.nortetia.roav.auth.facebook.FacebookRegistration;
import com.nortetia.roav.auth.google.GoogleAuthCallback;
import com.nortetia.roav.auth.google.GoogleAuthLauncher;
import com.nortetia.roav.auth.google.GoogleRegistration;
import com.nortetia.roav.base.ui.IView;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.utils.storage.SPHelper;

import java.util.Arrays;
import java.util.Collection;

/**
 * Presenter of the login screen: Facebook and Google sign-in through AuthPlatformCaller, skip,
 * and the routing after a log-in (finish), the same as the e-mail log-in and sign-up screens.
 */
public class LoginPresenter extends BaseAccountPresenter<IView> {

    /**
     * These keys are shared by the auth calls and LoginLauncherFactory; a type matching neither
     * key gets no launcher.
     */
    public static final String AUTH_FACEBOOK = "facebook";
    public static final String AUTH_GOOGLE = "google";

    private SPHelper mSPHelper;
    private CommonPreferenceUtil preferenceUtil;
    private AuthPlatformCaller mCaller;

    public LoginPresenter(Activity activity) {
        super(activity);
        mSPHelper = SPHelper.get(activity, "account");
        preferenceUtil = CommonPreferenceUtil.getIntance(mActivity);
        // The factory is an inner class, and each launcher it builds uses the activity passed at
        // auth time.
        mCaller = new AuthPlatformCaller(new LoginLauncherFactory());
    }

    public void loginFacebook() {
        mCaller.auth(mActivity, AUTH_FACEBOOK, new FacebookAuthCallback() {
            @Override
            protected void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                // Facebook supplies no e-mail or name here, so both are passed as null; the expiry
                // is the token's Date as epoch milliseconds, written as a string.
                loginSuccess(0, null, null, token.getToken(), String.valueOf(token.getExpires().getTime()), token.getUserId());
            }

            @Override
            protected void onError(Exception e) {
                // A failure only shows a toast, and the user stays on the login screen.
                ToastUtils.showShortToast(R.string.login_failed);
            }
        });
    }

    public void loginGoogle() {
        mCaller.auth(mActivity, AUTH_GOOGLE, new GoogleAuthCallback() {
            @Override
            protected void onSuccess(GoogleSignInAccount account) {
                // Google supplies the e-mail, display name and ID token but no expiry, which is
                // passed as null.
                loginSuccess(1, account.getEmail(), account.getDisplayName(), account.getIdToken(), null, account.getId());
            }

            @Override
            protected void onError(Exception e) {
                ToastUtils.showShortToast(R.string.login_failed);
            }
        });
    }

    /**
     * Goes on without an account; the splash then routes past the login screen.
     */
    public void skip() {
        // The flag is written before routing so that later launches can read it.
        preferenceUtil.setSkip(true);
        finish();
    }

    /**
     * The account signed in with Facebook (account type 0) or Google (1) becomes the session.
     */
    private void loginSuccess(int accountType, String email, String nickName, String token, String expiresAt, String userId) {
        // All six keys are put on every log-in; fields a provider lacks are passed as null.
        mSPHelper.putString("email", email);
        mSPHelper.putString("auth_token", token);
        mSPHelper.putString("token_expires_at", expiresAt);
        mSPHelper.putString("nick_name", nickName);
        mSPHelper.putString("user_id", userId);
        mSPHelper.putInt("account_type", accountType);
        // The six puts are applied together by this one call.
        mSPHelper.apply();
        // A real log-in clears any skip recorded earlier.
        preferenceUtil.setSkip(false);
        finish();
    }

    /**
     * Routes by in-app position: 0 device connect, 1 HomeActivity, 2 F2MainActivity, 3
     * F3MainActivity; position 0 also closes every other screen.
     */
    public void finish() {
        Intent intent = new Intent();
        switch (preferenceUtil.getInAppPosition()) {
            case 0:
                intent.setClass(mActivity, DeviceConnectActivity.class);
                break;
            case 1:
                intent.setClass(mActivity, HomeActivity.class);
                break;
            case 2:
                intent.setClass(mActivity, F2MainActivity.class);
                break;
            case 3:
                intent.setClass(mActivity, F3MainActivity.class);
                break;
        }
        // The next screen starts before this activity finishes itself.
        mActivity.startActivity(intent);
        mActivity.finish();
        // The position is read a second time here, after the new screen has started.
        if (preferenceUtil.getInAppPosition() == 0) {
            BaseAppManager.getInstance().exit(false);
        }
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        // The caller is detached after the base presenter's own cleanup.
        mCaller.detach();
    }

    private class LoginLauncherFactory extends AbstractAuthLauncherFactory {
        @Override
        protected AuthLauncher createLauncher(String authType, Activity context) {
            if (AUTH_FACEBOOK.equals(authType)) {
                return new FacebookAuthLauncher(context, new FacebookRegistration() {
                    @Override
                    public String appId() {
                        // The app ID and the client ID are read from string resources each time
                        // they are asked for.
                        return context.getString(R.string.facebook_app_id);
                    }

                    @Override
                    public Collection<String> permissions() {
                        // Asks for the public profile and e-mail permissions.
                        return Arrays.asList("public_profile", "email");
                    }
                });
            }
            if (AUTH_GOOGLE.equals(authType)) {
                return new GoogleAuthLauncher(context, new GoogleRegistration() {
                    @Override
                    public String clientId() {
                        return context.getString(R.string.google_client_id);
                    }
                });
            }
            return null;
        }
    }
}
