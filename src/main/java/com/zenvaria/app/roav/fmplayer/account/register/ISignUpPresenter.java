package com.zenvaria.app.roav.fmplayer.account.register;

import com.nortetia.roav.base.presenter.IPresenter;

/**
 * What the sign-up screen asks of its presenter.
 */
public interface ISignUpPresenter extends IPresenter<ISignUpView> {
    void signUp(String email, String password, String username);

    void destroyData();
}
