/*
 * Caches one AuthLauncher per login-type string, so repeated requests for the same type reuse the
 * same instance and its host activity. Subclasses supply the launcher through createLauncher, and
 * close detaches every cached launcher and then empties the cache, so the next create builds fresh
 * launchers.
 */
package com.nortetia.roav.auth;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * AuthLauncher的工厂类的顶层抽象类，所有登录平台对应的登录类工厂类需要实现此抽象类
 *
 */

public abstract class AbstractAuthLauncherFactory {
    private Map<String, AuthLauncher> mLaunchers = new HashMap<>();

    AuthLauncher create(String authType, Activity context){
        // A null result from createLauncher is also stored, but a stored null reads back as null,
        // so the next call for that type tries createLauncher again.
        AuthLauncher launcher = mLaunchers.get(authType);
        if(launcher == null){
            launcher = createLauncher(authType, context);
            mLaunchers.put(authType, launcher);
        }

        return launcher;
    }

    void close(){
        for(String key:mLaunchers.keySet()){
            AuthLauncher launcher = mLaunchers.get(key);
            if(launcher != null)
                launcher.detach();
        }
        // Clearing after detaching means a later create for any type calls createLauncher again
        // instead of returning a detached launcher.
        mLaunchers.clear();
    }

    /**
     * 创建AuthLauncher
     * @param authType 登录平台类型
     * @param context 宿主Activity
     * @return AuthLauncher 某平台登录类
     */
    protected abstract AuthLauncher createLauncher(String authType, Activity context);
}
