/*
 * Hosts Facebook login. On first creation it asks FacebookAuthLauncher to start login with itself
 * as the host. It passes the login result back and then closes.
 */
package com.nortetia.roav.auth.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 半透明的Activity,授权时跳转用的Activity
 *
 */

public class TranslucentFacebookLaunchActivity extends Activity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced on every release except Android O.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A recreated instance skips this, so login is not started a second time.
        if (savedInstanceState == null) {
            FacebookAuthLauncher.launchFacebook(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is handed over before finish so the launcher's callback sees it even as this
        // activity closes.
        FacebookAuthLauncher.callback(requestCode, resultCode, data);
        finish();
    }
}
