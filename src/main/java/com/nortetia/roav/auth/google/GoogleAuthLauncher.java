/*
 * Runs Google sign-in through a translucent activity and a local broadcast. The constructor builds
 * a GoogleApiClient bound to the host FragmentActivity and registers a receiver for the result
 * action. auth splits the sign-in intent into action, component and extras for
 * TranslucentGoogleLaunchActivity, which rebuilds and starts it. That activity broadcasts the
 * returned extras, which the receiver parses into a GoogleSignInResult. handleSignInResult then
 * reports success with the account, or a generic error. detach unregisters the receiver before the
 * base class clears the activity.
 */
package com.nortetia.roav.auth.google;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.nortetia.roav.auth.AuthCallback;
import com.nortetia.roav.auth.AuthLauncher;

/**
 * 授权对应的Launcher类，需要指明GoogleAuth的返回对象类型(与Google API有关);
 * 每一个登录平台对应一个Launcher类，每个Launcher类处理各自的登录授权操作
 *
 */

public class GoogleAuthLauncher extends AuthLauncher<GoogleSignInAccount> implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GoogleAuthLauncher";
    private GoogleApiClient mGoogleApiClient;
    // 仅在注册过广播接收器时才需要注销
    private boolean mReceiverRegistered;
    /**
     * The action check ignores any other intent that might reach this receiver.
     */
    private BroadcastReceiver mGoogleSignInResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(TranslucentGoogleLaunchActivity.ACTION_RESULT.equals(intent.getAction())){
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                handleSignInResult(result);
            }
        }
    };

    public GoogleAuthLauncher(Activity context, GoogleRegistration registration) {
        super(context);

        String clientId = registration.clientId();
        // With an empty or null client id, no client is built and no receiver is registered, so
        // prepare returns false and auth is never called.
        if(TextUtils.isEmpty(clientId)){
            Log.e(TAG,"Google auth must have a clientId!");
        }else{
            // enableAutoManage needs a FragmentActivity, so any other host leaves the client null
            // and prepare false.
            if(context instanceof  FragmentActivity) {
                // The same client id is used both for the ID token and for the server auth code,
                // next to the Drive app-data scope, email and profile.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                        .requestIdToken(clientId)
                        .requestEmail()
                        .requestProfile()
                        .requestServerAuthCode(clientId)
                        .build();

                // Auto-manage ties the client's connection to the host activity's lifecycle and
                // sends failures to onConnectionFailed.
                mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                        .enableAutoManage((FragmentActivity) mActivity, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }else{
                Log.e(TAG,"Google auth must attach a FragmentActivity");
            }

            // This runs whenever a client id is present, even when the host was not a
            // FragmentActivity; the flag lets detach unregister in exactly those cases.
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mGoogleSignInResultReceiver, new IntentFilter(TranslucentGoogleLaunchActivity.ACTION_RESULT));
            mReceiverRegistered = true;
        }
    }

    protected boolean prepare(){
        return mGoogleApiClient != null;
    }

    @Override
    protected void auth(AuthCallback callback) {
        super.auth(callback);
        // The sign-in intent's extras are copied, and its action and component go under the launch
        // activity's extra keys, so that activity can rebuild the intent and start it for a result
        // itself.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        Intent launchIntent = new Intent(mActivity, TranslucentGoogleLaunchActivity.class);
        launchIntent.putExtras(signInIntent.getExtras());
        launchIntent.putExtra(TranslucentGoogleLaunchActivity.EXTRA_ACTION, signInIntent.getAction());
        launchIntent.putExtra(TranslucentGoogleLaunchActivity.EXTRA_COMPONENT_NAME, signInIntent.getComponent());
        mActivity.startActivity(launchIntent);
    }

    @Override
    protected void detach() {
        // Unregistering happens before super.detach because it still needs mActivity as its
        // context.
        if (mReceiverRegistered) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mGoogleSignInResultReceiver);
            mReceiverRegistered = false;
        }
        super.detach();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A null result, a failed result or a missing account all end up in the same generic
        // error; callCancel is never used here, so a cancelled sign-in is also reported as an
        // error.
        if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
            callSuccess(result.getSignInAccount());
        } else {
            callError(new Exception("Auth Error!"));
        }
    }
}
