/*
 * Turns BLEConnManager connection callbacks into F3ConnectView calls and records whether the
 * current attempt was started by the user through switchConnect. Manual attempts get
 * connecting/disconnecting UI, failure handling and tracking; automatic ones only report connected
 * or disconnected. The constructor registers with BLEConnManager and EventBus, and onDestroy must
 * be called to undo both.
 */
package com.nortetia.roav.spectrum.f3ui.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.spectrum.f3ui.setting.LedStateSwitchVoFromSetting;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class F3ConnectPresenter implements IF3ConnectPresenter {
    private static final String TAGS = F3ConnectPresenter.class.getSimpleName();
    F3ConnectView view;
    /**
     * Counts consecutive failed manual attempts. It is reset to 0 on any successful connect.
     */
    int failedConnectTime = 0;

    private Context mContext;
    private final BLEConnManager bleConnManager;

    /**
     * Set only by switchConnect while the BLE function is enabled. It is cleared on the next
     * connected or disconnected callback, so it covers one attempt.
     */
    private boolean isManualSwitchConnect;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private boolean hasConnected;

    public F3ConnectPresenter(F3ConnectView view) {
        this.mContext = ContextUtils.getInstance().getContext();
        this.view = view;
        bleConnManager = BLEConnManager.getInstance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(mContext);
        bleConnManager.registerBLEStateListener(stateListener);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy(){
        bleConnManager.unRegisterBLEStateListener(stateListener);
        EventBus.getDefault().unregister(this);
    }

    BLEStateListener stateListener = new BLEStateListener() {
        @Override
        public void onServiceConnected() {
            // On a service bind, a disconnected link starts connecting by itself. The view then
            // gets getBLEConnState, which the fragment reads as 0 meaning connected.
            if (bleConnManager.isConnected()) {
                hasConnected = true;
            } else if (bleConnManager.isDisconnected()){
                bleConnManager.startConnect();
            }
            view.changeAnimateView(bleConnManager.getBLEConnState());
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            AppLogs.d(TAGS, "onConnected");
            view.onConnectStateChange(0);
            if (isManualSwitchConnect) {
                AppLogs.d(TAGS, "ManualConnect onConnectSuccess");
                Tracker.sendEvent("Connect Device", "Connect_Success");
            }
            // Set to true on every connect. switchConnect sets it to false just before a forced
            // disconnect.
            bluetoothTransferUtils.setManualDisconnection(true);
            hasConnected = true;
            isManualSwitchConnect = false;
            failedConnectTime = 0;
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            AppLogs.d(TAGS, "onDisconnected");
            // Failure handling needs both a manual attempt and isNeedAutoConnect. For example, the
            // first failure gives count 1 and only onConnectFailed; the second gives 2 > 1 and
            // also opens the tips screen.
            if (isManualSwitchConnect && BLEConnManager.getInstance().isNeedAutoConnect()) {
                AppLogs.d(TAGS, "ManualConnect onConnectFailed");
                view.onConnectFailed();
                failedConnectTime++;
                if (failedConnectTime > 1)
                    view.showConnectFailedTips();
                Tracker.sendEvent("Connect Device", "Connect_Failed");
            } else {
                view.onConnectStateChange(2);
            }
            hasConnected = false;
            isManualSwitchConnect = false;
        }

        @Override
        public void onConnecting(BluetoothDevice device) {
            AppLogs.d(TAGS, "onConnecting");
            // Automatic attempts show no connecting or disconnecting UI.
            if (isManualSwitchConnect) {
                view.onConnectStateChange(1);
            }
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {
            AppLogs.d(TAGS, "onDisconnecting");
            if (isManualSwitchConnect) {
                view.onConnectStateChange(3);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLedSwitch(LedStateSwitchVoFromSetting vo){
        view.onLedSwitch();
    }

    @Override
    public void switchConnect() {
        // Posted before the enable check, so it goes out even when nothing else happens.
        EventBus.getDefault().post(new ConnectDevice());
        if (bleConnManager.isBLEFunctionEnable()){
            isManualSwitchConnect = true;
            // Toggles the link: a connected link is force-disconnected, anything else is
            // force-connected.
            if (bleConnManager.isConnected()) {
                bluetoothTransferUtils.setManualDisconnection(false);
                bleConnManager.forceDisConnect();
            } else {
                bleConnManager.forceConnect();
            }
        }
    }

}
