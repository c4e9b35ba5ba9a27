/*
 * Tracks the connection of devices that pass the BluetoothUtil.isCanConnectDevice(3, …) filter. It
 * wires listeners onto the BluetoothDeviceManager and, once the manager reports ready, sends a
 * batch of queries. Each reply is stored in PreferenceUtil and reposted on EventBus as an
 * EventCenter with an integer code. The connection callback with status 1 has to come first: it
 * sets macAddress and preferenceUtil, attaches the listeners and resets isFirstVoltage, and later
 * callbacks rely on all of these. Voltage is sampled on the first report after each reset, and
 * handler message 110 repeats that reset every 30 seconds until a disconnect or onDestroy removes
 * it. The constructor registers the singleton with Foreground, ConnectedManager and EventBus, and
 * onDestroy undoes all three.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.actions.ibluz.manager.BluzManager;
import com.zenvaria.app.roav.bt.bean.OpenBluetooth;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.CarBatteryMonitorActivity;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.utils.AutoRecordLocationInstaller;
import com.zenvaria.app.roav.fmplayer_f3.utils.FindCarUtils;
import com.zenvaria.app.roav.fmplayer_f3.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.zenvaria.app.roav.fmplayer_f3.voltage.VoltageUtil;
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
import com.qc.app.common.utils.UiUtils;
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

/**
 * F3 设备连接处理
 */
public class F3BluetoothStateManager implements MyBluetoothDeviceManagerReadyListener, Foreground.Listener {
    /**
     * Lazily created singleton; onDestroy sets it back to null, so the next getInstance builds a
     * new object and registers it again.
     */
    private static F3BluetoothStateManager instance;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private BluetoothDeviceManager bluetoothDeviceManager;
    private CommonPreferenceUtil commonPreferenceUtil;
    private Foreground.Binding listenerBinding;
    private PreferenceUtil preferenceUtil;
    private AutoRecordLocationInstaller installer;
    private Context mContext;
    /**
     * Gate for voltage sampling: only the first voltage report after this is set true gets stored
     * and posted. Connect, the 30-second handler tick and setIsFirstVoltage each set it true
     * again.
     */
    private boolean isFirstVoltage = true;
    private VoltageManager voltageManager;
    private String macAddress;
    /**
     * Multiplied by 500 in onBluetoothDeviceManagerReady, so the BluzManager poll timeout becomes
     * 4 * 500 = 2000, with at most 2 tries.
     */
    private static final int POLL_TIME_OUT = 4;
    /**
     * Static so getFrequencyUtils can hand it out; it stays null until a ready callback finds an
     * FM sender manager.
     */
    private static FrequencyUtils frequencyUtils;

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static F3BluetoothStateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (F3BluetoothStateManager.class) {
                if (instance == null) {
                    instance = new F3BluetoothStateManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * mContext comes from ContextUtils rather than from the argument, while the other helpers are
     * built with the argument.
     */
    private F3BluetoothStateManager(Context context) {
        mContext = ContextUtils.getInstance().getContext();
        voltageManager=VoltageManager.getInstance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(context);
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        installer = new AutoRecordLocationInstaller(context);
        // The cast means the ContextUtils context must be an Application; any other Context throws
        // ClassCastException here.
        listenerBinding = Foreground.get((Application) mContext).addListener(this);
        ConnectedManager connectedManager = ConnectedManager.getInstance();
        connectedManager.addConnectedListener(this);
        // Registration is what lets the @Subscribe methods below receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Covers the case where the transfer utils had no device manager yet at construction time; the
     * manager is fetched once Bluetooth is opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenBluetooth(OpenBluetooth openBluetooth) {
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        }
    }

    /**
     * Receives ConnectDevice events and deliberately does nothing with them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventConnectDevice(ConnectDevice connectDevice) {
    }

    /**
     * Status 1 is handled as connected and 0 as disconnected, matching the BluetoothState values
     * posted with event code 2; other statuses only update macAddress.
     */
    @Override
    public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice bluetoothDevice, int status) {
        Log.d("MISS", " F3BluetoothStateManager ------- onBluetoothDeviceConnectionStateChanged ---- " + status);
        // macAddress is set only by state events that pass the filter below.
        // Every later callback checks the device against this shared value.
        String address = bluetoothDevice.getAddress();
        if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(address))) {
            return;
        }
        macAddress = address;
        switch (status) {
            case 1:
                if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                    return;
                }
                // Listeners are attached before any query is sent, so replies to the queries in
                // onBluetoothDeviceManagerReady have a receiver.
                initBluetoothListener();
                isFirstVoltage = true;
                // preferenceUtil is initialised per device name here; doConnectedAction and
                // several listeners use it without a null check, so it must be set before them.
                preferenceUtil = PreferenceUtil.getIntance();
                preferenceUtil.init(mContext, bluetoothDevice.getName());
                bluetoothTransferUtils.setLibConnected(true);
                doConnectedAction(bluetoothDevice);
                break;
            case 0:
                if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                    return;
                }
                // Removing message 110 stops the 30-second voltage polling loop for the lost
                // device.
                if (handler != null) {
                    handler.removeMessages(110);
                }
                LogUtil.d(" F2BluetoothStateManager ----> DISCONNECTED");
                // Guarded by the connected flag, so a repeated disconnect callback neither
                // notifies the installer again nor posts a second event.
                if (bluetoothTransferUtils.isConnected()) {
                    installer.deviceDisconnect();
                    bluetoothTransferUtils.setConnected(false);
                    bluetoothTransferUtils.setLibConnected(false);

                    EventBus.getDefault().post(new EventCenter<>(2, new BluetoothState(bluetoothDevice, 0)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fires a series of device queries; their answers come back asynchronously through the
     * listeners set in initBluetoothListener and the FrequencyUtils listeners below.
     */
    @Override
    public void onBluetoothDeviceManagerReady() {
        if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
            return;
        }
        Log.d("MISS", " F3BluetoothStateManager ------- onBluetoothDeviceManagerReady ");
        Log.d("MISS", " bluetoothDeviceManager ----- " + bluetoothDeviceManager);
        //蓝牙连接上后发送同步时间的命令
        bluetoothDeviceManager.setSystemTime();
        //蓝牙连接上后立即发送获取电压的命令
        bluetoothDeviceManager.getCurrentVoltage();
        //是否自动播放
        bluetoothDeviceManager.getDeviceISAutoPlayAfterConnected();
        //获取输出音设置
        bluetoothDeviceManager.getDeviceOutputSound();
        //获取音源提示声
        bluetoothDeviceManager.getDeviceHintSoundNumber();
        //获取按键灯亮度
        bluetoothDeviceManager.getBluetoothDeviceKeyLightBrightnessState();
        // Firmware info is saved only when a connection event has already initialised
        // preferenceUtil.
        if (bluetoothDeviceManager.getFirmwareVersion() != null && preferenceUtil != null) {
            preferenceUtil.setFirmwareVersion(bluetoothDeviceManager.getFirmwareVersion());
        }
        if (bluetoothDeviceManager.getFirmwareDeviceID() != null && preferenceUtil != null) {
            preferenceUtil.setFirmwareDeviceId(bluetoothDeviceManager.getFirmwareDeviceID());
        }
        if (preferenceUtil != null) {
            preferenceUtil.setOpenNewSetting(true);
        }
        // Event code 22 is posted even when preferenceUtil was null and nothing was stored.
        EventBus.getDefault().post(new EventCenter<>(22, new OpenNewSetting(true)));
        // 4 * 500 = 2000 as the poll timeout, with a maximum of 2 poll attempts.
        setPollTimeoutAndMaxTimes(POLL_TIME_OUT * 500, 2);
        BluetoothDeviceFmSenderManager bluetoothDeviceFmSenderManager = bluetoothDeviceManager.getBluetoothDeviceFmSenderManager();
        // All FM-related listeners and queries are skipped when the device manager exposes no FM
        // sender manager; frequencyUtils then keeps its previous value.
        if (bluetoothDeviceFmSenderManager != null) {
            frequencyUtils = FrequencyUtils.getInstance(mContext, bluetoothDeviceFmSenderManager);
            //连接成功后获取发射信号强度值
            frequencyUtils.getFMSenderSignalValue();
            //发射信号强度监听
            frequencyUtils.setOnFMSenderSignalChangedListerner(new FrequencyUtils.OnFMSenderSignalChangedListener() {
                @Override
                public void onFMSenderSignalChanged(int value) {
                    // Only 5 maps to enhanced; 1 and every other value leave it false, so 3 also
                    // posts FmSignalLevel(false).
                    boolean fmSignalEnhance = false;
                    if (value == 1) {
                        fmSignalEnhance = false;
                    } else if (value == 5) {
                        fmSignalEnhance = true;
                    }
                    if (preferenceUtil != null) {
                        preferenceUtil.setFmSignalEnhance(fmSignalEnhance);
                    }
                    EventBus.getDefault().post(new EventCenter(23, new FmSignalLevel(fmSignalEnhance)));
                }
            });
            //发射状态监听
            frequencyUtils.setOnFmModeStatusListener(new FrequencyUtils.OnFmModeStatusListener() {
                @Override
                public void onFmOpenCloseStatusChange(boolean open, int status) {
                    Log.d("MISS", " onFmOpenCloseStatusChange ------- " + open);
                    // Open maps to 0 and closed to 2. The one-minute callback below writes 1 or 0
                    // to the same preference and event code 18, so whichever report arrives last
                    // wins.
                    int fmMode = open ? 0 : 2;
                    if (preferenceUtil != null) {
                        preferenceUtil.setFmSwitch(fmMode);
                    }
                    EventBus.getDefault().post(new EventCenter<>(18, new FmMode(fmMode)));

                }

                @Override
                public void onFmOneMinuteStatusChange(boolean open) {
                    // The log below labels 0 as ON and 1 as AUTO_OFF.
                    int value = open ? 1 : 0;
                    if (preferenceUtil != null) {
                        preferenceUtil.setFmSwitch(value);
                    }
                    Log.e("我得走一遍F3", value == 0 ? "FmMode.ON" : "FmMode.AUTO_OFF");
                    EventBus.getDefault().post(new EventCenter<>(18, new FmMode(value)));
                }
            });
            //提示音开关监听
            frequencyUtils.setOnFmVoicePromptStatusListener(new FrequencyUtils.OnFmVoicePromptStatusListener() {
                @Override
                public void onVoicePromptStatusChanged(boolean open) {
                    LogUtil.i("mmp--->提示音开关：" + open);
                    // When the prompt is on, the actual mode is fetched again and arrives through
                    // onHintSound. When it is off, voice mode 2 is stored and posted directly;
                    // preferenceUtil must be non-null here.
                    if (open) {
                        bluetoothDeviceManager.getDeviceHintSoundNumber();
                    }else{
                        preferenceUtil.setVoiceMode(2);
                        EventBus.getDefault().post(new EventCenter<>(16, new VoiceCueMode(2)));
                    }
                }
            });
            //频率范围监听
            frequencyUtils.setOnFmSenderBandRangeListener(new FrequencyUtils.OnFmSenderBandRangeListener() {
                @Override
                public void onFmSenderBandRange(int min, int max) {
                    LogUtil.d(" F3 ---> onFmSenderBandRange----> " + min + " --- " + max);
                    // Presets are corrected before event code 3 is posted, so subscribers that
                    // read the pitches see values inside the new band.
                    judgeRememberFrequency(min, max);

                    EventBus.getDefault().post(new EventCenter(3));
                }
            });
            //空白频道提示
            frequencyUtils.setOnFmSenderEmptyFrequencyListener(new FrequencyUtils.OnFmSenderEmptyFrequencyListener() {
                @Override
                public void OnFmSenderEmptyFrequency(boolean empty) {
                    Log.d("MISS", " OnFmSenderEmptyFrequency--- " + empty);
                    // Stored without a null check, so this relies on a prior connection event
                    // having created preferenceUtil.
                    preferenceUtil.setEmptyFrequency(empty);
                    EventBus.getDefault().post(new EventCenter<>(24, new FmEmptyMode(empty)));
                }
            });
            //获取频率
            frequencyUtils.getFrequency();
            //获取音源频率范围
            frequencyUtils.getFmSenderBandRange();
            //获取提示音开关状态
            frequencyUtils.getVoicePromptStatus();
        }
        //得到蓝牙设备SN码
        bluetoothDeviceManager.getDeviceSNNumber();
    }

    //初始化监听
    private void initBluetoothListener() {
        // When the manager is still null, no listener is attached and later device reports for
        // this connection go unhandled here.
        if (bluetoothDeviceManager != null) {
            //电量监听
            bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(voltageChangedListener);
            //热插拔监听   UDisk
            bluetoothDeviceManager.setOnBluetoothDeviceHotplugChangedListener(hotplugChangedListener);
            //SN码监听
            bluetoothDeviceManager.setOnBluetoothDeviceSNNumberChangedListener(snNumberChangedListener);
            //输出音&提示音监听
            bluetoothDeviceManager.setOnBluetoothDeviceAboutSoundOperate(bluetoothDeviceAboutSoundOperate);
            //按键灯光亮度改变监听
            bluetoothDeviceManager.setOnBluetoothDeviceKeyLightBrightnessListener(lightBrightnessListener);
        }
    }

    /**
     * Stops polling, detaches from ConnectedManager, EventBus and Foreground, and clears the
     * singleton. Calling getInstance afterwards creates and registers a new manager.
     */
    public void onDestroy() {
        installer.onDestroy();
        // Passing null removes every pending message, including the 30-second voltage tick.
        handler.removeCallbacksAndMessages(null);
        ConnectedManager.getInstance().removeConnectedListener(this);
        EventBus.getDefault().unregister(this);
        if (listenerBinding != null) {
            listenerBinding.unbind();
        }
        if (instance != null) {
            instance = null;
        }
    }

    //连接动作
    private void doConnectedAction(BluetoothDevice bluetoothDevice) {
        LogUtil.i("connect---->address--->" + bluetoothDevice.getAddress() + " --- " + bluetoothDevice.getName());
        // Forces the separate BLE connection off before marking the classic connection as up.
        BLEConnManager.getInstance().forceDisConnect();
        bluetoothTransferUtils.setConnected(true);
        installer.deviceConnected(bluetoothDevice);
        // The address and name go to two stores: the common preferences and the per-device
        // preferences created in the connect branch.
        commonPreferenceUtil.setMacAddress(bluetoothDevice.getAddress());
        commonPreferenceUtil.setBluetoothDeviceName(bluetoothDevice.getName());
        preferenceUtil.setMacAddress(bluetoothDevice.getAddress());
        preferenceUtil.setDeviceName(bluetoothDevice.getName());
        // Event code 2 with state 1; the disconnect branch posts the same code with state 0.
        EventBus.getDefault().post(new EventCenter<>(2, new BluetoothState(bluetoothDevice, 1)));
    }


    //电量变化监听
    private OnBluetoothDeviceVoltageChangedListener voltageChangedListener = new OnBluetoothDeviceVoltageChangedListener() {
        @Override
        public void onBluetoothDeviceVoltageChanged(int currentVoltage) {
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            //时间同步
            bluetoothDeviceManager.setSystemTime();
            // After the first report, later ones are dropped until something resets the flag. The
            // 30-second tick scheduled here does that, so one sample is taken roughly every 30 s.
            if (isFirstVoltage) {
                isFirstVoltage = false;
                getCurrentVoltage(currentVoltage);
                EventBus.getDefault().post(new EventCenter(27, new VoltageState(currentVoltage)));
                handler.sendEmptyMessageDelayed(110, 30000L);
            }
        }

        //模式监听
        @Override
        public void onBluetoothDeviceModeChanged(int value) {
            // A mode report from a device outside the filter is ignored; otherwise the mode is
            // stored and posted as event code 13.
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            try {
                if (preferenceUtil != null) {
                    preferenceUtil.setMusicMode(value);
                }
            } catch (NullPointerException e) {
            }

            EventBus.getDefault().post(new EventCenter(13, new MusicMode(value)));
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 110 is the voltage polling tick: it re-arms the gate, requests a fresh
                // voltage, re-attaches the listener and reschedules itself for 30 s. Removing any
                // other queued 110 first leaves only the one scheduled here pending.
                case 110:
                    handler.removeMessages(110);
                    isFirstVoltage = true;

                    if (bluetoothDeviceManager != null) {
                        bluetoothDeviceManager.getCurrentVoltage();
                        bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(voltageChangedListener);
                    }
                    handler.sendEmptyMessageDelayed(110, 30000L);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * F3 输出提示声及设置
     */
    private BluetoothDeviceManager.OnBluetoothDeviceAboutSoundOperate bluetoothDeviceAboutSoundOperate = new BluetoothDeviceManager.OnBluetoothDeviceAboutSoundOperate() {
        @Override
        public void onHintSound(int value) {
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            //0 关闭
            //1 开启
            int voiceMode = value == 0 ? 0 : 1;
            preferenceUtil.setVoiceMode(voiceMode);
            EventBus.getDefault().post(new EventCenter(16, new VoiceCueMode(voiceMode)));

        }

        @Override
        public void onOutputSound(int value) {
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            //0 输出到蓝牙
            //1 输出到手机
            LogUtil.i("mmp--->onOutputSound：" + value);
            // The raw value is stored and posted as event code 17 without mapping.
            preferenceUtil.setAnswerModeIsPhone(value);
            EventBus.getDefault().post(new EventCenter(17, new AnswerMode(value)));
        }

        // Stores whether playback starts after connecting and posts it as event code 15.
        @Override
        public void onAutoPlay(boolean enabled) {
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }

            //是否连接上蓝牙后，自动播放
            LogUtil.i("mmp--->onAutoPlay：" + enabled);
            preferenceUtil.setPlayMusicMode(enabled);
            EventBus.getDefault().post(new EventCenter(15, new PlayMode(enabled)));
        }
    };

    //热插拔监听   UDisk
    private BluetoothDeviceManager.OnBluetoothDeviceHotplugChangedListener hotplugChangedListener = new BluetoothDeviceManager.OnBluetoothDeviceHotplugChangedListener() {
        // Card, line-in and antenna changes are ignored; only the USB host callback below posts an
        // event, with code 12.
        @Override
        public void onBluetoothDeviceCardPlugChanged(boolean pluged) {
        }

        @Override
        public void onBluetoothDeviceLineInPlugChanged(boolean pluged) {
        }

        @Override
        public void onBluetoothDeviceUhostPlugChanged(boolean pluged) {
            //U盘的监听
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }
            EventBus.getDefault().post(new EventCenter(12, new UsbState(pluged)));
        }

        @Override
        public void onBluetoothDeviceAntennaChanged(boolean pluged) {
        }

    };
    //SN码监听
    private BluetoothDeviceManager.OnBluetoothDeviceSNNumberChangedListener snNumberChangedListener = new BluetoothDeviceManager.OnBluetoothDeviceSNNumberChangedListener() {
        // The SN is kept in three places: the transfer utils, the per-device preferences and event
        // code 20.
        @Override
        public void onBluetoothDeviceSNNumber(String sn) {
            if (!BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(macAddress))) {
                return;
            }

            LogUtil.i("mmp--->sn：" + sn);
            bluetoothTransferUtils.setSn(sn);
            preferenceUtil.setDeviceSn(sn);
            EventBus.getDefault().post(new EventCenter(20, new SnNumber(sn)));
        }
    };

    //按键灯光亮度改变监听
    private BluetoothDeviceManager.OnBluetoothDeviceKeyLightBrightnessListener lightBrightnessListener = new BluetoothDeviceManager.OnBluetoothDeviceKeyLightBrightnessListener() {
        // Unlike the other callbacks, this one skips the device filter and posts no event; it only
        // stores the brightness.
        @Override
        public void onBluetoothDeviceKeyLightBrightnessState(int brightness) {
            Log.d("MISS", " onBluetoothDeviceKeyLightBrightnessState ------ " + brightness);
            if (preferenceUtil != null) {
                preferenceUtil.setLedBrightness(brightness);
            }
        }
    };

    /**
     * 重新获取电压
     */
    public void setIsFirstVoltage() {
        if (bluetoothDeviceManager != null) {
            this.isFirstVoltage = true;
            bluetoothDeviceManager.getCurrentVoltage();
            bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(voltageChangedListener);
        }
    }


    /**
     * 保存当前电压
     */
    private void getCurrentVoltage(int currentVoltage) {
        // The device reports tenths of a volt, so 125 becomes 12.5f, while the raw 125 is what
        // goes to preferences and VoltageManager.
        float voltageFloat = (float) (currentVoltage / 10.0);
        if (preferenceUtil != null) {
            preferenceUtil.setLastVoltage(currentVoltage);
        }
        VoltageEntity voltageEntity = getVoltageEntity(voltageFloat, 1);
        updateVoltage(voltageEntity);
        // Voltage type 1 is used both for the stored entity and for the bad-state check, so both
        // judge the same reading the same way.
        if (VoltageUtil.isBadState(voltageFloat, 1)) {
            showBadVoltageNotification(voltageFloat);
        }
        if (voltageManager != null) {
            voltageManager.setVoltage(currentVoltage);
        }
    }

    /**
     * 推送notification
     */
    @SuppressLint({"StringFormatInvalid", "LocalSuppress"})
    private void showBadVoltageNotification(float voltage) {
        if (!Foreground.get((Application) mContext).isForeground()) {
            Intent intent = new Intent(mContext, CarBatteryMonitorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
            // activity, so tapping opens CarBatteryMonitorActivity with the newest intent.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(mContext, 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
            String voltageTime = FindCarUtils.getHHMM(System.currentTimeMillis());

            // The text starts with the voltage, e.g. "11.8 ", followed by the localized message
            // with the current hour and minute filled in.
            String content = String.valueOf(voltage) + " " + String.format(mContext.getString(R.string.f3_voltage_too_low), voltageTime);
            String title = mContext.getString(R.string.f3_battery_low_warn);
            // Notification id 3 is reused, so each new low-voltage warning replaces the previous
            // one rather than stacking.
            UiUtils.showNotification(3, "RoavAutoRecordVoltage", title, content, pendingIntent, true);

        }
    }

    /**
     * The sample is stamped with the current time, the connected device's macAddress and a battery
     * state computed from the same voltage and type.
     */
    private VoltageEntity getVoltageEntity(Float voltage, int voltageType) {
        return new VoltageEntity.Builder()
                .time(GraphUtils.getTimeInMill())
                .voltage(voltage)
                .voltageType(voltageType)
                .adviceAddress(macAddress)
                .batteryState(VoltageUtil.getVoltageState(voltage, voltageType)).build();
    }

    /**
     * 插入当前数据到数据库
     */
    private void updateVoltage(VoltageEntity voltageEntity) {
        VoltageUtil.saveOrUpdateVoltage(voltageEntity)
                .subscribe(new Observer<List<VoltageEntity>>() {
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

    /**
     * Drops the dots from a version string: "1.2.3" becomes "123", and a null or empty string
     * becomes "0".
     */
    private String getVersionCode(String vesion) {
        return TextUtils.isEmpty(vesion) ? "0" : vesion.replaceAll("\\.", "");
    }


    /**
     * Presets are stored as decimal strings that may use a comma, so "87,5" becomes 87.5 and then
     * 87500, the same scale the band limits are compared in. A stored value that does not parse
     * throws NumberFormatException out of the band-range callback.
     */
    private void judgeRememberFrequency(int min, int max) {
        //获取记住的频率
        int pitch1 = (int) (Float.parseFloat((preferenceUtil.getPitch1().replaceAll(",", ".")))*1000);
        int pitch2 = (int) (Float.parseFloat((preferenceUtil.getPitch2().replaceAll(",", ".")))*1000);
        int pitch3 = (int) (Float.parseFloat((preferenceUtil.getPitch3().replaceAll(",", ".")))*1000);
           resetRememberFrequency( min,  max,  pitch1,  0);
        resetRememberFrequency( min,  max,  pitch2,  1);
        resetRememberFrequency(  min,  max,  pitch3,  2);
    }

    /**
     * Leaves an in-range preset alone and resets an out-of-range one by position: 0 to min, 1 to
     * the midpoint, 2 to max. Example with min 87500 and max 108000: preset 2 becomes 97750 / 1000
     * = 97.75, formatted "97.8", and preset 3 becomes "108.0".
     */
    private void resetRememberFrequency(float min, float max, float pitch, int position) {
        if (pitch < min || pitch > max) {
            if (position == 0) {
                String frequency = String.valueOf(min / 1000).replaceAll(",", ".");
                preferenceUtil.setPitch1(frequency);
            } else if (position == 1) {
                // A locale that formats "97,8" has its comma replaced with a dot, keeping stored
                // presets parseable by judgeRememberFrequency.
                String frequency = String.format("%.1f", ((min + max) / 2f) / 1000).replaceAll(",", ".");
                preferenceUtil.setPitch2(frequency);
            } else if (position == 2) {
                String frequency = String.valueOf(max / 1000).replaceAll(",", ".");
                preferenceUtil.setPitch3(frequency);
            }
        }
    }

    /**
     * Returns null until a ready callback has found an FM sender manager.
     */
    public static FrequencyUtils getFrequencyUtils() {
        return frequencyUtils;
    }

    /**
     * Skipped silently when the static BluzManager is not available yet.
     */
    private void setPollTimeoutAndMaxTimes(int time, int count) {
        BluzManager bluzManager = BluetoothDeviceManager.getBluzManager();
        if (bluzManager != null) {
            bluzManager.setPollTimeoutAndMaxTimes(time, count);
        }
    }

    /**
     * Both foreground and background transitions only fill in a missing device manager; they never
     * replace an existing one.
     */
    @Override
    public void onBecameForeground() {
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
