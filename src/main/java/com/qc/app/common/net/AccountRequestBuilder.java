/*
 * Builds OkHttp requests for the account service. Construction stamps the application name, the
 * key and any saved auth token onto the request. Chained calls then set a URL relative to the
 * account domain and a JSON body serialized by Gson. The get and post overrides return this
 * subclass, so one chain can mix them with the added methods.
 */
package com.qc.app.common.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.utils.storage.SPHelper;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AccountRequestBuilder extends Request.Builder {

    private static final Gson GSON = new Gson();

    public AccountRequestBuilder() {
        addIdentityHeaders();
    }

    public AccountRequestBuilder postJson(Object body) {
        super.post(RequestBody.create(MediaType.parse("application/json"), GSON.toJson(body)));
        return this;
    }

    public AccountRequestBuilder extendUrl(String url) {
        super.url(AppConfig.DOMAIN_ACCOUNT + url);
        return this;
    }

    /**
     * OkHttp's addHeader appends rather than replaces, so calling this again after construction
     * adds a second copy of each header.
     */
    public AccountRequestBuilder addIdentityHeaders() {
        addHeader("X-Application-Name", AppConfig.DOMAIN_ACCOUNT_ID);
        addHeader("X-Application-Key", AppConfig.DOMAIN_ACCOUNT_KEY);
        addAuthToken();
        return this;
    }

    @Override
    public AccountRequestBuilder get() {
        super.get();
        return this;
    }

    @Override
    public AccountRequestBuilder post(RequestBody body) {
        super.post(body);
        return this;
    }

    /**
     * Undoes the token header the constructor added, so call it before build.
     */
    public AccountRequestBuilder doNotAuth() {
        removeHeader("X-Application-Token");
        return this;
    }

    @Override
    public Request build() {
        return super.build();
    }


    /**
     * Reads auth_token from the account preferences; a missing or empty token leaves the request
     * without a token header.
     */
    private void addAuthToken() {
        SPHelper helper = SPHelper.get(ContextUtils.getInstance().getContext(),
                "account");
        String authToken = helper.getString("auth_token");
        if (!TextUtils.isEmpty(authToken)) {
            addHeader("X-Application-Token", authToken);
        }
    }

}
