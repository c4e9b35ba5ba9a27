/*
 * Checks a password-reset email and sends it to the account service, reporting the outcome back to
 * the retrieve-password view. submitEmail tests the address format first and then connectivity,
 * and shows a string-resource error for the first check that fails. Only when both pass does it
 * build a JSON POST to the forget-password endpoint, carrying the system language in a header.
 * Success shows a dialog whose OK button finishes the activity, and a service error's message is
 * passed to the view.
 */
package com.zenvaria.app.roav.fmplayer.account.retrieve;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.BaseAccountPresenter;
import com.zenvaria.app.roav.fmplayer.account.event.RetrievePasswordRequest;
import com.qc.app.common.net.AccountRequestBuilder;
import com.qc.app.common.net.AccountRequestCallback;
import com.qc.app.common.net.AccountResponse;
import com.qc.app.common.net.ResponseError;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.base.util.NetWorkUtils;
import com.nortetia.roav.utils.string.StringPattern;

import okhttp3.Request;

public class RetrievePasswordPresenter extends BaseAccountPresenter<IRetrievePasswordView> implements IRetrievePasswordPresenter {

    public RetrievePasswordPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void submitEmail(String email) {
        // Format is tested before connectivity, so an invalid address is reported as invalid even
        // when offline.
        if (StringPattern.isEmail(email)) {
            if (NetWorkUtils.isNetworkConnected(mActivity)) {
                sendRetrievePasswordRequest(email);
            } else {
                view.showError(mActivity.getString(R.string.network_not_available));
            }
        } else {
            view.showError(mActivity.getString(R.string.account_error_mail_invalid));
        }
    }

    @Override
    public void destroyData() {
        destroy();
    }

    public void sendRetrievePasswordRequest(String email) {
        // The body wraps the email in a RetrievePasswordRequest, and X-Application-Language
        // carries the system language.
        Request request = new AccountRequestBuilder().extendUrl("users/forget_password").postJson(new RetrievePasswordRequest(email)).header("X-Application-Language", SystemUtil.getSystemLanguage()).tag("forget-password").build();
        sendRequest(request, new AccountRequestCallback() {
            @Override
            public void onSuccess(AccountResponse body) {
                showSuccessDialog();
            }

            @Override
            public void onError(ResponseError error) {
                // The view is checked before use because this callback runs later than
                // submitEmail.
                if (view != null) {
                    view.showError(error.error);
                }
            }
        });
    }

    private void showSuccessDialog() {
        // The reply arrives asynchronously, so the activity may already be gone, and a dialog
        // cannot be shown on a destroyed or finishing activity.
        if (mActivity.isDestroyed() || mActivity.isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.account_retrieve_password_success)).setPositiveButton(mActivity.getString(R.string.f2_btn_ok), (d, which) -> {
            mActivity.finish();
        }).create();
        dialog.show();

    }
}
