/*
 * Presenter for an FM-frequency screen. It keeps the current frequency in MHz in memory, shows it
 * in a text view and a seek bar, and sends it to the Bluetooth device through the FrequencyUtils
 * held by F3BluetoothStateManager. attachView loads the stored frequency and the band range,
 * registers the presenter as a frequency listener and wires the step buttons, seek bar, set button
 * and test-clip playback. Frequencies reported by the device arrive in BluetoothGetFrequency and
 * overwrite the local value, except while a long press is stepping, when the listener is removed.
 * Each control checks the Bluetooth connection first and otherwise asks the view to show its
 * disconnected state.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f3.view.FmUpdateView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AdjustFmImageView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AudioPlayView;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

public class FmUpdatePresenter extends BasePresenter<FmUpdateView> implements FrequencyUtils.BluetoothGetFrequencyListener {

    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * True while a long press on the left button is stepping down; until a final long-press
     * callback clears it, taps and long presses on the right button are ignored.
     */
    private boolean leftLongPressAdjustFm = false;
    /**
     * Mirror of leftLongPressAdjustFm for the right button, which steps up; while set, the left
     * button is ignored.
     */
    private boolean rightLongPressAdjustFm = false;
    private PreferenceUtil preferenceUtil;
    private FrequencyUtils frequencyUtils;
    /**
     * Band limits in MHz; they start from preferences and are replaced by the device limits in
     * initFmValue when frequencyUtils exists.
     */
    private float min;
    private float max;
    private Activity activity;
    /**
     * Frequency in MHz, e.g. 101.3; the device side uses thousandths, so 101.3 travels as about
     * 101300.
     */
    private float currentFrequency;
    /**
     * Seek-bar origin: progress counts 0.1 MHz steps above this value, and tenDecimal converts MHz
     * to steps.
     */
    private BigDecimal minDecimal;
    private BigDecimal tenDecimal;
    /**
     * Test-clip player; null whenever nothing is loaded, because stopPlay releases it and clears
     * the field.
     */
    private MediaPlayer mediaPlayer;

    public FmUpdatePresenter(Activity activity) {
        this.activity = activity;
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(activity.getApplication());
        preferenceUtil = PreferenceUtil.getIntance();
        min = preferenceUtil.getMinFrequency();
        max = preferenceUtil.getMaxFrequency();
        minDecimal = new BigDecimal(min);
        tenDecimal = new BigDecimal(10);
    }


    /**
     * Seeds the display from the stored frequency and subscribes to device reports; it does
     * nothing before frequencyUtils has been obtained.
     */
    private void initFrequencyListener() {
        if (frequencyUtils != null) {
            currentFrequency = preferenceUtil.getFrequency();
            setFrequencyTvText(currentFrequency);
            changeSeekBarValue(currentFrequency, true);
            frequencyUtils.addBluetoothGetFrequencyListener(this);
        }
    }


    @Override
    public void BluetoothGetFrequency(boolean isSearchEmptyFrequency, int frequency) {
        // Device values are thousandths of MHz, so 101300 becomes 101.3; the empty-search flag is
        // ignored here.
        currentFrequency = frequency / 1000f;
        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, true);
    }

    /**
     * frequencyUtils must be fetched first so initFmValue reads the device band, and the seek-bar
     * maximum must be set before initFrequencyListener sets a progress.
     */
    public void initFrequencyUtils() {
        frequencyUtils = F3BluetoothStateManager.getFrequencyUtils();
        initFmValue();
        initFrequencyListener();
    }

    private void setFrequencyTvText(float frequency) {
        if (getMvpView() != null && getMvpView().getFrequencyTv() != null) {
            getMvpView().getFrequencyTv().setText(String.valueOf(frequency).replaceAll(",", "."));
        }
    }

    /**
     * Progress is (frequency rounded to one decimal minus min) times ten; with min 87.5 and 101.3
     * that is (101.3 - 87.5) * 10 = 138.
     */
    private void changeSeekBarValue(float frequency, boolean delay) {
        if (getMvpView() != null && getMvpView().getFmSeekBar() != null) {
            BigDecimal frequencyDecimal = new BigDecimal(frequency);
            // new BigDecimal(float) carries binary noise, e.g. 101.2999..., and intValue
            // truncates, so rounding first keeps 138 from becoming 137.
            frequencyDecimal = frequencyDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
            int progress = frequencyDecimal.subtract(minDecimal).multiply(tenDecimal).intValue();
            if (delay) {
                // The no-argument Handler posts to the calling thread's Looper, so the delayed
                // update runs on the thread that called this method.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be detached during the 500 ms delay, so the update is
                        // skipped then.
                        if (isViewAttached()) {
                            getMvpView().getFmSeekBar().setProgress(progress);
                        }
                    }
                }, 500);
            } else {
                getMvpView().getFmSeekBar().setProgress(progress);
            }
        }
    }

    /**
     * Steps currentFrequency by a signed amount, wraps around the band, refreshes text and bar at
     * once and sends the result. BigDecimal of the float strings gives exact tenths, so 88.0 + 0.1
     * is 88.1. With a band of 87.5 to 108.0, stepping down from 87.5 yields 108.0 and stepping up
     * from 108.0 yields 87.5.
     */
    private void changeFm(float frequency) {
        BigDecimal frequencyBigDecimal = new BigDecimal(Float.toString(currentFrequency));
        BigDecimal frequencySubBigDecimal = new BigDecimal(Float.toString(frequency));
        currentFrequency = frequencyBigDecimal.add(frequencySubBigDecimal).floatValue();
        if (currentFrequency < min) {
            currentFrequency = max;
        } else if (currentFrequency > max) {
            currentFrequency = min;
        }
        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, false);
        adjustFm(false);
    }

    /**
     * Stores currentFrequency and sends it to the device in thousandths of MHz; the int cast
     * truncates the fraction. The flag says whether the change came from a long press.
     */
    private void adjustFm(boolean leftOrRightOnLongClick) {
        int f = (int) (currentFrequency * 1000);
        if (frequencyUtils != null) {
            // Only firmware whose version code is above 118 receives the long-press flag; older
            // firmware always gets false. Integer.parseInt throws NumberFormatException if the
            // code is not numeric.
            if (Integer.parseInt(AppConfig.getVersionCode(preferenceUtil.getFirmwareVersion())) > 118) {
                frequencyUtils.setAdjustByBt(leftOrRightOnLongClick);
            } else {
                frequencyUtils.setAdjustByBt(false);
            }
        /*设置FM手机缓存发送给蓝牙*/
            preferenceUtil.setFrequency(currentFrequency);
            // Sent after the preference write, so the stored value matches what the device was
            // told.
            frequencyUtils.sendFrequency(f);
        }
    }


    /**
     * Wires every control of the attached view. It calls getMvpView() without a null check, so it
     * must run after attachView has set the view; the play view is assumed present.
     */
    private void initViewListener() {
        if (getMvpView().getBackIv() != null) {
            getMvpView().getBackIv().setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
                @Override
                public void onCenterViewClick(View centerView) {

                }

                @Override
                public void onRightViewClick(View rightView) {

                }

                @Override
                public void onLeftViewClick(View leftView) {
                    // The left title button behaves like the system back key.
                    activity.onBackPressed();
                }
            });
        }
        if (getMvpView().getLeftIv() != null) {
            getMvpView().getLeftIv().setOnClickListener(new AdjustFmImageView.OnClickListener() {
                @Override
                public void onClick() {
                    // While the right button is long-pressing, a left tap is dropped so the two
                    // directions never interleave.
                    if (!(bluetoothTransferUtils.isConnected())) {
                        showDialog();
                    } else {
                        if (rightLongPressAdjustFm) {
                            return;
                        }
                        changeFm(-0.1f);
                    }
                }

                @Override
                public void onLongClick(boolean disAnyThing) {
                    if (!(bluetoothTransferUtils.isConnected())) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog();
                            }
                        });
                    } else {
                        if (rightLongPressAdjustFm) {
                            return;
                        }
                        leftLongPressAdjustFm = true;
                        BigDecimal frequencyBigDecimal = new BigDecimal(Float.toString(currentFrequency));
                        BigDecimal frequencySubBigDecimal = new BigDecimal(Float.toString(-0.1f));
                        currentFrequency = frequencyBigDecimal.add(frequencySubBigDecimal).floatValue();
                        // Only the lower bound can be crossed when stepping down, so only it
                        // wraps, to max.
                        if (currentFrequency < min) {
                            currentFrequency = max;
                        }
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Unsubscribing during the press stops device reports from
                                    // overwriting the stepped value; the flag is rechecked because
                                    // it may already be cleared when the runnable runs.
                                    if (frequencyUtils != null && leftLongPressAdjustFm) {
                                        frequencyUtils.removeBluetoothGetFrequencyListener(FmUpdatePresenter.this);
                                    }
                                    setFrequencyTvText(currentFrequency);
                                    changeSeekBarValue(currentFrequency, false);
                                }
                            });
                        }
                        // The final callback of the press sends the value, so the device gets one
                        // frequency per press rather than one per step.
                        if (!disAnyThing) {
                            adjustFm(true);
                            leftLongPressAdjustFm = false;
                            if (frequencyUtils != null) {
                                frequencyUtils.addBluetoothGetFrequencyListener(FmUpdatePresenter.this);
                            }
                        }
                    }
                }
            });
        }

        if (getMvpView().getRightIv() != null) {
            getMvpView().getRightIv().setOnClickListener(new AdjustFmImageView.OnClickListener() {
                @Override
                public void onClick() {
                    if (!(bluetoothTransferUtils.isConnected())) {
                        showDialog();
                    } else {
                        if (leftLongPressAdjustFm) {
                            return;
                        }
                        changeFm(0.1f);
                    }
                }

                @Override
                public void onLongClick(boolean disAnyThing) {
                    if (!(bluetoothTransferUtils.isConnected())) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog();
                            }
                        });
                    } else {
                        if (leftLongPressAdjustFm) {
                            return;
                        }
                        rightLongPressAdjustFm = true;
                        BigDecimal frequencyBigDecimal = new BigDecimal(Float.toString(currentFrequency));
                        BigDecimal frequencySubBigDecimal = new BigDecimal(Float.toString(0.1f));
                        currentFrequency = frequencyBigDecimal.add(frequencySubBigDecimal).floatValue();
                        if (currentFrequency > max) {
                            currentFrequency = min;
                        }
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (frequencyUtils != null && rightLongPressAdjustFm) {
                                        frequencyUtils.removeBluetoothGetFrequencyListener(FmUpdatePresenter.this);
                                    }
                                    setFrequencyTvText(currentFrequency);
                                    changeSeekBarValue(currentFrequency, false);
                                }
                            });
                        }
                        if (!disAnyThing) {
                            adjustFm(true);
                            rightLongPressAdjustFm = false;
                            if (frequencyUtils != null) {
                                frequencyUtils.addBluetoothGetFrequencyListener(FmUpdatePresenter.this);
                            }
                        }
                    }
                }
            });
        }

        if (getMvpView().getFmSeekBar() != null) {
            getMvpView().getFmSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!(bluetoothTransferUtils.isConnected())) {
                        // When disconnected the bar can move, but currentFrequency stays
                        // unchanged.
                        return;
                    }
                    progress = progress + (int) (min * 10);
                    currentFrequency = (float) progress / 10;
                    setFrequencyTvText(currentFrequency);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (!(bluetoothTransferUtils.isConnected())) {
                        showDialog();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (!(bluetoothTransferUtils.isConnected())) {
                        // A drag made while disconnected is undone by snapping the bar back to the
                        // stored frequency.
                        changeSeekBarValue(preferenceUtil.getFrequency(), false);
                    } else {
                        adjustFm(false);
                    }
                }

            });
        }

        if (getMvpView().getSetTv()!=null){
            getMvpView().getSetTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(bluetoothTransferUtils.isConnected())) {
                        showDialog();
                    } else {
                        // Stops the clip, sends the frequency flagged as a long press, saves the
                        // shown text into the current pitch slot, posts event code 25 and closes
                        // the screen.
                        stopPlay();
                        adjustFm(true);
                        setFrequencyPitch();
                        EventBus.getDefault().post(new EventCenter<String>(25));
                        activity.finish();
                    }
                }
            });
        }
        if(getMvpView().getFmPlayIv()!=null){
            getMvpView().getFmPlayIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(bluetoothTransferUtils.isConnected())) {
                        showDialog();
                    } else {
                        stopPlay();
                        // Any previous player is released first, so only one clip plays; the play
                        // view receives the clip duration in milliseconds.
                        mediaPlayer = MediaPlayer.create(activity, R.raw.fm_test);
                        getMvpView().getFmPlayIv().setVisibility(View.GONE);
                        getMvpView().getPlayView().setVisibility(View.VISIBLE);
                        getMvpView().getPlayView().setProgress(mediaPlayer.getDuration());
                        mediaPlayer.start();
                    }
                }
            });
        }
        // Restores the play icon when the clip ends; the null checks cover a callback that arrives
        // after the view is gone.
        getMvpView().getPlayView().setonAudioPlayFinishListener(new AudioPlayView.onAudioPlayFinishListener() {
            @Override
            public void onAudioPlayFinish() {

                if(getMvpView()==null||getMvpView().getFmPlayIv()==null||getMvpView().getPlayView()==null){
                    return;
                }
                getMvpView().getFmPlayIv().setVisibility(View.VISIBLE);
                getMvpView().getPlayView().setVisibility(View.GONE);

            }
        });

        // Tapping the running play view stops the clip early and swaps the icons back.
        getMvpView().getPlayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMvpView().getFmPlayIv().setVisibility(View.VISIBLE);
                getMvpView().getPlayView().setVisibility(View.GONE);
                stopPlay();
            }
        });

    }

    /**
     * Stops the clip if it is playing, then releases the player and clears the field.
     */
    private void stopPlay(){
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }
    /**
     * The view's onDisconnect decides how the disconnected state is shown.
     */
    private void showDialog() {
        if (getMvpView() != null) {
            getMvpView().onDisconnect();
        }
    }

    /**
     * super.attachView must come first so getMvpView() returns this view. The closing immediate
     * setProgress draws the bar at once; initFrequencyListener also queued a delayed one.
     */
    @Override
    public void attachView(FmUpdateView mvpView) {
        super.attachView(mvpView);
        currentFrequency = preferenceUtil.getFrequency();
        initFrequencyUtils();
        initViewListener();
        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, false);
    }

    @Override
    public void detachView() {
        super.detachView();
        if (frequencyUtils != null) {
            frequencyUtils.removeBluetoothGetFrequencyListener(this);
        }
        stopPlay();
    }

    /**
     * The bar maximum is the number of 0.1 MHz steps in the band: 87.5 to 108.0 gives (108.0 -
     * 87.5) * 10 = 205. minDecimal is rounded to one decimal so it matches the rounding in
     * changeSeekBarValue.
     */
    private void initFmValue() {
        if (frequencyUtils != null) {
            min = frequencyUtils.getMinFrequency();
            max = frequencyUtils.getMaxFrequency();
        }
        minDecimal = new BigDecimal(min);
        minDecimal = minDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        int bar = (int) ((max - min) * 10);
        getMvpView().getFmSeekBar().setMax(bar);
        getMvpView().getLeftFmTv().setText(String.valueOf(min));
        getMvpView().getRightFmTv().setText(String.valueOf(max));
    }

    /**
     * Reloads the band limits and redraws; currentFrequency itself is not clamped to the new band.
     */
    public void onFmBandRangeChange() {
        initFmValue();
        setFrequencyTvText(currentFrequency);
        changeSeekBarValue(currentFrequency, false);
    }

    /**
     * Saves the displayed frequency into pitch slot 1, 2 or 3 according to the stored pitch level;
     * any other level saves nothing. It reads the text view, so the saved value is exactly what
     * the user saw.
     */
    private void setFrequencyPitch() {

        Log.e("MISS", " setFrequencyPitch ------ " + preferenceUtil.getFmPitchLevel() + " ---- " + getMvpView().getFrequencyTv().getText().toString());
        switch (preferenceUtil.getFmPitchLevel()) {
            case 1:
                preferenceUtil.setPitch1(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
                break;
            case 2:
                preferenceUtil.setPitch2(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
                break;
            case 3:
                preferenceUtil.setPitch3(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
                break;
        }
    }


    /**
     * Restores the last frequency from preferences, stores it as the current one, sends it and
     * hides the play view. Without frequencyUtils nothing happens.
     */
    public void finish() {
        int f = (int) (preferenceUtil.getLastFrequency() * 1000);
        Log.d("MISS", " finish ----- " + f);
        if (frequencyUtils != null) {
            Log.d("MISS", " frequencyUtils ----- finish ------ " + f);
            preferenceUtil.setFrequency(preferenceUtil.getLastFrequency());
            frequencyUtils.sendFrequency(f);
            setPlayViewVisibility();
        }
    }

    /**
     * Only acts while the play view is visible: it swaps the icons back, cancels the play
     * animation and releases the player.
     */
    private void setPlayViewVisibility(){
        if(getMvpView().getPlayView().getVisibility()==View.VISIBLE){
            getMvpView().getPlayView().setVisibility(View.GONE);
            getMvpView().getFmPlayIv().setVisibility(View.VISIBLE);
            getMvpView().getPlayView().cancelAnimator();
            stopPlay();
        }
    }
}
