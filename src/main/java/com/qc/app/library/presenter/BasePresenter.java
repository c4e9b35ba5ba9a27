/*
 * Holds the view between attachView and detachView. getMvpView returns null before attach and
 * after detach, which isViewAttached reports.
 */
package com.qc.app.library.presenter;

import com.qc.app.library.view.MvpView;

/**
 * Presenter 基类：持有 View，并可查询是否仍然关联。
 */
public class BasePresenter<V extends MvpView> {

    private V mMvpView;

    public void attachView(V mvpView) {
        mMvpView = mvpView;
    }

    public void detachView() {
        mMvpView = null;
    }

    public boolean isViewAttached() {
        return mMvpView != null;
    }

    public V getMvpView() {
        return mMvpView;
    }
}
