package com.zenvaria.app.roav.fmplayer.account.register;

import com.nortetia.roav.base.ui.IView;

/**
 * The sign-up screen as its presenter sees it.
 */
public interface ISignUpView extends IView<ISignUpPresenter> {
    void showError(String msg);

    void showPasswordTip();
}
