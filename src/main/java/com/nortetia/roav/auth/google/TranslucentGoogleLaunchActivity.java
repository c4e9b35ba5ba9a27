/*
 * Rebuilds the Google sign-in intent from the action, component and extras that GoogleAuthLauncher
 * put on its launch intent. It starts that intent for a result, then sends the returned extras as
 * a local broadcast with ACTION_RESULT before closing. The launcher's receiver listens for that
 * action.
 */
package com.nortetia.roav.auth.google;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 半透明的Activity,授权时跳转用的Activity
 *
 */
public class TranslucentGoogleLaunchActivity extends Activity {
    /**
     * Tags the sign-in request so onActivityResult can tell its result apart from others.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Shared with GoogleAuthLauncher's receiver filter; the two must match for the result to
     * arrive.
     */
    public static final String ACTION_RESULT = "com.nortetia.roav.auth.google.ACTION_RESULT";

    public static final String EXTRA_COMPONENT_NAME = "componentName";
    public static final String EXTRA_ACTION = "action";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance returns here, so sign-in is not started a second time; its earlier
        // request still returns to onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        Intent signinIntent = new Intent();
        signinIntent.setAction(intent.getStringExtra(EXTRA_ACTION));
        signinIntent.setComponent((ComponentName) intent.getParcelableExtra(EXTRA_COMPONENT_NAME));
        // Copies every launch extra, including the action and component entries, onto the rebuilt
        // sign-in intent.
        signinIntent.putExtras(intent.getExtras());
        startActivityForResult(signinIntent,RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With another request code, no broadcast is sent and the activity stays
        // open.
        if(requestCode == RC_SIGN_IN) {
            // With no data or no extras, an empty broadcast is still sent, so the launcher still
            // receives a result and reports it as an error.
            Bundle extras = data != null ? data.getExtras() : null;
            Intent intent = new Intent(ACTION_RESULT);
            if (extras != null) {
                intent.putExtras(extras);
            }
            // The broadcast goes out before finish, so the receiver gets the result while this
            // activity closes.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        }
    }
}
