package com.zenvaria.app.roav.fmplayer_f3.presenter;

/**
 * The find-car tab's presenter: told when the tab shows, hides and goes away.
 */
public interface IFindCarPresenter {

    void onDestroy();

    void onVisible();

    void onInvisible();
}
