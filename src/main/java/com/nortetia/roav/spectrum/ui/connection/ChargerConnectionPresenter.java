/*
 * Drives the device-connection screen: it scans over Bluetooth LE for chargers by name, forwards
 * matches to the view, connects the one the user picks and saves it as the preferred device.
 * Scanning runs in up to two timed rounds. Connection results arrive through a BLE state listener,
 * and Bluetooth on/off changes arrive through a switch receiver. subscribe must run before any
 * connect, since it obtains the BLE manager and registers the three callbacks that unsubscribe
 * removes. Any existing BLE link is dropped on construction and reconnected on unsubscribe if
 * still down.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.nortetia.roav.base.presenter.BasePresenter;
import com.nortetia.roav.base.vo.ErrorVo;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.bluetooth.BluetoothSwitchStateReceiver;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.utils.storage.SPHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargerConnectionPresenter extends BasePresenter<IChargerScanView> implements IChargerScanPresenter {

    private static final long SCANNING_TIME_OUT = 10000;
    private BluetoothDevice doConnectDevice;
    private BLEConnManager bleConnManager;
    /**
     * True only between doConnect and the next connect or disconnect callback, so disconnects not
     * caused by this screen are not counted as failures.
     */
    private boolean startBleConnect = false;
    /**
     * Counts failed connection attempts made from this screen; from the second failure on, the
     * view shows the extra tip.
     */
    private int startConnectTime = 0;
    private boolean isScanning;
    private boolean hasFoundDevice = false;
    /**
     * Fires 10 s after a scan starts. If nothing has matched, the first round stops the scan,
     * restarts it 2 s later and waits another 10 s; the second round ends scanning and shows the
     * stopped UI. Once a device has been found it does nothing, so the scan keeps running until
     * stopScan.
     */
    Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogs.d(TAG, "stopScanRunnable" + "start" + "ConnectTime+" + scanTime + "hasFoundDevice" + hasFoundDevice);
            if (!hasFoundDevice) {
                if (scanTime == 1) {
                    mBTManager.stopLeScan();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped if stopScan ran during the 2 s pause, since this restart is
                            // not removed along with the timeout.
                            if (isScanning) {
                                mBTManager.startLeScan();
                            }
                        }
                    }, 2000);
                    scanTime++;
                    handler.postDelayed(stopScanRunnable, SCANNING_TIME_OUT);
                } else {
                    stopScan();
                    view.showStopScanUI();
                }
            }

        }
    };
    private Context mContext;
    private int scanTime = 0;
    private ConnectScanCallBack connectScanCallBack;
    private BTManager mBTManager;
    private final BlueToothStateManager blueToothStateManager;
    BLEStateListener stateListener = new BLEStateListener() {

        @Override
        public void onConnected(BluetoothDevice device) {
            Tracker.sendEvent("Connect Device", "Connect_Success");
            AppLogs.d(TAG, "ManualConnect onConnectSuccess");
            //保存首选mac地址
            saveConnectionInfo(device);
            view.onConnectSuccess();
            startBleConnect = false;
        }

        @Override
        public void onConnecting(BluetoothDevice device) {
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            if (startBleConnect) {
                startBleConnect = false;
                startConnectTime++;
                view.onConnectFail();
                Tracker.sendEvent("Connect Device", "Connect_Failed");
                if (startConnectTime > 1) {
                    view.showFailedConnectTip();
                }
            }
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {
        }

        @Override
        public void onServiceConnected() {
        }
    };

    public ChargerConnectionPresenter(Context context) {
        mContext = context;
        mBTManager = BTManager.getInstance(context);
        blueToothStateManager = new BlueToothStateManager();
        connectScanCallBack = new ConnectScanCallBack();
        BLEConnManager.getInstance().forceDisConnect();
    }

    @Override
    public void subscribe(IChargerScanView view) {
        super.subscribe(view);
        // Asks the view either to enable Bluetooth or to begin scanning. The listeners are
        // registered in both cases, so enabling Bluetooth later is reported.
        if (!mBTManager.isBTEnable()) {
            view.openBT();
        } else {
            view.startBTScan();
        }
        bleConnManager = BLEConnManager.getInstance();
        bleConnManager.registerHighBLEStateListener(stateListener);
        mBTManager.registerLeScanCallBack(connectScanCallBack);
        mBTManager.registerBluetoothSwitchStateListener(blueToothStateManager);
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        bleConnManager.unRegisterHighBLEStateListener(stateListener);
        mBTManager.unRegisterLeScanCallBack(connectScanCallBack);
        mBTManager.unregisterBluetoothSwitchStateListener(blueToothStateManager);
        if (bleConnManager.isDisconnected()) {
            bleConnManager.forceConnect();
        }
    }

    @Override
    public void startScan() {
        mBTManager.startLeScan();
        isScanning = true;
        // Resets the round counter and found flag for a fresh two-round scan. A scan with no match
        // ends about 20 s later: 10 s per round, with the 2 s pause falling inside the second
        // round.
        scanTime = 1;
        hasFoundDevice = false;
        handler.postDelayed(stopScanRunnable, SCANNING_TIME_OUT);
    }

    @Override
    public void stopScan() {
        // Repeated calls do nothing, and the pending timeout is removed so it cannot end a later
        // scan.
        if (isScanning) {
            mBTManager.stopLeScan();
            isScanning = false;
            if (handler != null) {
                handler.removeCallbacks(stopScanRunnable);
            }
        }
    }

    @Override
    public void connectDevice(BluetoothDevice device) {
        doConnect(device);
    }


    private boolean isSupportDevice(BluetoothDevice device) {
        // Matches name prefixes case-insensitively, e.g. "Roav Spectrum 2" upper-cases to "ROAV
        // SPECTRUM 2"; devices with no name are rejected.
        return device != null && device.getName() != null &&
                (device.getName().toUpperCase().startsWith("ROAV SPECTRUM") ||
                        device.getName().toUpperCase().startsWith("SPECTRUMLITE")
                        || device.getName().toUpperCase().startsWith("ROAV HALO"));
    }

    private void doConnect(BluetoothDevice device) {
        doConnectDevice = device;
        startBleConnect = true;
        addF3(device);
    }

    private void addF3(BluetoothDevice device) {
        bleConnManager.startAddDevice(device);
    }

    /**
     * 连接错误
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVo(ErrorVo vo) {
    }

    /**
     * Writes to the same "f4-app" store that BTUtils.hasDevice reads, and the values are saved
     * together by the final commit.
     */
    private void saveConnectionInfo(BluetoothDevice connectDevice) {
        SPHelper helper = SPHelper.get(mContext, "f4-app");
        helper.putBoolean("init_finish", true);
        helper.putString("remote_device_name", connectDevice.getName());
        helper.putString("remote_device_address", connectDevice.getAddress());
        AppLogs.d("MISS", " REMOTE_DEVICE_ADDRESS " + connectDevice.getAddress());
        helper.putBoolean("settings_welcome", true);
        helper.commit();
    }

    class BlueToothStateManager extends BluetoothSwitchStateReceiver {

        @Override
        public void onClosed() {
            // Posted to the handler so the view is updated on its thread; closing Bluetooth also
            // ends any running scan.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showBTClosed();
                    stopScan();
                }
            });
        }

        @Override
        public void onOpened() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showBTOpened();
                }
            });
        }
    }

    private class ConnectScanCallBack implements BluetoothAdapter.LeScanCallback {
        private List<BluetoothDevice> scanDevices;

        public ConnectScanCallBack() {
            scanDevices = new ArrayList<BluetoothDevice>();
        }

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Each matching report is forwarded, including repeats of the same device, while
            // reports after stopScan are dropped by the isScanning check.
            if (isSupportDevice(device) && isScanning) {
                handler.post(new Runnable() {
                    public void run() {
                        hasFoundDevice = true;
                        view.addDevice(device);
                    }
                });
            }
        }
    }
}
