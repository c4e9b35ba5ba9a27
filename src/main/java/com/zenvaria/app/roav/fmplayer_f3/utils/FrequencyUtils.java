/*
 * Wraps one BluetoothDeviceFmSenderManager so screens can drive an FM transmitter and receive its
 * replies. Command methods such as getFrequency, searchEmptyFrequency and getFmSenderBandRange
 * only forward a request to the manager. The results come back later through private callback
 * objects that this instance registers on the manager when it is built. Those callbacks cache some
 * results (band range, voice prompt state), store frequencies through PreferenceUtil, and pass
 * them to the listener fields that callers set. A Handler and the adjustByBt flag let the UI hold
 * back frequency reports from the device, and turn them back on 500 ms after the last status
 * report.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FrequencyUtils {

    /**
     * Band limits in the same scale as the stored frequency. They are filled only by
     * fmSenderBandRangeListener and stay 0 until the device reports its range.
     */
    private float minFrequency;
    private float maxFrequency;

    /**
     * Set by searchEmptyFrequency and cleared by the next status report that adjustByBt lets
     * through. This lets frequency listeners tell a searched frequency from an ordinary report.
     */
    private boolean isSearchEmptyFrequency;

    private PreferenceUtil preferenceUtil;
    /**
     * Frequency listeners that receive each accepted status report.
     * addBluetoothGetFrequencyListener keeps this list free of duplicates.
     */
    private List<BluetoothGetFrequencyListener> listeners;
    private static FrequencyUtils instance;
    /**
     * Every command method checks this for null and does nothing when no manager was supplied, so
     * calls made without a device are silently dropped.
     */
    private BluetoothDeviceFmSenderManager mFmSenderManager;
    private OnFmModeStatusListener onFmModeStatusListener;
    private OnFmSenderBandRangeListener onFmSenderBandRangeListener;
    private boolean voicePromptStatus;
    private OnFmVoicePromptStatusListener onFmVoicePromptStatusListener;
    private OnFmSenderEmptyFrequencyListener onFmSenderEmptyFrequencyListener;
    private OnFMSenderSignalChangedListener onFMSenderSignalChangedListener;

    /**
     * Field initializers, including fmSenderManagerReadyListener, run before this body. The ready
     * listener is therefore non-null here, and passing it on attaches all device callbacks to the
     * manager when one was given.
     */
    private FrequencyUtils(Context context, BluetoothDeviceFmSenderManager mFmSenderManager){
        this.mFmSenderManager = mFmSenderManager;
        preferenceUtil = PreferenceUtil.getIntance();
        listeners = new ArrayList<>();
        getBluetoothDeviceFmSenderManager(fmSenderManagerReadyListener);
        if (fmSenderManagerReadyListener != null){
            fmSenderManagerReadyListener.onFmSenderManagerReady(mFmSenderManager);
        }
    }

    /**
     * Lazily creates the one shared instance. The arguments are used only on the first call; later
     * calls return the existing instance even if they pass a different manager.
     */
    public static FrequencyUtils getInstance(Context context, BluetoothDeviceFmSenderManager mFmSenderManager){
        if (instance == null){
            instance = new FrequencyUtils(context, mFmSenderManager);
        }
        return instance;
    }

    public interface BluetoothGetFrequencyListener {
        void BluetoothGetFrequency(boolean isSearchEmptyFrequency, int frequency);
    }

    // 获取是否是搜索出的频率值，和频率值
    private void setOnBluetoothGetFrequencyListener(boolean isSearchEmptyFrequency, int frequency){
        if (!listeners.isEmpty()){
            for (BluetoothGetFrequencyListener listener: listeners) {
                listener.BluetoothGetFrequency(isSearchEmptyFrequency, frequency);
            }
        }
    }

    // 增加蓝牙获取频率监听接口
    public void addBluetoothGetFrequencyListener(BluetoothGetFrequencyListener getFrequencyListener) {
        // contains uses equals, so adding the same listener twice leaves a single entry and one
        // callback per report.
        if (!listeners.contains(getFrequencyListener)){
            this.listeners.add(getFrequencyListener);
        }
    }

    // 移除蓝牙获取频率监听接口
    public void removeBluetoothGetFrequencyListener(BluetoothGetFrequencyListener getFrequencyListener) {
        // Removing a listener that was never added changes nothing.
        if (this.listeners.contains(getFrequencyListener)){
            this.listeners.remove(getFrequencyListener);
        }
    }

    public interface  OnFmModeStatusListener{
        void onFmOpenCloseStatusChange(boolean turnOn, int frequency);
        void onFmOneMinuteStatusChange(boolean turnOn);
    }

    public void setOnFmModeStatusListener(OnFmModeStatusListener onFmModeStatusListener){
        this.onFmModeStatusListener = onFmModeStatusListener;
    }

    public interface OnFmSenderBandRangeListener{
        void onFmSenderBandRange(int min, int max);
    }

    public void setOnFmSenderBandRangeListener(OnFmSenderBandRangeListener onFmSenderBandRangeListener){
        this.onFmSenderBandRangeListener = onFmSenderBandRangeListener;
    }

    public interface OnFmVoicePromptStatusListener{
        void onVoicePromptStatusChanged(boolean on);
    }

    public void setOnFmVoicePromptStatusListener(OnFmVoicePromptStatusListener onFmVoicePromptStatusListener){
        this.onFmVoicePromptStatusListener = onFmVoicePromptStatusListener;
    }

    public interface OnFmSenderEmptyFrequencyListener{
        void OnFmSenderEmptyFrequency(boolean isSupported);
    }

    public void setOnFmSenderEmptyFrequencyListener(OnFmSenderEmptyFrequencyListener onFmSenderEmptyFrequencyListener){
        this.onFmSenderEmptyFrequencyListener = onFmSenderEmptyFrequencyListener;
    }

    /**
     * 获取当前频率状态
     */
    public void getFrequency(){
        // Nothing is returned here. The device answers through fmSenderStatusChangeListener, which
        // delivers turnOn and the frequency.
        if (mFmSenderManager != null){
            mFmSenderManager.getStatus();
        }
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that builds this instance.
     * Message 110 turns adjustByBt back to true. The status callback queues it 500 ms after each
     * report and removes it at the start of the next one, so it fires only after the device has
     * been quiet for 500 ms.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 110){
                Log.d("MISS", " adjustByBt ---- " + adjustByBt);
                adjustByBt = true;
            }
        }
    };

    /**
     * When false, status reports still reach onFmModeStatusListener but skip the frequency
     * listeners, the stored preference and the event bus. After a caller sets it false, the next
     * status report queues message 110, which sets it back to true 500 ms later unless another
     * report arrives first.
     */
    private boolean adjustByBt = true;

    public void setAdjustByBt(boolean adjustByBt) {
        this.adjustByBt = adjustByBt;
    }

    public boolean getAdjustByBt() {
        return adjustByBt;
    }

    /**
     * The reply arrives through fmSenderTurnOffOneMinuteListener as onFmOneMinuteStatusChange.
     */
    public void getFmSenderTurnOffOneMinute(){
        if (mFmSenderManager != null){
            mFmSenderManager.getFmSenderTurnOffOneMinute();
        }
    }

    public void setFmSenderTurnOffOneMinute(boolean turnOnOff){
        if (mFmSenderManager != null){
            mFmSenderManager.setFmSenderTurnOffOneMinute(turnOnOff);
        }
    }

    public void setFmSenderTurnOnOrOff(boolean on){
        if (mFmSenderManager != null){
            if (on){
                mFmSenderManager.turnOn();
            }else {
                mFmSenderManager.turnOff();
            }
        }
    }

    /**
     * The reply arrives in fmSenderBandRangeListener, which updates minFrequency and maxFrequency.
     */
    public void getFmSenderBandRange(){
        if (mFmSenderManager != null){
            mFmSenderManager.getBandRange();
        }
    }

    /**
     * The reply updates voicePromptStatus through voicePromptStatusChangedListener. Until then
     * isVoicePromptOpen returns false.
     */
    public void getVoicePromptStatus(){
        if (mFmSenderManager != null){
            mFmSenderManager.getVoicePromptStatus();
        }
    }

    public void changeVoicePromptStatus(boolean open){
        if (mFmSenderManager != null){
            if (open){
                mFmSenderManager.turnOnVoicePrompt();
            }else {
                mFmSenderManager.turnOffVoicePrompt();
            }
        }
    }

    public boolean isSearchEmptyFrequency() {
        return isSearchEmptyFrequency;
    }

    /**
     * The flag is set only when a manager exists, so a request with no manager never marks a later
     * report as a search result.
     */
    public void searchEmptyFrequency(){
        if (mFmSenderManager != null){
            isSearchEmptyFrequency = true;
            mFmSenderManager.searchEmptyFrequency();
        }
    }

    public boolean isVoicePromptOpen(){
        return voicePromptStatus;
    }

    public float getMinFrequency() {
        return minFrequency;
    }

    public float getMaxFrequency() {
        return maxFrequency;
    }

    /**
     * FM Sender状态变化监听（包括：频率改变、打开频率、关闭频率）
     */
    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderStatusChangedListener fmSenderStatusChangeListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderStatusChangedListener() {
        @Override
        public void onBluetoothDeviceFmSenderStatusChanged(boolean turnOn, int frequency) {
            Log.d("MISS", "onBluetoothDeviceFmSenderStatusChanged");
            if (onFmModeStatusListener != null){
                onFmModeStatusListener.onFmOpenCloseStatusChange(turnOn, frequency);
            }
            // The pending 110 message is removed before the report is processed and queued again
            // afterwards, which restarts the 500 ms window on every report.
            if (handler != null){
                handler.removeMessages(110);
            }
            Log.d("MISS", " BluetoothGetFrequency ----- " + frequency + " --- ");
            // Example: a report of 88500 with adjustByBt true goes to every frequency listener
            // with the current search flag, then clears the flag. It stores 88.5 as the frequency
            // preference and posts an EventCenter with code 19.
            if (adjustByBt){
                setOnBluetoothGetFrequencyListener(isSearchEmptyFrequency, frequency);
                isSearchEmptyFrequency = false;
                preferenceUtil.setFrequency(frequency/1000f);
                EventBus.getDefault().post(new EventCenter(19));
            }
            if (handler != null){
                handler.sendEmptyMessageDelayed(110, 500);
            }
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFMSenderSignalChangedListerner fmSenderSignalChangedListerner = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFMSenderSignalChangedListerner() {
        @Override
        public void onSignalChanged(int gear) {
            LogUtil.i("FM增强--->" + gear);
            // gear is passed unchanged to the caller's listener, if one is set.
            if (onFMSenderSignalChangedListener != null){
                onFMSenderSignalChangedListener.onFMSenderSignalChanged(gear);
            }
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderTurnOffOneMinuteListener fmSenderTurnOffOneMinuteListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderTurnOffOneMinuteListener() {
        @Override
        public void onTurnOffOneMinute(boolean openOrClose) {
            if (onFmModeStatusListener != null){
                onFmModeStatusListener.onFmOneMinuteStatusChange(openOrClose);
            }
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderBandRangeListener fmSenderBandRangeListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderBandRangeListener() {
        @Override
        public void onBluetoothDeviceFmSenderBandRange(int minFre, int maxFre) {
            // BigDecimal divides by 1000, keeps one decimal with half-up rounding, then converts
            // to float. For example, 87550 becomes 87.6 and 108000 becomes 108.0.
            minFrequency = new BigDecimal(minFre).divide(new BigDecimal(1000), 1, BigDecimal.ROUND_HALF_UP).floatValue();
            maxFrequency = new BigDecimal(maxFre).divide(new BigDecimal(1000), 1, BigDecimal.ROUND_HALF_UP).floatValue();

            preferenceUtil.setMinFrequency(minFrequency);
            preferenceUtil.setMaxFrequency(maxFrequency);

            // The listener receives the raw integers from the device, not the rounded values
            // stored above.
            if (onFmSenderBandRangeListener != null){
                onFmSenderBandRangeListener.onFmSenderBandRange(minFre, maxFre);
            }
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener voicePromptStatusChangedListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener() {
        @Override
        public void OnBluetoothDeviceFmSenderVoicePromptStatusChanged(boolean turnOnOff) {
            // The value is cached before the listener is notified, so isVoicePromptOpen already
            // shows the new state inside that listener.
            voicePromptStatus = turnOnOff;
            if (onFmVoicePromptStatusListener != null){
                onFmVoicePromptStatusListener.onVoicePromptStatusChanged(turnOnOff);
            }
        }
    };

    private BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderEmptyFrequencyListener emptyFrequencyListener = new BluetoothDeviceFmSenderManager.OnBluetoothDeviceFmSenderEmptyFrequencyListener() {
        @Override
        public void onIsSupportSearchEmptyFrequency(boolean isSupported) {
            if (onFmSenderEmptyFrequencyListener != null){
                onFmSenderEmptyFrequencyListener.OnFmSenderEmptyFrequency(isSupported);
            }
        }
    };

    private interface OnDeviceFmSenderManagerReady {
        void onFmSenderManagerReady(BluetoothDeviceFmSenderManager fmSenderManager);
    }

    private OnDeviceFmSenderManagerReady fmSenderManagerReadyListener = new OnDeviceFmSenderManagerReady() {
        @Override
        public void onFmSenderManagerReady(BluetoothDeviceFmSenderManager fmSenderManager) {
            /**
             * 在这里添加所有的监听
             */
            mFmSenderManager = fmSenderManager;
            // Attaches each device callback to the manager. getIsSupportSearchEmptyFrequency takes
            // emptyFrequencyListener directly and sends its answer there.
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
     * Stores the given ready listener and calls it at once if a manager is already present. With a
     * null manager nothing is attached and the command methods stay no-ops.
     */
    private void getBluetoothDeviceFmSenderManager(OnDeviceFmSenderManagerReady fmSenderManagerReadyListener) {
        this.fmSenderManagerReadyListener = fmSenderManagerReadyListener;
        if (mFmSenderManager != null) {
            if (this.fmSenderManagerReadyListener != null) {
                this.fmSenderManagerReadyListener.onFmSenderManagerReady(mFmSenderManager);
            }
        }
    }

    public interface OnFMSenderSignalChangedListener{
        void onFMSenderSignalChanged(int gear);
    }

    /**
     * Signal reports come back through the listener set with setOnFMSenderSignalChangedListerner.
     */
    public void setFMSenderSignalValue(int signalValue){
        if (mFmSenderManager != null){
            mFmSenderManager.setFMSenderSignalValue(signalValue);
        }
    }

    public void getFMSenderSignalValue(){
        if (mFmSenderManager != null){
            mFmSenderManager.getFMSenderSignalValue();
        }
    }

    /**
     * The frequency is in the device's integer scale, the same one the status callback divides by
     * 1000 before storing it.
     */
    public void sendFrequency(int frequency){
        if (mFmSenderManager != null){
            mFmSenderManager.setFrequency(frequency);
        }
    }

    public void setOnFMSenderSignalChangedListerner(OnFMSenderSignalChangedListener onFMSenderSignalChangedListener){
        this.onFMSenderSignalChangedListener = onFMSenderSignalChangedListener;
    }
}
