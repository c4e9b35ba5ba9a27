package com.nortetia.roav.spectrum.base;

import android.os.Bundle;
import android.view.MenuItem;

import com.qc.app.library.ui.BaseAppManager;

/**
 * Base of the account screens without a presenter: the layout, views and EventBus of
 * BaseActivity, with the action-bar back arrow of RoavVivaActivityDelegate.
 */
public abstract class BaseRoavVivaActivity extends BaseActivity {

    private final RoavVivaActivityDelegate mDelegate = new RoavVivaActivityDelegate(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState);
        // HomeActivity leaves through BaseAppManager.exit
        BaseAppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseAppManager.getInstance().removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate hands every item but the back arrow back to this method.
        if (item.getItemId() == android.R.id.home) {
            return mDelegate.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    protected void disableBackIndicator() {
        mDelegate.disableBackIndicator();
    }
}
