/*
 * Wraps an AppCompatActivity to manage its support action bar: the title, whether the up (back)
 * indicator shows, and which icon it uses. Every setter does nothing when the activity has no
 * action bar. onCreate switches the indicator on. onOptionsItemSelected turns the home item into a
 * back press and passes any other item to the activity.
 */
package com.nortetia.roav.spectrum.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

class RoavVivaActivityDelegate {
    private AppCompatActivity mActivity;

    public RoavVivaActivityDelegate(AppCompatActivity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        // If the activity has no action bar yet at this point, the indicator stays off without any
        // error.
        enableBackIndicator();
    }

    public void setTitle(CharSequence title) {
        ActionBar actionBar = this.mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setTitle(int id) {
        ActionBar actionBar = this.mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(id);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item always counts as handled; any other item returns whatever the activity
        // reports.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: // Pressed the back button.
                mActivity.onBackPressed(); // Go back
                break;
            default:
                handled = mActivity.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void disableBackIndicator() {
        ActionBar actionBar = this.mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    public void enableBackIndicator() {
        ActionBar actionBar = this.mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setBackIndicator(int resId) {
        ActionBar actionBar = this.mActivity.getSupportActionBar();
        if (actionBar != null) {
            // Setting the icon alone does not make it visible, so both overloads also enable the
            // up display.
            actionBar.setHomeAsUpIndicator(resId);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setBackIndicator(Drawable upDrawable) {
        ActionBar actionBar = this.mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upDrawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
