/*
 * Wraps an AppCompatActivity's support action bar to set its title and its back (home-as-up)
 * indicator, and turns a home press into onBackPressed. onCreate shows the back indicator by
 * default. Every setter does nothing when the activity has no support action bar.
 */
package com.zenvaria.app.roav.fmplayer_f2.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Activity的ActionBar代理,处理标题和返回按钮
 */
class RoavVivaActivityDelegate {

    private AppCompatActivity mActivity;

    public RoavVivaActivityDelegate(final AppCompatActivity activity) {
        mActivity = activity;
    }

    public void onCreate(final Bundle savedInstanceState) {
        // The back arrow is shown by default, and callers use disableBackIndicator to hide it.
        enableBackIndicator();
    }

    public void setTitle(final CharSequence title) {
        final ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
    public void setTitle(final int titleId) {
        final ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean needConsumed = false;
        // The home item is always consumed and handled as a back press.
        switch (item.getItemId()) {
            case android.R.id.home:
                mActivity.onBackPressed();
                needConsumed = true;
                break;
            default:
                // Any other item goes to the activity's own onOptionsItemSelected, and its result
                // decides whether the event counts as consumed.
                needConsumed = mActivity.onOptionsItemSelected(item);
                break;
        }


        return needConsumed;
    }

    public void disableBackIndicator() {
        final ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }
    public void enableBackIndicator() {
        final ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * Both overloads also make the indicator visible, so a custom icon never needs a separate
     * enableBackIndicator call.
     */
    public void setBackIndicator(final int drawableRes) {
        final ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawableRes);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    public void setBackIndicator(final Drawable drawable) {
        final ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

}
