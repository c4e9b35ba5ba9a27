/*
 * NetworkTask builder that starts with an auth_token header taken from the "account" preferences,
 * so the requests it builds carry the user's token when one is stored.
 */
package com.nortetia.roav.spectrum.ota;

import android.text.TextUtils;

import com.qc.app.common.event.AppLogs;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.base.netnew.BaseResponse;
import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.utils.storage.SPHelper;

import java.util.HashMap;
import java.util.Map;

public class TokenNetworkTaskBuild<X extends BaseResponse> extends NetworkTask.Builder {

    public TokenNetworkTaskBuild() {
        // Headers are read once, in the constructor, so a token saved after the builder is created
        // is not picked up.
        this.headers(getHeaders());
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        SPHelper spHelper = SPHelper.get(ContextUtils.getInstance().getContext(), "account");
        String token = spHelper.getString("auth_token");
        // An empty or missing token adds no header. The log records only that a token was set, not
        // its value.
        if (!TextUtils.isEmpty(token)) {
            headers.put("auth_token", token);
            AppLogs.d("token", "authToken set");
        }
        return headers;
    }
}
