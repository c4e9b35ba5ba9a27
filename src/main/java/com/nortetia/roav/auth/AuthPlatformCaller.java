/*
 * Starts a platform login by fetching the cached or new launcher for a type from the factory, and
 * calls its auth only when prepare succeeds.
 */
package com.nortetia.roav.auth;

import android.app.Activity;

/**
 * 登录功能调用类，调用某平台登录时使用
 *
 */

public class AuthPlatformCaller {
    private AbstractAuthLauncherFactory mLoginLauncherFactory;

    public AuthPlatformCaller(AbstractAuthLauncherFactory factory){
        mLoginLauncherFactory = factory;
    }

    /**
     * 调用某个登录平台授权
     *
     * @param context 宿主activity
     * @param authType 登录平台类型
     * @param callback 处理授权结果的回调
     *
     */
    public void auth(Activity context, String authType, AuthCallback callback){
        // The activity passed here is used only when the factory first builds the launcher for
        // this type; a cached launcher keeps the activity it was built with.
        AuthLauncher mLauncher = mLoginLauncherFactory.create(authType, context);
        // When prepare fails, nothing happens and the callback is never invoked.
        if(mLauncher != null && mLauncher.prepare()){
            mLauncher.auth(callback);
        }
    }

    /**
     * Detach的时候，需要调用该方法
     */
    public void detach(){
        mLoginLauncherFactory.close();
    }
}
