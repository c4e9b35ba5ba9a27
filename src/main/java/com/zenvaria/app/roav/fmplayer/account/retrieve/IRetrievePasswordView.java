package com.zenvaria.app.roav.fmplayer.account.retrieve;

import com.nortetia.roav.base.ui.IView;

/**
 * The retrieve-password screen as its presenter sees it.
 */
public interface IRetrievePasswordView extends IView<IRetrievePasswordPresenter> {
    void showError(String msg);
}
