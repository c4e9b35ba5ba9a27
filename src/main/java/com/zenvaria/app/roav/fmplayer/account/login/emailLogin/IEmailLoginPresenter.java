package com.zenvaria.app.roav.fmplayer.account.login.emailLogin;

import com.nortetia.roav.base.presenter.IPresenter;

/**
 * What the e-mail log-in screen asks of its presenter.
 */
public interface IEmailLoginPresenter extends IPresenter<IEmailLoginView> {
    void loginEmail(String email, String password);

    void forgetPwd();

    void destroyData();
}
