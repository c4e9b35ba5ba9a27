package com.nortetia.roav.base.presenter;

/**
 * A presenter bound to its view between subscribe and unsubscribe.
 */
public interface IPresenter<V> {

    void subscribe(V view);

    void unsubscribe();
}
