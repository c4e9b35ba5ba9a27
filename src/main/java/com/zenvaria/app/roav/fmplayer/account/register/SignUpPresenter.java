/*
 * Validates sign-up input from the sign-up view and, when it passes, posts a registration request
 * and handles the reply. signUp checks email format, password length and the network connection in
 * that order, stopping at the first failure with a message through the view's showError. A valid
 * response is saved into the "account" preferences and the skip flag is cleared. finish then opens
 * a screen chosen by the stored in-app position and closes the current activity. Any request error
 * is shown with its own error text.
 */
package com.zenvaria.app.roav.fmplayer.account.register;

import android.app.Activity;
import android.content.Intent;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.BaseAccountPresenter;
import com.zenvaria.app.roav.fmplayer.account.event.SignUpRequest;
import com.zenvaria.app.roav.fmplayer.account.event.SignUpResponse;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.qc.app.common.net.AccountRequestBuilder;
import com.qc.app.common.net.AccountRequestCallback;
import com.qc.app.common.net.AccountResponse;
import com.qc.app.common.net.ResponseError;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.base.util.NetWorkUtils;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.string.StringPattern;

import okhttp3.Request;

public class SignUpPresenter extends BaseAccountPresenter<ISignUpView> implements ISignUpPresenter {
    /**
     * Both bounds are inclusive: 8 and 20 characters pass, while 7 or 21 are rejected.
     */
    private static final int MIN_PWD_LENGTH = 8;
    private static final int MAX_PWD_LENGTH = 20;
    private SPHelper mSPHelper;
    private CommonPreferenceUtil preferenceUtil;

    public SignUpPresenter(Activity activity) {
        super(activity);
        // Login data lives under the "account" preferences name; signUpSuccess writes into it.
        mSPHelper = SPHelper.get(activity, "account");
        preferenceUtil = CommonPreferenceUtil.getIntance(mActivity);
    }

    @Override
    public void subscribe(ISignUpView view) {
        super.subscribe(view);
    }

    @Override
    public void signUp(String email, String password, String username) {
        if (!StringPattern.isEmail(email)) {
            view.showError(mActivity.getString(R.string.account_error_mail_invalid));
            return;
        }

        // Length is taken on the raw text with no trimming, so spaces count toward the 8 to 20
        // range.
        if (password.length() < MIN_PWD_LENGTH || password.length() > MAX_PWD_LENGTH) {
            view.showError(mActivity.getString(R.string.account_password_tip));
            return;
        }

        // Checked last, so bad input gets its own message even while offline.
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            view.showError(mActivity.getString(R.string.network_not_available));
            return;
        }

        sendSignUpRequest(email, password, username);
    }

    @Override
    public void destroyData() {
        destroy();
    }

    private void sendSignUpRequest(String email, String password, String username) {
        // Posts the JSON body to registrations/ and marks the request doNotAuth, since no token
        // exists before registration. It sends the system language in a header and tags the
        // request "sign-up".
        Request request = new AccountRequestBuilder()
                .extendUrl("registrations/")
                .postJson(new SignUpRequest(email, password, username, getCountryCode()))
                .doNotAuth()
                .header("X-Application-Language", SystemUtil.getSystemLanguage())
                .tag("sign-up")
                .build();

        sendRequest(request, new AccountRequestCallback() {
            @Override
            public void onSuccess(AccountResponse body) {
                // There are three outcomes. An unparsable body shows "Unknown response format",
                // and a parsed but invalid one shows "Invalid sign up data.". Only a valid
                // response reaches signUpSuccess.
                SignUpResponse signUpResponse = body.getIgnoreOutside(SignUpResponse.class);
                if (signUpResponse == null) {
                    view.showError("Unknown response format");
                } else if (!signUpResponse.isValid()) {
                    view.showError("Invalid sign up data.");
                } else {
                    signUpSuccess(signUpResponse);
                }
            }

            @Override
            public void onError(ResponseError error) {
                view.showError(error.error);
            }
        });
    }

    private void signUpSuccess(SignUpResponse response){
        // The email is stored under both recent_login_email and email, and apply is called once
        // after all the puts.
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
        // The stored position picks the next screen: 0 opens device connection, 1 home, 2 the F2
        // main screen and 3 the F3 main screen.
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
        mActivity.startActivity(intent);
        mActivity.finish();
        // The position is read again here. Position 0 also calls BaseAppManager's exit(false)
        // after the new screen has started and this one has finished.
        if (preferenceUtil.getInAppPosition() == 0) {
            BaseAppManager.getInstance().exit(false);
        }

    }
}
