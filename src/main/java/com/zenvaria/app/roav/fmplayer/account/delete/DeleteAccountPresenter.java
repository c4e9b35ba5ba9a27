/*
 * Sends the account deletion request and reports the result to the attached IDeleteAccountView.
 */
package com.zenvaria.app.roav.fmplayer.account.delete;

import android.app.Activity;

import com.zenvaria.app.roav.fmplayer.account.BaseAccountPresenter;
import com.qc.app.common.event.EmptyRequest;
import com.qc.app.common.net.AccountRequestBuilder;
import com.qc.app.common.net.AccountRequestCallback;
import com.qc.app.common.net.AccountResponse;
import com.qc.app.common.net.ResponseError;

import okhttp3.Request;

public class DeleteAccountPresenter extends BaseAccountPresenter<IDeleteAccountView> {
    public DeleteAccountPresenter(Activity activity) {
        super(activity);
    }

    public void deleteAccount() {
        // Posts an empty JSON body; BaseAccountPresenter uses the tag "delete_account" as the
        // tracker event name and needs it to be a String.
        Request request = new AccountRequestBuilder()
                .extendUrl("registrations/destroy_user")
                .postJson(new EmptyRequest())
                .tag("delete_account")
                .build();
        sendRequest(request, new AccountRequestCallback() {
            @Override
            public void onSuccess(AccountResponse response) {
                // view is the activity subscribed to this presenter; on failure only the server's
                // error text is passed on.
                view.deleteSuccess();
            }

            @Override
            public void onError(ResponseError error) {
                view.deleteError(error.error);
            }
        });
    }
}
