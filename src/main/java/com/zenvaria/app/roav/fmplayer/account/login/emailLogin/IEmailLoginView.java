package com.zenvaria.app.roav.fmplayer.account.login.emailLogin;

import com.nortetia.roav.base.ui.IView;

/**
 * The e-mail log-in screen as its presenter sees it.
 */
public interface IEmailLoginView extends IView<IEmailLoginPresenter> {
    void fillRecentLoginEmail(String email);

    String getFillEmail();

    void showError(String msg);
}
