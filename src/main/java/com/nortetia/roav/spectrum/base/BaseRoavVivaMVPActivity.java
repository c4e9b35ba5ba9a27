package com.nortetia.roav.spectrum.base;

import android.os.Bundle;

import com.nortetia.roav.base.presenter.IPresenter;
import com.nortetia.roav.base.ui.BaseActivity;
import com.qc.app.library.ui.BaseAppManager;

/**
 * Base of the account screens with a presenter: BaseActivity's presenter, layout, view binding
 * and subscription.
 */
public abstract class BaseRoavVivaMVPActivity<X extends IPresenter> extends BaseActivity<X> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the log-in routing to device connect closes every screen through BaseAppManager.exit
        BaseAppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseAppManager.getInstance().removeActivity(this);
    }
}
