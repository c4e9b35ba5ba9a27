/*
 * Keeps the app's stored settings and event subscribers in step with the state of a Bluetooth FM
 * transmitter. Connection-state callbacks install device listeners and record the connection; the
 * manager-ready callback queries the device and wires FM callbacks. Every device callback is gated
 * by a device-type check on the last seen MAC address, saves the reported value through
 * PreferenceUtil, and posts it as an EventBus EventCenter with a numeric code. A main-thread
 * Handler drives two timers: a periodic voltage re-read and the restore of the default poll
 * timeout after a mode change. A single shared instance lives until onDestroy clears it.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.actions.ibluz.manager.BluzManager;
import com.zenvaria.app.roav.bt.bean.OpenBluetooth;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f2.utils.AutoRecordLocationInstaller;
import com.zenvaria.app.roav.fmplayer_f2.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f2.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.AnswerMode;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.bean.FmEmptyMode;
import com.qc.app.bt.bean.FmMode;
import com.qc.app.bt.bean.FmSignalLevel;
import com.qc.app.bt.bean.MusicMode;
import com.qc.app.bt.bean.OpenNewSetting;
import com.qc.app.bt.bean.PlayMode;
import com.qc.app.bt.bean.SnNumber;
import com.qc.app.bt.bean.UsbState;
import com.qc.app.bt.bean.VoiceCueMode;
import com.qc.app.bt.bean.VoltageState;
import com.qc.app.bt.listener.MyBluetoothDeviceManagerReadyListener;
import com.qc.app.bt.listener.OnBluetoothDeviceVoltageChangedListener;
import com.qc.app.bt.manager.ConnectedManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.common.utils.Foreground;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class F2BluetoothStateManager implements MyBluetoothDeviceManagerReadyListener, Foreground.Listener {

    private Context mContext;
    private static F2BluetoothStateManager instance;
    private AutoRecordLocationInstaller installer;
    private VoltageManager voltageManager;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private BluetoothDeviceManager bluetoothDeviceManager;
    private CommonPreferenceUtil commonPreferenceUtil;
    private PreferenceUtil preferenceUtil;
    private Foreground.Binding listenerBinding;
    private static FrequencyUtils frequencyUtils;
    /**
     * Address of the device in the most recent connection-state callback, whatever its type; every
     * listener below runs its device-type check on this value.
     */
    private String macAddress;
    /**
     * When true, the next voltage report is processed and the flag is cleared; later reports are
     * ignored until a poll, a reconnect or setIsFirstVoltage sets it again.
     */
    private boolean isFirstVoltage = true;
    private static final int POLL_TIME_OUT = 0x0004;

    /**
     * The context argument is only used by the call that creates the instance; later calls return
     * the existing object and ignore it.
     */
    public static F2BluetoothStateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (F2BluetoothStateManager.class) {
                if (instance == null) {
                    instance = new F2BluetoothStateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * mContext comes from ContextUtils rather than the argument and is cast to Application for
     * Foreground, so that context must be an Application or the cast throws ClassCastException.
     */
    private F2BluetoothStateManager(Context context) {
        mContext = ContextUtils.getInstance().getContext();
        voltageManager = VoltageManager.getInstance();
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(context);
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        installer = new AutoRecordLocationInstaller(context);
        // The returned binding is kept so onDestroy can detach this object from
        // foreground/background notifications.
        listenerBinding = Foreground.get(((Application) mContext)).addListener(this);
        //注册连接监听者
        ConnectedManager connectedManager = ConnectedManager.getInstance();
        connectedManager.addConnectedListener(this);
        // Registering here lets the @Subscribe methods receive events from the moment the instance
        // exists.
        EventBus.getDefault().register(this);
    }

    //刷新蓝牙设置
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenBluetooth(OpenBluetooth openBluetooth) {
        // The manager may be null at construction, so it is fetched again once Bluetooth is
        // reported open.
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
    }

    /**
     * Receives ConnectDevice events on the main thread but takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventConnectDevice(ConnectDevice connectDevice) {
    }

    @Override
    public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice bluetoothDevice, int state) {
        Log.d("MISS", " F2BluetoothStateManager ------- onBluetoothDeviceConnectionStateChanged ---- " + state);
        // macAddress is overwritten before the type check, so a callback from a device that fails
        // the check still changes the gate used by all later listener calls.
        macAddress = bluetoothDevice.getAddress();
        // For a matching device any state change discards the FM helper; a new one is only built
        // in onBluetoothDeviceManagerReady, so getFrequencyUtils returns null in between.
        if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
            if (frequencyUtils != null) {
                frequencyUtils.setEmptyFrequencyUtils();
            }
            frequencyUtils = null;
        }

        switch (state) {
            case 0:
                if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                    if (handler != null) {
                        // Stops the periodic voltage re-read so no polling continues after
                        // disconnect.
                        handler.removeMessages(POLL_VOLTAGE_STATE);
                    }
                    // Teardown runs only while the connected flag is set, so a repeated disconnect
                    // callback does not post a second state-0 event.
                    if (bluetoothTransferUtils.isConnected()) {
                        LogUtil.d(" F2BluetoothStateManager ----> DISCONNECTED");
                        installer.deviceDisconnect();
                        bluetoothTransferUtils.setConnected(false);
                        bluetoothTransferUtils.setLibConnected(false);
                        EventBus.getDefault().post(new EventCenter<>(2,
                                new BluetoothState(bluetoothDevice, 0)));
                    }
                }
                break;
            case 1:
                if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                    // Listeners are installed before anything else so device replies after the
                    // connection are delivered here.
                    initBluetoothListener();
                    // Resetting the flag makes the first voltage report of the new connection be
                    // handled.
                    isFirstVoltage = true;
                    // PreferenceUtil is initialised with the device name before doConnectedAction
                    // writes address and name into it.
                    preferenceUtil.init(mContext, bluetoothDevice.getName());
                    bluetoothTransferUtils.setLibConnected(true);
                    doConnectedAction(bluetoothDevice);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBluetoothDeviceManagerReady() {
        try {
            // Runs only when the last connection callback came from a matching device; any
            // exception thrown below, such as a NumberFormatException from the version parse, is
            // caught and skips the remaining steps.
            if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                Log.d("MISS", " F2BluetoothStateManager ------- onBluetoothDeviceManagerReady ");
                if (bluetoothDeviceManager != null) {
                    bluetoothDeviceManager.setSystemTime();
                    bluetoothDeviceManager.getCurrentVoltage();
                    bluetoothDeviceManager.getDeviceISAutoPlayAfterConnected();
                    bluetoothDeviceManager.getDeviceOutputSound();
                    bluetoothDeviceManager.getDeviceHintSoundNumber();
                    // The firmware version and device ID are copied into preferences only when the
                    // manager returns non-null values.
                    if (bluetoothDeviceManager.getFirmwareVersion() != null && preferenceUtil != null) {
                        preferenceUtil.setFirmwareVersion(bluetoothDeviceManager.getFirmwareVersion());
                    }

                    if (bluetoothDeviceManager.getFirmwareDeviceID() != null && preferenceUtil != null) {
                        preferenceUtil.setFirmwareDeviceId(bluetoothDeviceManager.getFirmwareDeviceID());
                    }

                    if (bluetoothDeviceManager.getFirmwareVersion() != null && preferenceUtil != null) {
                        // The version string has its dots removed and is compared as an integer;
                        // for example "1.3.2" becomes 132, which is not below 132, so the new
                        // setting is enabled and OpenNewSetting(true) is posted with code 22,
                        // while "1.3.1" gives 131 and disables it.
                        if (Integer.parseInt(getVersionCode(bluetoothDeviceManager.getFirmwareVersion())) < 132) {
                            preferenceUtil.setOpenNewSetting(false);
                            EventBus.getDefault().post(new EventCenter<>(22, new OpenNewSetting(false)));
                        } else {
                            preferenceUtil.setOpenNewSetting(true);
                            EventBus.getDefault().post(new EventCenter<>(22, new OpenNewSetting(true)));
                        }
                    }


                    // Sets the baseline poll timeout; a later mode change raises it and the
                    // POLL_TIME_OUT message restores this pair.
                    setPollTimeoutAndMaxTimes(2000, 2);
                    BluetoothDeviceFmSenderManager fmSenderManager = bluetoothDeviceManager.getBluetoothDeviceFmSenderManager();
                    if (fmSenderManager != null) {
                        // The FM helper is kept in a static field so other components can reach it
                        // through getFrequencyUtils.
                        frequencyUtils = FrequencyUtils.getInstance(mContext, fmSenderManager);
                        frequencyUtils.getFMSenderSignalValue();
                        frequencyUtils.setOnFMSenderSignalChangedListerner(new FrequencyUtils.OnFMSenderSignalChangedListener() {
                            @Override
                            public void onFMSenderSignalChanged(int signal) {
                                // A signal of 5 maps to true; 1 and every other value map to
                                // false.
                                boolean isSignalStrong = false;
                                if (signal == 1) {
                                    isSignalStrong = false;
                                } else if (signal == 5) {
                                    isSignalStrong = true;
                                }
                                if (preferenceUtil != null) {
                                    preferenceUtil.setFmSignalEnhance(isSignalStrong);
                                }
                                EventBus.getDefault().post(new EventCenter<>(23,
                                        new FmSignalLevel(isSignalStrong)));
                            }
                        });
                        frequencyUtils.setOnFmModeStatusListener(new FrequencyUtils.OnFmModeStatusListener() {
                            @Override
                            public void onFmOpenCloseStatusChange(boolean isOpen, int power) {
                                // When FM is reported open nothing is stored yet; the one-minute
                                // status is queried and stored when onFmOneMinuteStatusChange
                                // arrives.
                                if (isOpen) {
                                    //打开
                                    if (frequencyUtils != null) {
                                        frequencyUtils.getFmSenderTurnOffOneMinute();
                                    }
                                } else {
                                    //关闭
                                    if (preferenceUtil != null) {
                                        // A closed transmitter is recorded as switch value 2,
                                        // distinct from the 0 and 1 written by the one-minute
                                        // callback.
                                        preferenceUtil.setFmSwitch(2);
                                    }
                                    EventBus.getDefault().post(new EventCenter<>(18, new FmMode(2)));
                                }
                            }

                            @Override
                            public void onFmOneMinuteStatusChange(boolean is1MinuteFinish) {
                                int temp;
                                // true maps to 1 and false to 0; the log labels 0 as FmMode.ON and
                                // 1 as FmMode.AUTO_OFF.
                                if (is1MinuteFinish) {
                                    temp = 1;
                                } else {
                                    temp = 0;
                                }
                                if (preferenceUtil != null) {
                                    preferenceUtil.setFmSwitch(temp);
                                }
                                Log.e("我得走一遍F2", temp == 0 ? "FmMode.ON" : "FmMode.AUTO_OFF");
                                EventBus.getDefault().post(new EventCenter<>(18, new FmMode(temp)));
                            }
                        });
                        frequencyUtils.setOnFmVoicePromptStatusListener(new FrequencyUtils.OnFmVoicePromptStatusListener() {
                            @Override
                            public void onVoicePromptStatusChanged(boolean isOpen) {
                                LogUtil.i("mmp--->提示音开关：" + isOpen);
                                // When prompts are on, the hint sound setting is requested from
                                // the device again instead of being stored here; when off, voice
                                // mode 2 is written, a value onHintSound never produces, since it
                                // only writes 0 or 1.
                                if (isOpen) {
                                    bluetoothDeviceManager.getDeviceHintSoundNumber();
                                } else {
                                    if (preferenceUtil != null) {
                                        preferenceUtil.setVoiceMode(2);
                                    }
                                    EventBus.getDefault().post(new EventCenter<>(16, new VoiceCueMode(2)));
                                }
                            }
                        });
                        frequencyUtils.setOnFmSenderBandRangeListener(new FrequencyUtils.OnFmSenderBandRangeListener() {
                            @Override
                            public void onFmSenderBandRange(int minFrequency, int maxFrequency) {
                                LogUtil.d(" F2 ---> onFmSenderBandRange----> " + minFrequency + " --- " + maxFrequency);
                                // Stored preset frequencies are checked against the reported band
                                // first, so subscribers to code 3, which carries no payload, read
                                // corrected presets.
                                judgeRememberFrequency(minFrequency, maxFrequency);
                                EventBus.getDefault().post(new EventCenter<>(3));
                            }
                        });
                        frequencyUtils.setOnFmSenderEmptyFrequencyListener(new FrequencyUtils.OnFmSenderEmptyFrequencyListener() {
                            @Override
                            public void OnFmSenderEmptyFrequency(boolean isEmptyFrequency) {
                                Log.d("MISS", " OnFmSenderEmptyFrequency--- " + isEmptyFrequency);
                                if (preferenceUtil != null) {
                                    preferenceUtil.setEmptyFrequency(isEmptyFrequency);
                                }
                                EventBus.getDefault().post(new EventCenter<>(24,
                                        new FmEmptyMode(isEmptyFrequency)));
                            }
                        });
                        // These requests are issued only after every FM listener has been set
                        // above.
                        frequencyUtils.getFrequency();
                        frequencyUtils.getFmSenderBandRange();
                        frequencyUtils.getVoicePromptStatus();
                    }
                    bluetoothDeviceManager.getDeviceSNNumber();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener for voltage and mode reports; it is registered in initBluetoothListener and again
     * on each voltage poll.
     */
    private OnBluetoothDeviceVoltageChangedListener voltageChangedListener = new OnBluetoothDeviceVoltageChangedListener() {
        @Override
        public void onBluetoothDeviceVoltageChanged(int voltage) {
            Log.d("MISS", " onBluetoothDeviceVoltageChanged ---- " + voltage);
            if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                if (isFirstVoltage) {
                    isFirstVoltage = false;
                    // For example a reported level of 125 is stored as 125 and recorded as 12.5 in
                    // the voltage history.
                    getCurrentVoltage(voltage);
                    EventBus.getDefault().post(new EventCenter<>(27, new VoltageState(voltage)));
                    // Schedules the next re-read 30 seconds after a handled report.
                    handler.sendEmptyMessageDelayed(POLL_VOLTAGE_STATE, 30000);
                }
            }
        }

        @Override
        public void onBluetoothDeviceModeChanged(int mode) {
            if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                preferenceUtil.setMusicMode(mode);
                EventBus.getDefault().post(new EventCenter<>(13, new MusicMode(mode)));
                // A mode change raises the poll timeout to 3000 with 3 attempts; the restore
                // message is removed and re-sent, so repeated mode changes push the return to
                // 2000/2 out to 9 seconds after the latest change.
                setPollTimeoutAndMaxTimes(3000, 3);
                if (handler != null) {
                    handler.removeMessages(POLL_TIME_OUT);
                    handler.sendEmptyMessageDelayed(POLL_TIME_OUT, 9000);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POLL_TIME_OUT://执行新的超时
                    setPollTimeoutAndMaxTimes(2000, 2);
                    break;
                case POLL_VOLTAGE_STATE:
                    // Pending polls are dropped before one is re-queued, and the flag is reset so
                    // the reply to this voltage request is handled by voltageChangedListener.
                    handler.removeMessages(POLL_VOLTAGE_STATE);
                    isFirstVoltage = true;
                    if (bluetoothDeviceManager != null) {
                        bluetoothDeviceManager.getCurrentVoltage();
                        bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(voltageChangedListener);
                    }
                    handler.sendEmptyMessageDelayed(POLL_VOLTAGE_STATE, 30000);
                    break;
            }
        }
    };


    /**
     * Only USB host plug changes are forwarded, as UsbState with code 12; card and antenna changes
     * are ignored and line-in changes are only logged.
     */
    private BluetoothDeviceManager.OnBluetoothDeviceHotplugChangedListener hotplugChangedListener =
            new BluetoothDeviceManager.OnBluetoothDeviceHotplugChangedListener() {
        @Override
        public void onBluetoothDeviceCardPlugChanged(boolean b) {

        }

        @Override
        public void onBluetoothDeviceLineInPlugChanged(boolean plugged) {
            Log.d("MISS", " onBluetoothDeviceLineInPlugChanged ---------- " + plugged);

        }

        @Override
        public void onBluetoothDeviceUhostPlugChanged(boolean plugged) {
            Log.e("MISS", " onBluetoothDeviceUhostPlugChanged ------ " + plugged);
            if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                EventBus.getDefault().post(new EventCenter<>(12, new UsbState(plugged)));
            }
        }

        @Override
        public void onBluetoothDeviceAntennaChanged(boolean b) {

        }
    };

    private BluetoothDeviceManager.OnBluetoothDeviceSNNumberChangedListener snNumberChangedListener =
            new BluetoothDeviceManager.OnBluetoothDeviceSNNumberChangedListener() {
        @Override
        public void onBluetoothDeviceSNNumber(String sn) {
            if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                LogUtil.i("mmp--->sn：" + sn);
                //存入BluetoothTransferUtils
                bluetoothTransferUtils.setSn(sn);
                // The serial number is kept both in BluetoothTransferUtils and in preferences
                // before code 20 is posted.
                preferenceUtil.setDeviceSn(sn);
                EventBus.getDefault().post(new EventCenter<>(20, new SnNumber(sn)));
            }
        }
    };

    private BluetoothDeviceManager.OnBluetoothDeviceAboutSoundOperate bluetoothDeviceAboutSoundOperate =
            new BluetoothDeviceManager.OnBluetoothDeviceAboutSoundOperate() {
                @Override
                public void onHintSound(int isClose) {
                    if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                        //值是    0开    1关
                        int temp;
                        // Every non-zero value is treated as 1.
                        if (isClose == 0) {
                            temp = 0;
                        } else {
                            temp = 1;
                        }
                        preferenceUtil.setVoiceMode(temp);
                        EventBus.getDefault().post(new EventCenter<>(16, new VoiceCueMode(temp)));
                    }
                }

                @Override
                public void onOutputSound(int isMusic) {
                    if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                        LogUtil.i("mmp--->onOutputSound：" + isMusic);
                        // The device's raw integer is stored and posted unchanged.
                        preferenceUtil.setAnswerModeIsPhone(isMusic);
                        EventBus.getDefault().post(new EventCenter<>(17, new AnswerMode(isMusic)));
                    }
                }

                @Override
                public void onAutoPlay(boolean isAutoPlay) {
                    if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(macAddress))) {
                        LogUtil.i("mmp--->onAutoPlay：" + isAutoPlay);
                        preferenceUtil.setPlayMusicMode(isAutoPlay);
                        EventBus.getDefault().post(new EventCenter<>(15, new PlayMode(isAutoPlay)));
                    }
                }
            };

    /**
     * With a null manager nothing is registered, yet the connection is still recorded by the
     * caller; the manager is fetched again on OpenBluetooth events or foreground changes.
     */
    private void initBluetoothListener() {
        Log.e("MISS", " initBluetoothListener ------ " + bluetoothDeviceManager);
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(voltageChangedListener);
            bluetoothDeviceManager.setOnBluetoothDeviceHotplugChangedListener(hotplugChangedListener);
            bluetoothDeviceManager.setOnBluetoothDeviceSNNumberChangedListener(snNumberChangedListener);
            bluetoothDeviceManager.setOnBluetoothDeviceAboutSoundOperate(bluetoothDeviceAboutSoundOperate);
        }
    }

    /**
     * Cancels pending timer messages, detaches from the connection, event and foreground sources,
     * and clears the singleton so the next getInstance builds a new object; the static FM helper
     * is left as it is.
     */
    public void onDestroy() {
        installer.onDestroy();
        handler.removeCallbacksAndMessages(null);
        ConnectedManager.getInstance().removeConnectedListener(this);
        EventBus.getDefault().unregister(F2BluetoothStateManager.this);
        if (listenerBinding != null) {
            listenerBinding.unbind();
        }
        if (instance != null) {
            instance = null;
        }
    }

    private void doConnectedAction(BluetoothDevice device) {
        // Any BLE connection is dropped first, then the Bluetooth device is marked connected and
        // its address and name are written to both preference stores before BluetoothState with
        // state 1 is posted under code 2, mirroring state 0 on disconnect.
        BLEConnManager.getInstance().forceDisConnect();
        bluetoothTransferUtils.setConnected(true);
        installer.deviceConnected(device);
        commonPreferenceUtil.setMacAddress(device.getAddress());
        commonPreferenceUtil.setBluetoothDeviceName(device.getName());
        preferenceUtil.setMacAddress(device.getAddress());
        preferenceUtil.setDeviceName(device.getName());
        EventBus.getDefault().post(new EventCenter<>(2,
                new BluetoothState(device, 1)));
    }

    /**
     * Public way to force one fresh voltage reading; it does nothing while the manager is null.
     */
    public void setIsFirstVoltage() {
        if (bluetoothDeviceManager != null) {
            isFirstVoltage = true;
            Log.d("MISS", " setIsFirstVoltage ");
            bluetoothDeviceManager.getCurrentVoltage();
            bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(voltageChangedListener);
        }
    }

    /**
     * Distinct from POLL_TIME_OUT so removeMessages for one timer never cancels the other.
     */
    private static final int POLL_VOLTAGE_STATE = 110;

    /**
     * 获取当前电量状态
     */
    private void getCurrentVoltage(int level) {
        // The raw level is divided by 10 for the history entry, while preferences and
        // VoltageManager receive the raw level.
        float voltage = (float) (level / 10.0);
        if (preferenceUtil != null) {
            preferenceUtil.setLastVoltage(level);
        }
        VoltageEntity entity = getVoltageEntity(voltage, 1);
        updateVoltage(entity);
        if (voltageManager != null) {
            voltageManager.setVoltage(level);
        }
    }

    /**
     * 封装一个电量对象
     */
    private VoltageEntity getVoltageEntity(Float voltage, int type) {
        // The entry is stamped with the current time and the current macAddress, and its battery
        // state is derived by VoltageUtil from the same voltage and type.
        return new VoltageEntity.Builder()
                .time(GraphUtils.getTimeInMill())
                .voltage(voltage)
                .voltageType(type)
                .adviceAddress(macAddress)
                .batteryState(VoltageUtil.getVoltageState(voltage, type)).build();
    }

    private void updateVoltage(VoltageEntity entity) {
        // No scheduler is set here, so the observer runs on whatever thread the returned
        // Observable emits on; errors are dropped and only onNext forwards the saved list to
        // VoltageManager.
        VoltageUtil.saveOrUpdateVoltage(entity).subscribe(new Observer<List<VoltageEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<VoltageEntity> list) {
                if (voltageManager != null) {
                    voltageManager.setVoltages(list);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private String getVersionCode(String version) {
        // Null or empty gives "0"; otherwise only the dots are removed, so any other non-digit
        // makes Integer.parseInt in the caller throw.
        return TextUtils.isEmpty(version) ? "0" : version.replaceAll("\\.", "");
    }

    /**
     * 判断记忆频率是否在频率范围内
     */
    private void judgeRememberFrequency(int min, int max) {
        // Presets are stored as text that may use a decimal comma; "87,5" becomes 87.5 and is
        // scaled by 1000 to 87500 so it can be compared with the band limits.
        int pitchOne = (int) (Float.parseFloat(preferenceUtil.getPitch1().replaceAll(",", ".")) * 1000);
        int pitchTwo = (int) (Float.parseFloat(preferenceUtil.getPitch2().replaceAll(",", ".")) * 1000);
        int pitchThree = (int) (Float.parseFloat(preferenceUtil.getPitch3().replaceAll(",", ".")) * 1000);

        // Each preset slot has its own fallback value when out of band.
        resetRememberFrequency(min, max, pitchOne, 0);
        resetRememberFrequency(min, max, pitchTwo, 1);
        resetRememberFrequency(min, max, pitchThree, 2);
    }

    /**
     * 重置记忆频率
     */
    private void resetRememberFrequency(float min, float max, float rememberFrequency, int position) {
        // The limits are inclusive, so a preset equal to min or max is kept; only out-of-band
        // presets are rewritten.
        if (rememberFrequency < min || rememberFrequency > max) {//超频
            if (position == 0) {
                // With min 87500 and max 108000, slot 0 becomes "87.5", slot 1 becomes "97.8"
                // since (87500 + 108000) / 2 / 1000 = 97.75 formatted to one decimal, and slot 2
                // becomes "108.0".
                String pitchOne = String.valueOf(min / 1000).replaceAll(",", ".");
                preferenceUtil.setPitch1(pitchOne);
            } else if (position == 1) {
                // String.format follows the default locale and may emit a comma, which is turned
                // back into a dot before saving.
                String pitchTwo = String.format("%.1f", (min + max) / 2 / 1000).replaceAll(",", ".");
                preferenceUtil.setPitch2(pitchTwo);
            } else if (position == 2) {
                String pitchThree = String.valueOf(max / 1000).replaceAll(",", ".");
                preferenceUtil.setPitch3(pitchThree);
            }
        }
    }

    //获取频率工具类
    public static FrequencyUtils getFrequencyUtils() {
        // Null until a manager-ready callback finds an FM sender manager, and again after any
        // connection-state change from a matching device.
        return frequencyUtils;
    }

    /**
     * 设置超时时间与轮询时间
     */
    private void setPollTimeoutAndMaxTimes(int pollTimeout, int maxTimeoutTimes) {
        // The BluzManager comes from a static accessor; when it is null the call does nothing.
        BluzManager mManager = BluetoothDeviceManager.getBluzManager();
        if (mManager != null)
            mManager.setPollTimeoutAndMaxTimes(pollTimeout, maxTimeoutTimes);
    }

    @Override
    public void onBecameForeground() {
        // Both foreground and background transitions only fetch the manager again if it is still
        // null; an existing manager is kept.
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
    }

    @Override
    public void onBecameBackground() {
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
    }
}
