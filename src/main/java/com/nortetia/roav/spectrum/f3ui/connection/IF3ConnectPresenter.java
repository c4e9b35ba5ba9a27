/*
 * Declares the presenter calls the connection view uses: toggling the link and releasing
 * listeners.
 */
package com.nortetia.roav.spectrum.f3ui.connection;

public interface IF3ConnectPresenter {
    /**
     * 手动转换连接和断开(manual)
     * 无论是否需要自动连接
     * 如果是断开连接的状态，手动触发一次连接
     */
    void switchConnect();

    void onDestroy();
}
