package com.nortetia.roav.spectrum.f3ui.connection;

/**
 * Implemented by F3ChargerConnectionFragment and driven by F3ConnectPresenter callbacks.
 */
public interface F3ConnectView {
    /**
     * 状态改变时的UI改变
     * @param state 0 connected, 1 connecting, 2 disconnected, 3 disconnecting
     */
    void onConnectStateChange(int state);

    /**
     * 初始化时的UI改变
     * @param state current connection state
     */
    void changeAnimateView(int state);

    /**
     * 连接失败的UI改变
     */
    void onConnectFailed();

    /**
     * Called from the second consecutive failed manual connect onward.
     */
    void showConnectFailedTips();

    void onLedSwitch();
}
