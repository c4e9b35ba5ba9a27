package com.zenvaria.app.roav.fmplayer.account.retrieve;

import com.nortetia.roav.base.presenter.IPresenter;

/**
 * What the retrieve-password screen asks of its presenter.
 */
public interface IRetrievePasswordPresenter extends IPresenter<IRetrievePasswordView> {
    void submitEmail(String email);

    void destroyData();
}
