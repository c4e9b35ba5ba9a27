package com.zenvaria.app.roav.fmplayer.account.delete;

import com.nortetia.roav.base.ui.IView;

/**
 * The delete-account screen as its presenter sees it.
 */
public interface IDeleteAccountView extends IView<DeleteAccountPresenter> {
    void deleteSuccess();

    void deleteError(String error);
}
