/*
 * Fixes the callback result type to GoogleSignInAccount; its three handlers do nothing, so callers
 * override the ones they need.
 */
package com.nortetia.roav.auth.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.nortetia.roav.auth.AuthCallback;

/**
 * 登录回调类，继承于AuthCallback，对AuthCallback的泛型类型进行约束
 *
 */
public class GoogleAuthCallback extends AuthCallback<GoogleSignInAccount>{
    @Override
    protected void onSuccess(GoogleSignInAccount tGoogleSignInAccount) {

    }

    @Override
    protected void onError(Exception e) {

    }

    @Override
    protected void onCancel(String text) {

    }
}
