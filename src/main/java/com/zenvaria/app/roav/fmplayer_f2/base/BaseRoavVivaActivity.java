package com.zenvaria.app.roav.fmplayer_f2.base;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

/**
 * Activity基类: the content and data hooks of BaseActivity, with the action bar's title and back
 * arrow handled by RoavVivaActivityDelegate and an optional translucent status bar.
 */
public abstract class BaseRoavVivaActivity extends BaseActivity {

    private RoavVivaActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the content view is inflated in BaseActivity.onCreate.
        if (isApplyStatusBarTranslucency() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        delegate = new RoavVivaActivityDelegate(this);
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    /**
     * True draws the layout under a translucent status bar (the layouts' TitleView leaves room
     * for it).
     */
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        delegate.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        delegate.setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the back arrow goes to the delegate, which hands other items back to this method.
        if (item.getItemId() == android.R.id.home) {
            return delegate.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
