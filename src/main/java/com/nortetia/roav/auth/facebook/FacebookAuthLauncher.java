/*
 * Runs Facebook login through a translucent activity. The constructor configures the SDK and
 * stores the permissions and a CallbackManager in static fields. It also registers this launcher
 * with the shared LoginManager. auth starts TranslucentFacebookLaunchActivity, which calls
 * launchFacebook and passes its activity result to callback. The CallbackManager then calls
 * onSuccess, onCancel or onError here, which forward to the stored AuthCallback.
 */
package com.nortetia.roav.auth.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nortetia.roav.auth.AuthCallback;
import com.nortetia.roav.auth.AuthLauncher;

import java.util.Collection;

/**
 * Facebook授权对应的Launcher类，需要指明FacebookAuth的返回对象类型(与Facebook API有关);
 * 每一个登录平台对应一个Launcher类，每个Launcher类处理各自的登录授权操作
 *
 */

public class FacebookAuthLauncher extends AuthLauncher<LoginResult> implements FacebookCallback<LoginResult> {
    /**
     * Static so the launch activity, which holds no launcher reference, can reach them; each new
     * launcher replaces the values set by the previous one.
     */
    private static CallbackManager mCallbackManager;
    private static Collection<String> mPermissions;
    private LoginManager mLoginManager;

    public FacebookAuthLauncher(Activity context, FacebookRegistration registration) {
        super(context);
        // The application id is set before sdkInitialize so initialization uses the registration's
        // id.
        FacebookSdk.setApplicationId(registration.appId());
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        mPermissions = registration.permissions();
        mCallbackManager = CallbackManager.Factory.create();
        mLoginManager = LoginManager.getInstance();
        mLoginManager.registerCallback(mCallbackManager, this);
    }


    @Override
    protected boolean prepare(){
        // Becomes false after detach, because detach clears the activity and both static fields.
        return (mActivity != null) && (mCallbackManager != null) && (mPermissions != null);
    }

    @Override
    protected void detach(){
        super.detach();
        // Unregistering before the manager is nulled stops the shared LoginManager from calling
        // back into this detached launcher.
        mLoginManager.unregisterCallback(mCallbackManager);
        mCallbackManager = null;
        mPermissions = null;
    }

    @Override
    protected void auth(AuthCallback callback){
        super.auth(callback);
        // Login is not started here; the launch activity starts it from its onCreate.
        mActivity.startActivity(new Intent(mActivity, TranslucentFacebookLaunchActivity.class));
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        callSuccess(loginResult);
    }

    @Override
    public void onCancel() {
        callCancel("Auth cancelled.");
    }

    @Override
    public void onError(FacebookException error) {
        // An authorization error while a token already exists logs out and relaunches the login
        // activity instead of reporting the error; the AuthCallback then hears only about that
        // second attempt.
        if(error instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
            mActivity.startActivity(new Intent(mActivity, TranslucentFacebookLaunchActivity.class));
        }else{
            callError(error);
        }
    }

    /**
     * Uses the permissions stored by the most recently constructed launcher.
     */
    static void launchFacebook(Activity activity){
        LoginManager.getInstance().logInWithReadPermissions(activity, mPermissions);
    }

    /**
     * Does nothing after detach has cleared the manager.
     */
    static void callback(int requestCode, int resultCode, Intent data){
        if(mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
