/*
 * Fixes the callback result type to the Facebook LoginResult; its three handlers do nothing, so
 * callers override the ones they need.
 */
package com.nortetia.roav.auth.facebook;

import com.facebook.login.LoginResult;
import com.nortetia.roav.auth.AuthCallback;

/**
 * 登录回调类，继承于AuthCallback，对AuthCallback的泛型类型进行约束
 *
 */

public class FacebookAuthCallback extends AuthCallback<LoginResult> {
    @Override
    protected void onSuccess(LoginResult loginResult) {

    }

    @Override
    protected void onError(Exception e) {

    }

    @Override
    protected void onCancel(String msg) {

    }
}
