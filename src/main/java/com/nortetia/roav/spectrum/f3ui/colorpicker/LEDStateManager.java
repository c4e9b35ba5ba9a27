/*
 * Keeps the LED and disconnect-alert switches in device preferences and pushes them to the
 * connected device as BLE byte commands. init loads the stored flags, keeps the context and a
 * Handler, and registers a BLE state listener; it must run before any other method. Each
 * connection event, and each open/close call, reloads or stores the flags and then calls
 * refreshBLEOpenState. That method sends the connected-state color command, then the
 * disconnect-alert command, and posts EventBus events so UI can follow. Commands are sent only
 * while bleConnManager reports the BLE function as enabled.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.spectrum.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public class LEDStateManager {
    /**
     * Holder idiom: the JVM creates instance once, when InnerClass is first initialised by the
     * first getInstance call.
     */
    static class InnerClass {
        static LEDStateManager instance = new LEDStateManager();
    }

    public static LEDStateManager getInstance(){
        return InnerClass.instance;
    }

    private boolean isLEDOpen;
    private boolean isDisConnectedRemind;

    public boolean isLEDOpen() {
        return isLEDOpen;
    }

    public boolean isDisConnectedRemind() {
        // Re-reads the stored value on every call (default true), so it reflects any write to
        // "isOpenAlertRing" since init.
        isDisConnectedRemind = DeviceSpUtil.getDeviceHelper(context)
                .getBoolean("isOpenAlertRing",true);
        return isDisConnectedRemind;
    }

    private BLEConnManager bleConnManager;
    private Handler handler;
    private static final String TAG = "LEDStateManager";
    private boolean hasUseFunction = false;
    Context context;

    private int setColor;

    /**
     * Sets up context and handler, which most other methods use. The no-argument Handler is tied
     * to the calling thread's Looper. Missing keys default to LED on, alert on and hasUseFunction
     * false.
     */
    public void init(Context context) {
        this.context = context;
        handler = new Handler();

        isLEDOpen = DeviceSpUtil.getDeviceHelper(context)
                .getBoolean("isLEDOpen",true);

        isDisConnectedRemind = DeviceSpUtil.getDeviceHelper(context)
                .getBoolean("isOpenAlertRing",true);

        hasUseFunction = DeviceSpUtil.getDeviceHelper(context)
                .getBoolean("hasUseFunction",false);

        bleConnManager = BLEConnManager.getInstance();
        if (bleConnManager != null) {
            bleConnManager.registerBLEStateListener(bleStateListener);
        }
    }

    /**
     * Undoes the registration made in init. The singleton keeps its flags and context.
     */
    public void unReigsterListener() {
        if (bleConnManager != null) {
            bleConnManager.unRegisterBLEStateListener(bleStateListener);
        }
    }

    BLEStateListener bleStateListener = new BLEStateListener() {
        @Override
        public void onServiceConnected() {
            // After a service bind, state is pushed only if a link already exists; otherwise
            // onConnected will do it.
            if (bleConnManager.isConnected()) {
                getAndRefreshBLEOpenState();
            }
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            // Waits 1000 ms on the handler after a connect, then reloads both flags from storage
            // and resends all LED commands.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAndRefreshBLEOpenState();
                }
            }, 1000);
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {

        }

        @Override
        public void onConnecting(BluetoothDevice device) {

        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }
    };

    public void closeLED() {
        isLEDOpen  = false;
        // The flag is stored before refreshing, so a later getAndRefreshBLEOpenState reload reads
        // the same value the field holds.
        DeviceSpUtil.getDeviceHelper(context).putBoolean("isLEDOpen",false).commit();
        refreshBLEOpenState();
    }

    public void openLED() {
        isLEDOpen = true;
        DeviceSpUtil.getDeviceHelper(context).putBoolean("isLEDOpen",true).commit();
        refreshBLEOpenState();
    }

    public void openUnConnectedRemind() {
        isDisConnectedRemind = true;
        DeviceSpUtil.getDeviceHelper(context).putBoolean("isOpenAlertRing",true).commit();
        // Toggling the alert resends only the disconnect-alert command and posts
        // DisConnectAlertChangeVo. The color command is not sent.
        refreshDisConnectedState();
    }

    public void closeUnConnectedRemind() {
        isDisConnectedRemind = false;
        DeviceSpUtil.getDeviceHelper(context).putBoolean("isOpenAlertRing",false).commit();
        refreshDisConnectedState();
    }

    private void getAndRefreshBLEOpenState() {
        isLEDOpen = DeviceSpUtil.getDeviceHelper(context)
                .getBoolean("isLEDOpen",true);

        isDisConnectedRemind = DeviceSpUtil.getDeviceHelper(context)
                .getBoolean("isOpenAlertRing",true);

        refreshBLEOpenState();
    }

    private void refreshDisConnectedState() {
        // The alert runs only when both switches are on. For example, LED off with alert on sends
        // closeRemindLedBytes.
        if (isLEDOpen && isDisConnectedRemind) {
            sendOpenDisConnStateColorCommand();
        } else {
            sendCloseDisConnStateColorCommand();
        }
        // Posted on every call, so refreshBLEOpenState emits this event before LEDStateChangeVo.
        EventBus.getDefault().post(new DisConnectAlertChangeVo());
    }

    private void refreshConnectedState() {
        if (isLEDOpen) {
            sendOpenConnStateColorCommand();
        } else {
            sendCloseConnStateColorCommand();
        }
    }

    private void refreshBLEOpenState() {
        refreshConnectedState();
        refreshDisConnectedState();
        EventBus.getDefault().post(new LEDStateChangeVo());
    }

    /**
     * Fixed four-byte payloads that are sent unchanged, one for each alert state.
     */
    byte openRemindLedBytes[] = {0x12, 0x01, 0x01, 0x01};
    byte closeRemindLedBytes[] = {0x12, 0x00, 0x00, 0x00};

    private void sendDisConnectedCommand(byte[] commandByte) {
        // Silently does nothing when the manager is null or the BLE function is disabled. It uses
        // the same UUID pair as the color command.
        if (bleConnManager != null && bleConnManager.isBLEFunctionEnable()) {
            BLECommunicator mBleCommunicator = bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023", "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
            mBleCommunicator.sendBytes(commandByte);
        }
    }

    private void sendCloseConnStateColorCommand() {
        // Black packs to bytes 0, 0, 0, which closes the LED with the ordinary color command.
        sendChangeConnStateColorCommand(Color.BLACK);
    }

    private void sendCloseDisConnStateColorCommand() {
        sendDisConnectedCommand(closeRemindLedBytes);
    }

    private void sendOpenDisConnStateColorCommand() {
        sendDisConnectedCommand(openRemindLedBytes);
    }

    private void sendOpenConnStateColorCommand() {
        // The name prefix is matched case-insensitively: "SpectrumLite 2" upper-cases to
        // "SPECTRUMLITE 2" and gets the orange_mix default. A stored "set_color" always wins over
        // either default.
        if(CommonPreferenceUtil.getIntance(context).getBluetoothDeviceName().toUpperCase(Locale.ROOT).startsWith("SPECTRUMLITE")){
            setColor = DeviceSpUtil.getDeviceHelper(context).getInt("set_color", context.getResources().getColor(R.color.orange_mix));
        }else{
            setColor = DeviceSpUtil.getDeviceHelper(context).getInt("set_color", context.getResources().getColor(R.color.blue));
        }


        sendChangeConnStateColorCommand(setColor);
    }

    /**
     * Public and unguarded against a null manager, so init must have run. Nothing is sent while
     * the BLE function is disabled.
     */
    public void sendChangeConnStateColorCommand(int color) {
        if(bleConnManager.isBLEFunctionEnable()){
            // Byte 0 stays 0x10 and bytes 1–3 become red, green and blue. For example, 0xFFFF8000
            // gives 255→(byte)-1, 128→-128 and 0, so the log prints -1 --- -128 --- 0.
            byte[] setLedBytes = new byte[] {0x10, (byte) 0xFF, (byte) 0xFF, (byte) 0x00};
            setLedBytes[1] = (byte) Color.red(color);
            setLedBytes[2] = (byte) Color.green(color);
            setLedBytes[3] = (byte) Color.blue(color);
            Log.d("MISS", "F1 sendChangeConnStateColorCommand ---- " + setLedBytes[1] + " --- " + setLedBytes[2] + " --- " + setLedBytes[3]);
            BLECommunicator mBleCommunicator = bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023", "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
            mBleCommunicator.sendBytes(setLedBytes);
            // Flips once and is then persisted. Any color other than the blue resource counts,
            // including the black sent when the LED is closed.
            if(!hasUseFunction && !isDefaultColor(color)) {
                hasUseFunction = true;
                DeviceSpUtil.getDeviceHelper(context).putBoolean("hasUseFunction",true).apply();
                AppLogs.d(TAG, "has set has_user_function");
            }
        }
    }

    private boolean isDefaultColor(int color1) {
        // Compares only against the blue resource, whatever the device name is.
        return color1==context.getResources().getColor(R.color.blue);
    }
}
