/*
 * Wraps one FM-transmitter manager in a process-wide singleton. It forwards app requests to the
 * manager and turns the manager's callbacks into calls on this class's own listener interfaces.
 * When a manager is present, the ready callback wires six device listeners onto it. Each device
 * event then updates cached state (band range, voice prompt flag, the frequency in PreferenceUtil)
 * before reaching the app's listener. Frequency reports fan out to a list of listeners, and every
 * other event goes to a single replaceable listener. The adjustByBt flag is cleared by
 * sendFrequency and reset by the next status report, so a frequency the app itself sent is not
 * stored or broadcast again.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.content.Context;
import android.util.Log;

import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FrequencyUtils {
    private static FrequencyUtils instance;
    private List<BluetoothGetFrequencyListener> listeners;
    private BluetoothDeviceFmSenderManager mFmSenderManager;

    /**
     * Java runs instance field initializers before this body, including
     * fmSenderManagerReadyListener declared further down, so that listener is already non-null
     * here. The Context argument is not used.
     */
    private FrequencyUtils(Context context, BluetoothDeviceFmSenderManager mFmSenderManager) {
        this.mFmSenderManager = mFmSenderManager;
        this.listeners = new ArrayList();
        this.preferenceUtil = PreferenceUtil.getIntance();
        // With a non-null manager this runs the ready callback, which registers the device
        // listeners. With a null manager nothing is wired, and every request method stays a no-op
        // for this instance.
        getBluetoothDeviceFmSenderManager(this.fmSenderManagerReadyListener);
        // Runs the ready callback a second time with the constructor's manager, so a non-null
        // manager receives the same listener objects again. A null manager only reassigns null to
        // the field.
        if (this.fmSenderManagerReadyListener != null) {
            this.fmSenderManagerReadyListener.onFmSenderManagerReady(mFmSenderManager);
        }
    }

    /**
     * The arguments matter only on the first call, or the first after setEmptyFrequencyUtils.
     * Later calls return the existing instance even when a different manager is passed.
     */
    public static FrequencyUtils getInstance(Context context, BluetoothDeviceFmSenderManager mFmSenderManager){
        if (instance == null){
            instance = new FrequencyUtils(context,mFmSenderManager);
        }
        return instance;
    }
    /**
     * Acts on the static instance, not on this. The old instance loses its manager, so its request
     * methods turn into no-ops through their null checks, and the next getInstance builds a fresh
     * instance with its own listeners.
     */
    public void setEmptyFrequencyUtils(){
        if (instance != null){
            instance.mFmSenderManager = null;
        }
        instance = null;
    }
    private PreferenceUtil preferenceUtil;
    /**
     * True means the next status report is treated as device-initiated and gets stored and
     * broadcast. sendFrequency sets it false for exactly one report.
     */
    private boolean adjustByBt = true;
    /**
     * Delivers the raw integer frequency to each registered listener in insertion order, skipping
     * null entries. Nothing happens when the list is empty.
     */
    private void setOnBluetoothGetFrequencyListener(int frequency) {
        if (!listeners.isEmpty()) {
            for (BluetoothGetFrequencyListener listener : listeners) {
                if (listener != null) {
                    listener.BluetoothGetFrequency(frequency);
                }
            }
        }
    }

    private OnFmModeStatusListener onFmModeStatusListener;
    private OnFmSenderBandRangeListener onFmSenderBandRangeListener;
    private OnFmVoicePromptStatusListener onFmVoicePromptStatusListener;
    private OnFmSenderEmptyFrequencyListener onFmSenderEmptyFrequencyListener;
    private OnFMSenderSignalChangedListener onFMSenderSignalChangedListener;
    /**
     * Band edges in the device's integer units, divided by 1000 and rounded to one decimal. Both
     * stay 0 until the first band-range callback arrives.
     */
    private float minFrequency;
    private float maxFrequency;
    /**
     * Stays false until the device reports a voice prompt state.
     */
    private boolean voicePromptStatus;

    /**
     * contains compares with equals, so adding the same listener twice keeps only one entry.
     */
    public void addBluetoothGetFrequencyListener(BluetoothGetFrequencyListener getFrequencyListener) {
        if (!this.listeners.contains(getFrequencyListener)) {
            this.listeners.add(getFrequencyListener);
        }
    }

    public void removeBluetoothGetFrequencyListener(BluetoothGetFrequencyListener getFrequencyListener) {
        if (this.listeners.contains(getFrequencyListener)) {
            this.listeners.remove(getFrequencyListener);
        }
    }

    /**
     * Single-slot listener: a new call replaces the previous one, and null stops both open/close
     * and one-minute notifications, since fmSenderTurnOffOneMinuteListener reports through this
     * same object.
     */
    public void setOnFmModeStatusListener(OnFmModeStatusListener onFmModeStatusListener) {
        this.onFmModeStatusListener = onFmModeStatusListener;
    }

    public void setOnFmSenderBandRangeListener(OnFmSenderBandRangeListener onFmSenderBandRangeListener) {
        this.onFmSenderBandRangeListener = onFmSenderBandRangeListener;
    }

    public void setOnFmVoicePromptStatusListener(OnFmVoicePromptStatusListener onFmVoicePromptStatusListener) {
        this.onFmVoicePromptStatusListener = onFmVoicePromptStatusListener;
    }

    public void setOnFmSenderEmptyFrequencyListener(OnFmSenderEmptyFrequencyListener onFmSenderEmptyFrequencyListener) {
        this.onFmSenderEmptyFrequencyListener = onFmSenderEmptyFrequencyListener;
    }

    /**
     * Only asks the manager for its status. The class learns a frequency solely through
     * fmSenderStatusChangeListener, which passes it on via BluetoothGetFrequencyListener. This and
     * every other request method silently does nothing while the manager is null.
     */
    public void getFrequency() {
        if (this.mFmSenderManager != null) {
            this.mFmSenderManager.getStatus();
        }
    }

    public void getFmSenderTurnOffOneMinute() {
        if (this.mFmSenderManager != null) {
            Log.d("MISS"," --------------- getFmSenderTurnOffOneMinute ");
            this.mFmSenderManager.getFmSenderTurnOffOneMinute();
        }
    }

    public void setFmSenderTurnOffOneMinute(boolean turnOnOff) {
        if (this.mFmSenderManager != null) {
            this.mFmSenderManager.setFmSenderTurnOffOneMinute(turnOnOff);
        }
    }

    public void setFmSenderTurnOnOrOff(boolean on) {
        if (this.mFmSenderManager != null) {
            if (on) {
                this.mFmSenderManager.turnOn();
            } else {
                this.mFmSenderManager.turnOff();
            }
        }
    }

    public void getFmSenderBandRange() {
        if (this.mFmSenderManager != null) {
            this.mFmSenderManager.getBandRange();
        }
    }

    public void getVoicePromptStatus() {
        if (this.mFmSenderManager != null) {
            this.mFmSenderManager.getVoicePromptStatus();
        }
    }

    public void changeVoicePromptStatus(boolean open) {
        if (this.mFmSenderManager != null) {
            if (open) {
                this.mFmSenderManager.turnOnVoicePrompt();
            } else {
                this.mFmSenderManager.turnOffVoicePrompt();
            }
        }
    }

    public void searchEmptyFrequency() {
        if (this.mFmSenderManager != null) {
            this.mFmSenderManager.searchEmptyFrequency();
        }
    }

    /**
     * Open/close state and frequency always reach onFmModeStatusListener. Storing and broadcasting
     * depend on adjustByBt.
     */
    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderStatusChangedListener fmSenderStatusChangeListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderStatusChangedListener() {
        @Override
        public void onBluetoothDeviceFmSenderStatusChanged(boolean open,int frequency) {
            if (onFmModeStatusListener != null) {
                onFmModeStatusListener.onFmOpenCloseStatusChange(open,frequency);
            }
            Log.d("MISS"," onBluetoothDeviceFmSenderStatusChanged ----- " + frequency + " --- " + adjustByBt);
            // Example: a report of 88500 stores 88.5f in preferences, hands 88500 to every
            // frequency listener, and posts an EventCenter with code 19 on the default EventBus.
            // The whole block is skipped for the first report after sendFrequency.
            if(FrequencyUtils.this.adjustByBt){
                preferenceUtil.setFrequency(frequency / 1000.0f);
                setOnBluetoothGetFrequencyListener(frequency);
                Log.d("MISS"," setOnBluetoothGetFrequencyListener ---- " + frequency);
                EventBus.getDefault().post(new EventCenter(19));
            }
            // Reset unconditionally, so only one report after sendFrequency is suppressed and
            // later device-side changes are broadcast again.
            FrequencyUtils.this.adjustByBt = true;


        }
    };
    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFMSenderSignalChangedListerner fmSenderSignalChangedListerner = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFMSenderSignalChangedListerner() {
        @Override
        public void onSignalChanged(int signal) {
           LogUtil.i("FM增强--->"+signal);
            if (onFMSenderSignalChangedListener!=null){
                onFMSenderSignalChangedListener.onFMSenderSignalChanged(signal);
            }
        }
    };
    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderTurnOffOneMinuteListener fmSenderTurnOffOneMinuteListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderTurnOffOneMinuteListener() {
        @Override
        public void onTurnOffOneMinute(boolean isOneMinute) {
            if (onFmModeStatusListener != null) {
                onFmModeStatusListener.onFmOneMinuteStatusChange(isOneMinute);
            }
        }
    };
    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderBandRangeListener fmSenderBandRangeListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderBandRangeListener() {
        @Override
        public void onBluetoothDeviceFmSenderBandRange(int min, int max) {
            // Divides with scale 1 and rounding mode 4, which is BigDecimal.ROUND_HALF_UP. For
            // example, 87550 becomes 87.6 and 108000 becomes 108.0. The cached floats go to
            // preferences, while the app listener still receives the raw ints.
            minFrequency = new BigDecimal(min).divide(new BigDecimal(1000), 1, 4).floatValue();
            maxFrequency = new BigDecimal(max).divide(new BigDecimal(1000), 1, 4).floatValue();
            preferenceUtil.setMinFrequency(minFrequency);
            preferenceUtil.setMaxFrequency(maxFrequency);
            if (onFmSenderBandRangeListener != null) {
                onFmSenderBandRangeListener.onFmSenderBandRange(min, max);
            }
        }
    };
    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener voicePromptStatusChangedListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener() {
        @Override
        public void OnBluetoothDeviceFmSenderVoicePromptStatusChanged(boolean isOpen) {
            // Cached before notifying, so isVoicePromptOpen already returns the new state inside
            // the listener callback.
            voicePromptStatus = isOpen;
            if (onFmVoicePromptStatusListener != null) {
                onFmVoicePromptStatusListener.onVoicePromptStatusChanged(isOpen);
            }
        }
    };
    /**
     * Unlike the other device listeners, this one is not set through a setter; it is handed to
     * getIsSupportSearchEmptyFrequency when the manager becomes ready.
     */
    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderEmptyFrequencyListener emptyFrequencyListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderEmptyFrequencyListener() {
        @Override
        public void onIsSupportSearchEmptyFrequency(boolean isOpen) {
            if (onFmSenderEmptyFrequencyListener != null) {
                onFmSenderEmptyFrequencyListener.OnFmSenderEmptyFrequency(isOpen);
            }
        }
    };

    public float getMinFrequency() {
        return this.minFrequency;
    }

    public float getMaxFrequency() {
        return this.maxFrequency;
    }

    public boolean isVoicePromptOpen() {
        return this.voicePromptStatus;
    }

    /**
     * Adopts the given manager and registers the listener fields above on it. A null manager
     * clears the field and registers nothing.
     */
    private OnDeviceFmSenderManagerReady fmSenderManagerReadyListener = new OnDeviceFmSenderManagerReady() {
        @Override
        public void onFmSenderManagerReady(BluetoothDeviceFmSenderManager fmSenderManager) {
            FrequencyUtils.this.mFmSenderManager = fmSenderManager;
            if (mFmSenderManager != null) {
                mFmSenderManager.setOnBluetoothDeviceFmSenderStatusChangedListener(fmSenderStatusChangeListener);
                mFmSenderManager.setOnBluetoothDeviceFMSenderSignalChangedListerner(fmSenderSignalChangedListerner);
                mFmSenderManager.setOnBluetoothDeviceFmSenderTurnOffOneMinuteListener(fmSenderTurnOffOneMinuteListener);
                mFmSenderManager.setOnBluetoothDeviceFmSenderBandRangeListener(fmSenderBandRangeListener);
                mFmSenderManager.setOnBluetoothDeviceFmSenderVoicePromptStatusListener(voicePromptStatusChangedListener);
                mFmSenderManager.getIsSupportSearchEmptyFrequency(emptyFrequencyListener);
            }
        }
    };

    /**
     * Stores the callback and fires it immediately when both the manager and the callback are
     * non-null. The constructor passes the field itself, so the assignment leaves it unchanged.
     */
    private void getBluetoothDeviceFmSenderManager(OnDeviceFmSenderManagerReady fmSenderReadyListener) {
        this.fmSenderManagerReadyListener = fmSenderReadyListener;
        if (this.mFmSenderManager != null && fmSenderReadyListener != null) {
            fmSenderReadyListener.onFmSenderManagerReady(this.mFmSenderManager);
        }
    }

    /*分门别类的管理各个类的事件*/
    public interface BluetoothGetFrequencyListener {
        void  BluetoothGetFrequency(int frequency);
    }
    public interface OnFmModeStatusListener {
        void onFmOpenCloseStatusChange(boolean open,int frequency);

        void onFmOneMinuteStatusChange(boolean isOpen);
    }

    public interface OnFmSenderBandRangeListener {
        void onFmSenderBandRange(int min, int max);
    }

    public interface OnFmVoicePromptStatusListener {
        void onVoicePromptStatusChanged(boolean voicePromptStatus);
    }

    public interface OnFmSenderEmptyFrequencyListener {
        void OnFmSenderEmptyFrequency(boolean isOpen);
    }

    /**
     * Private, so only this class can hand a manager to the ready callback.
     */
    private interface OnDeviceFmSenderManagerReady {
        void onFmSenderManagerReady(BluetoothDeviceFmSenderManager fmSenderManager);
    }

    /*设置FM信号的代码*/
    public void setFMSenderSignalValue(int percent){
        if (mFmSenderManager!=null){
            mFmSenderManager.setFMSenderSignalValue(percent);
        }
    }
    public void getFMSenderSignalValue(){
        if (mFmSenderManager!=null){
            mFmSenderManager.getFMSenderSignalValue();
        }
    }
    /**
     * Clears adjustByBt before sending, so the device's status report echoing this frequency is
     * neither saved to preferences nor broadcast. Without a manager the flag is left untouched.
     */
    public void sendFrequency(int frequency){
        if (mFmSenderManager!=null){
            adjustByBt = false;
            mFmSenderManager.setFrequency(frequency);
        }
    }
    /**
     * Replaces any earlier signal listener. fmSenderSignalChangedListerner logs each value and
     * then forwards it here.
     */
    public void setOnFMSenderSignalChangedListerner(OnFMSenderSignalChangedListener listerner){
        this.onFMSenderSignalChangedListener = listerner;
    }

    public interface OnFMSenderSignalChangedListener{
       public   void onFMSenderSignalChanged(int signal);
    }
}
