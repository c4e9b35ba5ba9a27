/*
 * Singleton that reports "charging" as whether the BLE link is up. At construction it registers a
 * listener with BLEConnManager. The listener's callbacks update isConnected and, after each
 * update, post a ChargingStateChangeVo on the default EventBus. clear() unregisters that listener,
 * and since the constructor runs only once, nothing registers it again afterwards.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.event.AppLogs;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.zenvaria.app.roav.fmplayer_f3.manager.ChargeStateManager;

import org.greenrobot.eventbus.EventBus;

public class F3ChargeStateManager implements ChargeStateManager {


    private static final String LOGTAG = F3ChargeStateManager.class.getSimpleName();
    /**
     * Written by the listener callbacks and read by isCharging.
     */
    private boolean isConnected = false;
    private final Context context;
    private final BLEConnManager bleConnManager;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private static final String TAG = F3ChargeStateManager.class.getSimpleName();

    @Override
    public boolean isCharging() {
        return isConnected;
    }

    @Override
    public void clear() {
        bleConnManager.unRegisterBLEStateListener(stateListener);
    }

    /**
     * Field initializers run before this body, so stateListener already exists when it is
     * registered.
     */
    private F3ChargeStateManager() {
        context = ContextUtils.getInstance().getContext();
        bleConnManager = BLEConnManager.getInstance();
        bleConnManager.registerBLEStateListener(stateListener);
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(context);

    }


    /**
     * Holder idiom: class initialization builds the instance on the first getInstance call and
     * only once.
     */
    static class InnerClass {
        static F3ChargeStateManager instance = new F3ChargeStateManager();
    }

    public static F3ChargeStateManager getInstance() {
        return F3ChargeStateManager.InnerClass.instance;
    }

    private void refreshConnectedState() {
        AppLogs.d(LOGTAG,"refreshConnectedState"+isConnected);
        EventBus.getDefault().post(new ChargingStateChangeVo(isConnected));
    }

    BLEStateListener stateListener = new BLEStateListener() {
        @Override
        public void onServiceConnected() {
            AppLogs.d(TAG, "onServiceConnected");
            if (bluetoothTransferUtils != null) {
                // Connecting clears the jump flag that onDisconnected checks.
                bluetoothTransferUtils.setCurrentJumpApp(false);
            }
            // Reads the real link state from the manager instead of assuming the service
            // connection means a device is attached.
            isConnected = bleConnManager.isConnected();
            refreshConnectedState();

        }

        @Override
        public void onConnected(BluetoothDevice device) {
            AppLogs.d(TAG, "onConnected");
            if (bluetoothTransferUtils != null) {
                bluetoothTransferUtils.setCurrentJumpApp(false);
            }
            isConnected = true;
            refreshConnectedState();
        }

        @Override
        public void onConnecting(BluetoothDevice device) {

        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            AppLogs.d(TAG, "onDisconnected");
            // While the jump flag is set a disconnect is ignored, so isConnected stays true and no
            // event is posted.
            if (bluetoothTransferUtils == null || !bluetoothTransferUtils.isCurrentJumpApp()) {
                isConnected = false;
                refreshConnectedState();
            }
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }
    };
}
