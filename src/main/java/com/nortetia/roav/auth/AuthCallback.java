/*
 * Declares an abstract receiver of a login outcome, with separate hooks for a typed account, a
 * failure exception and a cancellation message.
 */
package com.nortetia.roav.auth;

/**
 * 登录结果回调，各登录平台通过 AuthLauncher 回调这三个方法
 */

public abstract class AuthCallback<T> {

    protected abstract void onSuccess(T account);

    protected abstract void onError(Exception e);

    protected abstract void onCancel(String msg);
}
