package com.zenvaria.app.roav.fmplayer_f3.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * This simple ActionBar wrapper class can help to
 * let the caller not worry about the ActionBar availability.
 */
class RoavVivaActivityDelegate {
    private AppCompatActivity mActivity;

    /**
     * Every method works on this activity's support action bar, which is null when the theme has
     * none.
     */
    public RoavVivaActivityDelegate(AppCompatActivity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle saveInstanceState) {
        // Has an effect only if the action bar already exists, meaning it is set up before this
        // call.
        enableBackIndicator();
    }

    /**
     * Set the title of the action bar, if there is one.
     *
     * @see android.support.v7.app.ActionBar#setTitle(CharSequence)
     */
    public void setTitle(CharSequence title) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        // Does nothing when there is no action bar, as in every method here.
        if (null != actionBar)
            actionBar.setTitle(title);
    }

    /**
     * Set the title of the action bar from a string resource, if there is an action bar.
     *
     * @see android.support.v7.app.ActionBar#setTitle(int)
     */
    public void setTitle(int sub_resId) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (null != actionBar)
            actionBar.setTitle(sub_resId);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handleByUI = false;
        // The Up button is treated the same as the system back key.
        if (item.getItemId() == android.R.id.home) {
            handleByUI = true;
            mActivity.onBackPressed(); // Use the onBackPressed
        }
        if (!handleByUI)
            handleByUI = mActivity.onOptionsItemSelected(item);
        return handleByUI;
    }

    /**
     * Disable the back indicator in the action bar.
     */
    public void disableBackIndicator() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (null != actionBar)
            actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * enable the back indicator in the action bar.
     */
    public void enableBackIndicator() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (null != actionBar)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * set the back indicator in the action bar.
     */
    public void setBackIndicator(int drawableRes) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (null != actionBar) {
            // The custom indicator only shows while home-as-up is on, so it is switched on
            // together with it.
            actionBar.setHomeAsUpIndicator(drawableRes);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * set the back indicator in the action bar.
     */
    public void setBackIndicator(Drawable drawable) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
