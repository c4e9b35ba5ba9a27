package com.nortetia.roav.base.ui;

/**
 * A screen that makes its own presenter.
 */
public interface IView<P> {
    P createPresenter();
}
