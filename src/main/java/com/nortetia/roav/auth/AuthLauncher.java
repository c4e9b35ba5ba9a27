/*
 * Holds the host activity and the result callback shared by every platform launcher. Subclasses
 * call super.auth first to store the callback, then start their flow and report through
 * callSuccess, callError or callCancel.
 */
package com.nortetia.roav.auth;

import android.app.Activity;

/**
 * 登录类的抽象类，所有的登录平台登录类需要继承该抽象类
 *
 */

public abstract class AuthLauncher<T> {
    protected Activity mActivity;
    private AuthCallback<T> mCallback;

    public AuthLauncher(Activity context){
        mActivity = context;
    }

    /**
     * Each report method silently drops the result when auth has not yet stored a callback.
     */
    protected void callSuccess(T account){
        if(mCallback != null){
            mCallback.onSuccess(account);
        }
    }

    protected void callError(Exception e){
        if(mCallback != null){
            mCallback.onError(e);
        }
    }

    protected void callCancel(String msg){
        if(mCallback != null){
            mCallback.onCancel(msg);
        }
    }

    /**
     * The base returns false, so a subclass that does not override this is never started by
     * AuthPlatformCaller.
     */
    protected boolean prepare(){
        return false;
    }

    protected void detach(){
        mActivity = null;
    }

    protected void auth(AuthCallback<T> callback){
        mCallback = callback;
    }
}
