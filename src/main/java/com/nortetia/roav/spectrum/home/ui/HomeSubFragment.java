/*
 * Home-screen base fragment with empty onVisible and onInvisible hooks for subclasses to override.
 */
package com.nortetia.roav.spectrum.home.ui;

import com.nortetia.roav.spectrum.base.BaseRoavVivaFragment;

public abstract class HomeSubFragment extends BaseRoavVivaFragment {

    public void onVisible(){}

    public void onInvisible(){}
}
