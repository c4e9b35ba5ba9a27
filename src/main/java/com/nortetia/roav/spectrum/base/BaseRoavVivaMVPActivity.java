package com.nortetia.roav.spectrum.base;

import com.nortetia.roav.base.presenter.IPresenter;
import com.nortetia.roav.base.ui.BaseActivity;

/**
 * Base of the account screens with a presenter: BaseActivity's presenter, layout, view binding
 * and subscription.
 */
public abstract class BaseRoavVivaMVPActivity<X extends IPresenter> extends BaseActivity<X> {
}
