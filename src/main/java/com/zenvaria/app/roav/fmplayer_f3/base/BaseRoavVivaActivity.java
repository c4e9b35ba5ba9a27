package com.zenvaria.app.roav.fmplayer_f3.base;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

/**
 * Base for the F3 screens with an up button: BaseActivity plus the action bar handled by
 * RoavVivaActivityDelegate, and a translucent status bar where the subclass asks for one.
 */
public abstract class BaseRoavVivaActivity extends BaseActivity {

    private RoavVivaActivityDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDelegate = new RoavVivaActivityDelegate(this);
        if (isApplyStatusBarTranslucency() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button goes to the delegate, which hands anything else back to this method.
        if (item.getItemId() == android.R.id.home) {
            return mDelegate.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract boolean isApplyStatusBarTranslucency();
}
