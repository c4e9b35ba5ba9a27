/*
 * Connects the phone to the saved Bluetooth device and shows progress on a ConnectDeviceView's
 * progress button. doConnect starts the button animation and, when no link exists, marks the
 * attempt as started by the user. It then disconnects the device BluetoothTransferUtils reports as
 * not connectable and connects to the saved address. While doConnectByUser is set, discovery
 * callbacks from BluetoothDeviceManager repeat the disconnect step, and a scan that finds the
 * saved device connects to it. stopProgressButtonAnim ends the animation and reports success or
 * failure to the view; each connect step posts a ConnectDevice event on EventBus.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.view.ConnectDeviceView;
import com.zenvaria.app.roav.fmplayer_f3.widget.ProgressButton;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.ThreadTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class ConnectDevicePresenter extends BasePresenter<ConnectDeviceView> implements
        BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener {
    private Context context;
    private PreferenceUtil preferenceUtil;
    private CommonPreferenceUtil commonPreferenceUtil;

    private BluetoothTransferUtils bluetoothTransferUtils;
    private BluetoothDeviceManager bluetoothDeviceManager;
    /**
     * Set by doConnect when a connect starts and cleared when discovery finishes; while it is
     * true, onBluetoothDeviceDiscoveryStarted repeats the disconnect and reconnect steps.
     */
    private boolean doConnectByUser = false;

    public ConnectDevicePresenter(Context context) {
        this.context = context;
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        preferenceUtil = PreferenceUtil.getIntance();

        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(context);
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        // The manager may not exist yet; doConnect fetches it again through
        // initBluetoothDeviceManager, which also registers this listener.
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.setOnBluetoothDeviceDiscoveryListener(this);
        }
    }


    public boolean isConnected() {
        return bluetoothTransferUtils.isConnected();
    }


    /**
     * Returns the device name stored in preferences, not a live query of the link.
     */
    public String getConnectedName() {
        return commonPreferenceUtil.getBluetoothDeviceName();
    }

    @Override
    public void attachView(ConnectDeviceView mvpView) {
        super.attachView(mvpView);
    }

    /**
     * Puts the view into its connecting state, tears down the current link and opens the device
     * screen. If the view or either of its two widgets is missing, it returns before doing any of
     * this.
     */
    public void initDisconnectedButtonState() {
        if (getMvpView() != null && getMvpView().getProgressButton() != null && getMvpView().getConnectedTextView() != null) {
            getMvpView().getProgressButton().setVisibility(View.VISIBLE);
            getMvpView().getProgressButton().setButtonText(context.getString(R.string.f3_connecting_device));
            getMvpView().getConnectedTextView().setVisibility(View.GONE);
        } else {
            return;
        }
        try {
            // The saved MAC is upper-cased because getRemoteDevice accepts only upper-case hex.
            // The link is dropped, then the headset profile is asked to connect to the same
            // device. Any exception, such as a null saved address, is printed, and the navigation
            // below still runs.
            if (bluetoothTransferUtils.isConnected()) {
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(commonPreferenceUtil.getMacAddress().toUpperCase());
                bluetoothTransferUtils.getBluetoothDeviceManager().disconnect(bluetoothDevice);
                connectHfpService(bluetoothDevice);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // ARouter is initialised with the application context, and the jump flag is written to
        // preferences before navigating to the /roav_bt/device route.
        ARouter.init((Application) ContextUtils.getInstance().getContext());
        commonPreferenceUtil.setJumpDevice(true);
        ARouter.getInstance()
                .build("/roav_bt/device")
                .navigation();
    }

    /**
     * Requires an attached view with a progress button, since neither is null-checked before
     * onConnecting and the animation.
     */
    public void doConnect() {
        Log.d("MISS"," --- doConnect ---- ");
        if (bluetoothDeviceManager == null) {
            initBluetoothDeviceManager();
        }
        getMvpView().onConnecting();
        doProgressButtonAnim();
        // When a link already exists, only the view state and animation change; the view stays in
        // its connecting state until stopProgressButtonAnim is called.
        if (!bluetoothTransferUtils.isConnected()) {
            doConnectByUser = true;
            // The incompatible A2DP link is cleared before the saved device is connected.
            disCanNotConnectedDevice();
            connectedDevice();
        }
    }

    /**
     * 若手机的a2dp已连接其他设备：断开不能连接的设备，
     * 已连接设备的逻辑编号与本设备不兼容时，延时连接可以连接的设备
     **/
    private void disCanNotConnectedDevice() {
        try {
            if (bluetoothDeviceManager != null) {
                // Acts only when the phone already has an A2DP connection.
                BluetoothDevice bluetoothDevice = bluetoothDeviceManager.getBluetoothDeviceConnectedA2dp();
                if (bluetoothDevice != null) {
                    EventBus.getDefault().post(new ConnectDevice());
                    // The device marked as not connectable is disconnected, then the headset
                    // profile is pointed at the A2DP device found above.
                    if (bluetoothTransferUtils.getCanNotConnectedDevice() != null) {
                        bluetoothDeviceManager.disconnect(bluetoothTransferUtils.getCanNotConnectedDevice());
                        connectHfpService(bluetoothDevice);
                    }
                    // Check 3 is applied to the header of the connected device's MAC. When it
                    // fails, a task on another thread posts an event and connects the device
                    // BluetoothTransferUtils marks as connectable, with 10 passed as the delay
                    // argument.
                    if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(bluetoothDevice.getAddress()))) {
                        LogUtil.i("mmp--->断开其他设备的a2dp");
                        ThreadTask.getInstance().executorOtherThread(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new ConnectDevice());
                                if (bluetoothTransferUtils.getCanConnectedDevice()!=null){
                                    bluetoothDeviceManager.connect(bluetoothTransferUtils.getCanConnectedDevice());
                                }
                            }
                        }, 10);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so doConnect still goes on to connectedDevice.
            e.printStackTrace();
        }
    }

    /**
     * 连接可以连接的设备
     */
    private void connectedDevice() {
        try {
            // Re-checks the connection so nothing is done if a link already exists.
            if (bluetoothDeviceManager != null && !bluetoothTransferUtils.isConnected()) {
                // The header of the saved MAC must pass check 3 before a connect is attempted.
                if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
                    LogUtil.i("mmp--->可以连接的设备");
                    BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(commonPreferenceUtil.getMacAddress().toUpperCase());
                    if (bluetoothDevice != null) {
                        EventBus.getDefault().post(new ConnectDevice());
                        if (bluetoothDeviceManager != null) {
                            bluetoothDeviceManager.connect(bluetoothDevice);
                            Log.d("MISS"," connectedDevice ----- "  + bluetoothDevice);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions, such as a null saved address, are printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Starts the animation only if it is not already running, so repeated doConnect calls do not
     * restart it.
     */
    private void doProgressButtonAnim() {
        if (!getMvpView().getProgressButton().isStartAnim()) {
            getMvpView().getProgressButton().startAnim();
        }
    }


    public void stopProgressButtonAnim(boolean success) {
        if (getMvpView() != null && getMvpView().getProgressButton() != null) {
            getMvpView().getProgressButton().stopAnim(new ProgressButton.OnStopAnim() {
                @Override
                public void Stop() {
                    // The callback runs when the animation stops, by which time the view may have
                    // been detached, so it is checked again.
                    if (getMvpView() == null) {
                        return;
                    }
                    if (success) {
                        // On success, the name label is set from preferences, the view is told and
                        // any running scan is cancelled; on failure, only onConnectFail is called.
                        getMvpView().getDeviceNameTextView().setText(commonPreferenceUtil.getBluetoothDeviceName());
                        getMvpView().onConnectSuccess();
                        cancelDiscovery();
                    } else {
                        getMvpView().onConnectFail();
                    }
                }
            });
        }

    }

    private boolean startDiscovery() {
        if (bluetoothDeviceManager != null && bluetoothDeviceManager.isBluetoothEnabled()) {
            if (bluetoothDeviceManager.isDiscovering()) {
                bluetoothDeviceManager.cancelDiscovery();
            }
            bluetoothDeviceManager.startDiscovery();
            return true;
        }
        return false;
    }

    /**
     * Cancels only a scan that is actually running.
     */
    private void cancelDiscovery() {
        if (bluetoothDeviceManager != null && bluetoothDeviceManager.isDiscovering()) {
            bluetoothDeviceManager.cancelDiscovery();
        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryStarted() {
        try {
            // Ignored unless the scan belongs to a connect the user started. The steps mirror
            // disCanNotConnectedDevice, except that the not-connectable device is disconnected
            // even with no A2DP link. In that case connectHfpService receives null and does
            // nothing.
            if (doConnectByUser && bluetoothDeviceManager != null) {
                EventBus.getDefault().post(new ConnectDevice());
                BluetoothDevice bluetoothDevice = bluetoothDeviceManager.getBluetoothDeviceConnectedA2dp();
                if (bluetoothTransferUtils.getCanNotConnectedDevice() != null) {
                    bluetoothDeviceManager.disconnect(bluetoothTransferUtils.getCanNotConnectedDevice());
                    connectHfpService(bluetoothDevice);
                }
                if (bluetoothDevice != null) {
                    if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(bluetoothDevice.getAddress()))) {
                        LogUtil.i("mmp--->断开其他设备的a2dp");
                        ThreadTask.getInstance().executorOtherThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bluetoothTransferUtils.getCanConnectedDevice()!=null){
                                    bluetoothDeviceManager.connect(bluetoothTransferUtils.getCanConnectedDevice());
                                }
                            }
                        }, 10);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Calls the headset's connect(BluetoothDevice) through a reflective lookup with access forced,
     * rather than a direct call. It does nothing when the headset proxy or the device is null, and
     * lookup or invocation errors are only printed.
     */
    private void connectHfpService(BluetoothDevice device) {
        if (bluetoothTransferUtils.getBluetoothHeadset() != null) {
            BluetoothHeadset bluetoothHeadset = bluetoothTransferUtils.getBluetoothHeadset();
            if (device != null) {
                try {
                    Method connect = bluetoothHeadset.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                    connect.setAccessible(true);
                    connect.invoke(bluetoothHeadset, device);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryFound(BluetoothDevice bluetoothDevice) {
        try {
            // Connects only when no link exists, the found device's MAC header passes check 3 and
            // its address equals the one from PreferenceUtil; connectedDevice reads its address
            // from CommonPreferenceUtil instead. The scan is cancelled before connecting.
            if (!bluetoothTransferUtils.isConnected() && BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(bluetoothDevice.getAddress())) && (preferenceUtil.getMacAddress().equals(bluetoothDevice.getAddress()))) {
                LogUtil.i("mmp--->可以连接的设备");
                EventBus.getDefault().post(new ConnectDevice());
                if (bluetoothDeviceManager != null) {
                    bluetoothDeviceManager.cancelDiscovery();
                    bluetoothDeviceManager.connect(bluetoothDevice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryFinished() {
        // Closes the window started by doConnect, so later scan starts no longer trigger the
        // reconnect steps.
        doConnectByUser = false;
    }

    /**
     * Fetches the manager lazily for doConnect when the constructor got none, and registers this
     * presenter as its discovery listener.
     */
    private void initBluetoothDeviceManager() {
        if (bluetoothDeviceManager==null){
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
            if (bluetoothDeviceManager != null) {
                bluetoothDeviceManager.setOnBluetoothDeviceDiscoveryListener(this);
            }
        }
    }
}
