/*
 * Drives email sign-in for the login screen. loginEmail checks the address format, the 8 to 20
 * character password length and connectivity, showing the first failing check on the view. If all
 * pass, it posts the credentials with the country code to the sessions endpoint. A valid response
 * is saved to the "account" preference store, and the screen is replaced with the activity chosen
 * by the stored in-app position. The request callbacks share the presenter's view reference and
 * skip all work when it is null. subscribe prefills the address of the last successful sign-in.
 */
package com.zenvaria.app.roav.fmplayer.account.login.emailLogin;

import android.app.Activity;
import android.content.Intent;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.BaseAccountPresenter;
import com.zenvaria.app.roav.fmplayer.account.event.LoginRequest;
import com.zenvaria.app.roav.fmplayer.account.retrieve.RetrievePasswordActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.qc.app.common.event.LoginResponse;
import com.qc.app.common.net.AccountRequestBuilder;
import com.qc.app.common.net.AccountRequestCallback;
import com.qc.app.common.net.AccountResponse;
import com.qc.app.common.net.ResponseError;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.auth.AuthPlatformCaller;
import com.nortetia.roav.base.util.NetWorkUtils;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.string.StringPattern;

import okhttp3.Request;

public class EmaiLoginPresenter extends BaseAccountPresenter<IEmailLoginView> implements IEmailLoginPresenter {

    /**
     * Both bounds are inclusive: a password of 8 or 20 characters passes, while 7 or 21 fails.
     */
    private static final int MIN_PWD_LENGTH = 8;
    private static final int MAX_PWD_LENGTH = 20;

    private SPHelper mSPHelper;
    private AuthPlatformCaller mCaller;

    private CommonPreferenceUtil preferenceUtil;
    public EmaiLoginPresenter(Activity activity) {
        super(activity);
        // loginSuccess writes this preference file and subscribe reads the recent address back
        // from it.
        mSPHelper = SPHelper.get(activity, "account");
        preferenceUtil = CommonPreferenceUtil.getIntance(mActivity);
    }

    @Override
    public void subscribe(IEmailLoginView view) {
        super.subscribe(view);
        // Reads the key that loginSuccess sets, so the prefill is the address of the last
        // successful sign-in.
        view.fillRecentLoginEmail(mSPHelper.getString("recent_login_email"));
    }

    @Override
    public void loginEmail(String email, String password) {
        // Checks run in order and return at the first failure, so only one error is shown. Because
        // the network check runs last, malformed input is reported even when offline.
        if (!StringPattern.isEmail(email)) {
            view.showError(mActivity.getString(R.string.account_error_mail_invalid));
            return;
        }

        // Length counts the UTF-16 chars of the raw input with no trimming, so leading or trailing
        // spaces count toward the 8 to 20 range.
        if (password.length() < MIN_PWD_LENGTH || password.length() > MAX_PWD_LENGTH) {
            view.showError(mActivity.getString(R.string.account_error_password_invalid));
            return;
        }

        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            view.showError(mActivity.getString(R.string.network_not_available));
            return;
        }

        sendLoginRequest(email, password);
    }

    @Override
    public void forgetPwd() {
        Intent intent = new Intent(mActivity, RetrievePasswordActivity.class);
        // Passes whatever the email field currently holds, valid or not, under the "email" extra.
        intent.putExtra("email", view.getFillEmail());
        mActivity.startActivity(intent);
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        if (mCaller != null) {
            mCaller.detach();
        }
    }

    @Override
    public void destroyData() {
        destroy();
    }

    private void sendLoginRequest(String name, String password) {
        // The JSON body carries the email, the password and the country code from the base
        // presenter.
        Request request = new AccountRequestBuilder()
                .extendUrl("sessions/")
                .postJson(new LoginRequest(name, password, getCountryCode()))
                .doNotAuth() // 该接口不需要登录
                .header("X-Application-Language", SystemUtil.getSystemLanguage())
                .tag("email-login")
                .build();

        sendRequest(request, new AccountRequestCallback() {
            @Override
            public void onSuccess(AccountResponse body) {
                // The callback can run when the view is already gone, so every branch is skipped
                // when view is null.
                if(view != null) {
                    // A response that can't be parsed and one that parses but fails isValid get
                    // different fixed messages; only a valid one reaches loginSuccess.
                    LoginResponse response = body.getIgnoreOutside(LoginResponse.class);
                    if (response == null) {
                        view.showError("Unknown response format");
                    } else if (!response.isValid()) {
                        view.showError("Invalid sign in data.");
                    } else {
                        loginSuccess(response);
                    }
                }
            }

            @Override
            public void onError(ResponseError error) {
                if(view != null) {
                    // -2: no network connection
                    if (error.http_code == -2)
                    {
                        view.showError(mActivity.getString(R.string.network_not_available));
                    }
                    else
                    {
                        // Any other failure shows the server's error text unchanged.
                        view.showError(error.error);
                    }
                }
            }
        });
    }

    private void loginSuccess(LoginResponse response) {
        // The same address is stored under both recent_login_email and email; only the first is
        // read by subscribe for the prefill.
        mSPHelper.putString("recent_login_email", response.email);
        mSPHelper.putString("email", response.email);
        mSPHelper.putString("auth_token", response.auth_token);
        mSPHelper.putString("token_expires_at", response.token_expires_at);
        mSPHelper.putString("nick_name", response.nick_name);
        mSPHelper.putString("user_id", response.user_id);
        mSPHelper.putInt("account_type", 2);
        mSPHelper.apply();
        preferenceUtil.setSkip(false);
        finish();
    }


    private void finish() {
        Intent intent = new Intent();
        // Maps the stored position to the next screen: 0 goes to device connect, 1 to home, 2 to
        // F2 main and 3 to F3 main.
        switch (preferenceUtil.getInAppPosition()) {
            case 0:
                intent.setClass(mActivity, DeviceConnectActivity.class);
                break;
            case 2:
                intent.setClass(mActivity, F2MainActivity.class);
                break;
            case 3:
                intent.setClass(mActivity, F3MainActivity.class);
                break;
            case 1:
                intent.setClass(mActivity, HomeActivity.class);
                break;
            default:
                break;
        }
        mActivity.startActivity(intent);
        // The login screen always finishes; for position 0 the app manager's exit(false) then runs
        // after the new activity has been started.
        mActivity.finish();
        if (preferenceUtil.getInAppPosition() == 0) {
            // 结束所有Activity
            BaseAppManager.getInstance().exit(false);
        }
    }

}
