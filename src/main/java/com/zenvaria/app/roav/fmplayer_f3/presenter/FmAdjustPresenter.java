/*
 * Keeps an FM transmitter's frequency display, three preset buttons and the device in step, and
 * plays a local test tone. On attach it shows the frequency saved in PreferenceUtil, registers for
 * device frequency reports, and wires click handlers on the view. `currentFrequency` is the shared
 * value: the display, the device callback and the preset handlers all write it, and `adjustFm`
 * saves it and sends it to the device. `mediaPlayer` is shared by the play button, the cancel tap,
 * the completion callback and `setPlayViewVisibility`, and each of them clears it after releasing.
 * The view must be attached before any handler runs, because most methods call `getMvpView()`
 * without a null check.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.FMUpdateActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.EmptyFmHelpDialog;
import com.zenvaria.app.roav.fmplayer_f3.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f3.utils.LoadingDialog;
import com.zenvaria.app.roav.fmplayer_f3.view.FmAdjustView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AudioPlayView;
import com.zenvaria.app.roav.fmplayer_f3.widget.FrequencyPitch;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.PreferenceUtil;

public class FmAdjustPresenter extends BasePresenter<FmAdjustView> implements FrequencyUtils.BluetoothGetFrequencyListener {

    /**
     * Used as the context for dialogs, the test-tone player, the Bluetooth helper and
     * `FMUpdateActivity`.
     */
    private Activity activity;
    /**
     * Band limits read once in the constructor and passed only to the empty-frequency help dialog;
     * `onFmBandRangeChange` does not re-read them.
     */
    private float min, max;
    private PreferenceUtil preferenceUtil;
    private FrequencyUtils frequencyUtils;
    /**
     * Held in the units shown on screen, such as 88.5; `adjustFm` multiplies by 1000 before
     * sending.
     */
    private float currentFrequency;
    /**
     * At most one test-tone player exists at a time; null when none is held.
     */
    private MediaPlayer mediaPlayer;
    private BluetoothTransferUtils bluetoothTransferUtils;

    public FmAdjustPresenter(Activity activity) {
        this.activity = activity;
        // Every click handler checks `isConnected()` on this helper and calls `showDialog` instead
        // of acting when there is no connection.
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(activity.getApplication());
        preferenceUtil = PreferenceUtil.getIntance();
        min = preferenceUtil.getMinFrequency();
        max = preferenceUtil.getMaxFrequency();
    }

    /**
     * 获取FM频率改变的监听
     */
    private void initFrequencyListener() {
        // When `F3BluetoothStateManager` has no utils yet, no listener is registered and the
        // display is not refreshed here.
        if (frequencyUtils != null) {
            currentFrequency = preferenceUtil.getFrequency();
            Log.d("MISS", " initFrequencyListener ------------ " + currentFrequency);
            setFrequencyTvText(currentFrequency);
            // Paired with the removal in `detachView`.
            frequencyUtils.addBluetoothGetFrequencyListener(this);
            // The check state is matched against the text the view actually shows, not the raw
            // float.
            String s = getMvpView().getFrequencyTv().getText().toString();
            setFrequencyPitchChecked(s.replaceAll(",", "."));
        }
    }


    @Override
    public void BluetoothGetFrequency(boolean isSearchEmptyFrequency, int frequencyValue) {
        Log.d("MISS", "F3_BluetoothGetFrequency ------- " + frequencyValue + " --- " + isSearchEmptyFrequency);
        currentFrequency = frequencyValue / 1000f;
        setFrequencyTvText(currentFrequency);
        Log.d("MISS", " activity ----- " + activity.isDestroyed() + " --- " + activity.isFinishing());

    }

    /**
     * 获取蓝牙工具类
     */
    public void initFrequencyUtils() {
        // The utils must be fetched first, because `initFrequencyListener` does nothing while they
        // are null. Preset labels are set before `onFmBandRangeChange` compares the display
        // against them.
        frequencyUtils = F3BluetoothStateManager.getFrequencyUtils();
        initFrequencyListener();
        setFrequencyPitchText();
        onFmBandRangeChange();
    }

    /**
     * 设置频率的文本值
     */
    private void setFrequencyTvText(float frequency) {
        // While the view is detached, `currentFrequency` is left unchanged as well.
        if (getMvpView() != null && getMvpView().getFrequencyTv() != null) {
            currentFrequency = frequency;
            // `String.valueOf(float)` does not depend on the locale, so 88.5f shows "88.5" and
            // 100f shows "100.0".
            String f = String.valueOf(frequency).replaceAll(",", ".");
            getMvpView().getFrequencyTv().setText(f);
            // Re-evaluates which preset matches every time the display changes.
            setFrequencyPitchChecked(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
        }
    }

    /**
     * 调整FM频率
     */
    private void adjustFm() {
        // The cast truncates rather than rounds; 88.5 gives 88500.
        int f = (int) (currentFrequency * 1000);
        if (frequencyUtils != null) {
            String firmwareVersion = preferenceUtil.getFirmwareVersion();
            // The firmware version string is reduced to a number by `AppConfig`;
            // `Integer.parseInt` throws `NumberFormatException` if that result is not numeric.
            int i = Integer.parseInt(AppConfig.getVersionCode(firmwareVersion));
            // Firmware codes above 118 adjust over Bluetooth; 118 and below set the flag to false.
            if (i > 118) {
                frequencyUtils.setAdjustByBt(true);
            } else {
                frequencyUtils.setAdjustByBt(false);
            }
            // The value is saved before sending, so the stored frequency is the requested one
            // whether or not the device later reports it back.
            preferenceUtil.setFrequency(currentFrequency);
            frequencyUtils.sendFrequency(f);
        }
    }

    /**
     * 设置控件的监听事件
     */
    private void initViewListener() {
        //空频段评估点击事件
        if (getMvpView().getFmEmptyHelpTv() != null) {
            getMvpView().getFmEmptyHelpTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives the band limits captured at construction.
                    EmptyFmHelpDialog dialog = new EmptyFmHelpDialog(activity, min, max, R.style.f3_Dialog);
                    dialog.show();
                }
            });
        }
        if (getMvpView().getFrequencyPitchView1() != null) {
            // Tap on preset 1: when connected and the label is not blank, it checks the preset,
            // shows the value and sends it.
            getMvpView().getFrequencyPitchView1().setOnClickListener(new FrequencyPitch.OnClickListener() {
                @Override
                public void onClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                    } else {
                        String s = getMvpView().getFrequencyPitchView1().getText();
                        s = s.replaceAll(",", ".");
                        if (s.trim().isEmpty()) {
                            return;
                        }
                        setFrequencyPitchChecked(s);
                        // A label that is non-blank but not numeric after the comma swap makes
                        // this throw.
                        float f = Float.parseFloat(s);

                        setFrequencyTvText(f);
                        Log.d("MISS", " ---------------- getFrequencyPitchView1 ----- " + s);
                        adjustFm();
                    }
                }
            });
            // Long press on preset 1: stops any test playback, remembers the displayed frequency,
            // sends the preset and opens the editor for slot 1.
            getMvpView().getFrequencyPitchView1().setOnLongClickListener(new FrequencyPitch.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                    } else {
                        setPlayViewVisibility();
                        // Read from the text view before `currentFrequency` is overwritten, so
                        // this stores the frequency that was active before the preset.
                        preferenceUtil.setLastFrequency(Float.parseFloat(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", ".")));//记住最后的频率
                        String s = getMvpView().getFrequencyPitchView1().getText();
                        s = s.replaceAll(",", ".");
                        // Set directly rather than through `setFrequencyTvText`, so the text view
                        // and the check marks are not updated here.
                        currentFrequency = Float.parseFloat(s);
                        adjustFm();
                        // The last argument identifies which of the three presets is being edited.
                        FMUpdateActivity.launch(activity, s, 1);
                    }

                }
            });
        }
        if (getMvpView().getFrequencyPitchView2() != null) {
            // Same flow as the preset 1 tap, using preset 2's label.
            getMvpView().getFrequencyPitchView2().setOnClickListener(new FrequencyPitch.OnClickListener() {
                @Override
                public void onClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                    } else {
                        String s = getMvpView().getFrequencyPitchView2().getText();
                        s = s.replaceAll(",", ".");
                        if (s.trim().isEmpty()) {
                            return;
                        }

                        setFrequencyPitchChecked(s);
                        Log.d("MISS", " ---------------- getFrequencyPitchView2 ----- " + s);
                        float f = Float.parseFloat(s);
                        setFrequencyTvText(f);
                        adjustFm();
                    }
                }
            });
            // Same as the preset 1 long press; it opens the editor with slot 2.
            getMvpView().getFrequencyPitchView2().setOnLongClickListener(new FrequencyPitch.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                    } else {
                        setPlayViewVisibility();
                        preferenceUtil.setLastFrequency(Float.parseFloat(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", ".")));//记住最后的频率
                        String s = getMvpView().getFrequencyPitchView2().getText();
                        s = s.replaceAll(",", ".");

                        currentFrequency = Float.parseFloat(s);
                        adjustFm();
                        FMUpdateActivity.launch(activity, s, 2);
                    }
                }
            });
        }
        if (getMvpView().getFrequencyPitchView3() != null) {
            // Same flow as the preset 1 tap, using preset 3's label.
            getMvpView().getFrequencyPitchView3().setOnClickListener(new FrequencyPitch.OnClickListener() {
                @Override
                public void onClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                    } else {
                        String s = getMvpView().getFrequencyPitchView3().getText();
                        s = s.replaceAll(",", ".");
                        if (s.trim().isEmpty()) {
                            return;
                        }
                        setFrequencyPitchChecked(s);
                        float f = Float.parseFloat(s);
                        setFrequencyTvText(f);
                        adjustFm();
                    }
                }
            });
            // Same as the preset 1 long press; it opens the editor with slot 3.
            getMvpView().getFrequencyPitchView3().setOnLongClickListener(new FrequencyPitch.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                    } else {
                        setPlayViewVisibility();
                        preferenceUtil.setLastFrequency(Float.parseFloat(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", ".")));//记住最后的频率
                        String s = getMvpView().getFrequencyPitchView3().getText();
                        s = s.replaceAll(",", ".");

                        currentFrequency = Float.parseFloat(s);
                        adjustFm();
                        FMUpdateActivity.launch(activity, s, 3);
                    }
                }
            });
        }
        //空频段搜索点击事件
        if (getMvpView().getEmptyFrequencyTv() != null) {
            // The empty-frequency search always forces Bluetooth adjustment on, whatever the
            // firmware version.
            getMvpView().getEmptyFrequencyTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                    } else {
                        LoadingDialog.show(activity, activity.getResources().getString(R.string.f3_detecting), false);
                        if (frequencyUtils != null) {
                            frequencyUtils.setAdjustByBt(true);
                            frequencyUtils.searchEmptyFrequency();
                        }
                        // The loading dialog is dismissed after a fixed 1000 ms, whether or not
                        // the search has produced a result. `new Handler()` posts to the looper of
                        // the calling thread, here the UI thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                            }
                        }, 1000);
                    }
                }
            });
        }
        //播放测试
        if (getMvpView().getFmPlayIv() != null) {
            getMvpView().getFmPlayIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bluetoothTransferUtils.isConnected()) {
                        showDialog();
                    } else {
                        //播放时候隐藏自己显示动画
                        if (mediaPlayer != null) {
                            // Releasing the previous player first means two test tones never
                            // overlap.
                            mediaPlayer.release();
                        }
                        mediaPlayer = MediaPlayer.create(activity, R.raw.fm_test);
                        getMvpView().getFmPlayIv().setVisibility(View.GONE);
                        getMvpView().getPlayView().setVisibility(View.VISIBLE);
                        // The play animation is given the clip's duration, or 0 when no player was
                        // created.
                        getMvpView().getPlayView().setProgress(mediaPlayer == null ? 0 : mediaPlayer.getDuration());
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                                // The field is cleared only if it still refers to this player, so
                                // a newer player started afterward is not dropped.
                                if (mediaPlayer == mp) {
                                    mediaPlayer = null;
                                }
                            }
                        });
                        mediaPlayer.start();
                    }

                }
            });
        }
        //Play动画结束监听
        getMvpView().getPlayView().setonAudioPlayFinishListener(new AudioPlayView.onAudioPlayFinishListener() {
            @Override
            public void onAudioPlayFinish() {
                // The animation can finish after the view has been detached, so everything is
                // checked before the visibility is restored.
                if (getMvpView() == null || getMvpView().getFmPlayIv() == null || getMvpView().getPlayView() == null) {
                    return;
                }
                getMvpView().getFmPlayIv().setVisibility(View.VISIBLE);
                getMvpView().getPlayView().setVisibility(View.GONE);
            }
        });
        //Play动画取消监听
        getMvpView().getPlayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMvpView().getFmPlayIv().setVisibility(View.VISIBLE);
                getMvpView().getPlayView().setVisibility(View.GONE);
                // The player is stopped if still playing, then released and cleared.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
    }

    /**
     * 显示断连的dialog
     */
    private void showDialog() {
        // Disconnection is reported to the view, which decides what to show.
        if (getMvpView() != null) {
            getMvpView().onDisconnect();
        }
    }

    /**
     * 设置Fm微调选中状态
     */
    private void setFrequencyPitchChecked(String f) {
        // Float.parseFloat accepts only '.', so a comma decimal from a locale-formatted label must
        // be replaced first. An empty or non-numeric f throws here; a pitch label that fails to
        // parse is shown unchecked.
        float frequency = Float.parseFloat(f.replaceAll(",", "."));
        // Values are compared with exact float equality after both sides are parsed, so a display
        // of "88.5" matches a preset label "88,5".
        Log.d("MISS", " setFrequencyPitchChecked--- " + frequency + " --- " + parsePitch(getMvpView().getFrequencyPitchView1().getText()));
        if (frequency == parsePitch(getMvpView().getFrequencyPitchView1().getText())) {
            getMvpView().getFrequencyPitchView1().check(true);
        } else {
            getMvpView().getFrequencyPitchView1().check(false);
        }
        if (frequency == parsePitch(getMvpView().getFrequencyPitchView2().getText())) {
            getMvpView().getFrequencyPitchView2().check(true);
        } else {
            getMvpView().getFrequencyPitchView2().check(false);
        }
        if (frequency == parsePitch(getMvpView().getFrequencyPitchView3().getText())) {
            getMvpView().getFrequencyPitchView3().check(true);
        } else {
            getMvpView().getFrequencyPitchView3().check(false);
        }

    }

    /**
     * Returns NaN for an unparseable label, so that label never equals the displayed frequency.
     */
    private static float parsePitch(String pitch) {
        try {
            return Float.parseFloat(pitch.replaceAll(",", "."));
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    @Override
    public void attachView(FmAdjustView mvpView) {
        // `super.attachView` must run first, because everything after it reads `getMvpView()`.
        super.attachView(mvpView);
        currentFrequency = preferenceUtil.getFrequency();
        // `initFrequencyUtils` already refreshes the labels and the display; the calls after it
        // repeat that work, and click handlers are wired only once the labels are set.
        initFrequencyUtils();
        setFrequencyPitchText();
        initViewListener();
        setFrequencyTvText(currentFrequency);
        // Checks are derived from the rendered text, so they agree with what the user sees.
        String f = getMvpView().getFrequencyTv().getText().toString();
        setFrequencyPitchChecked(f.replaceAll(",", "."));
    }

    @Override
    public void detachView() {
        super.detachView();
        // Only the device listener is removed; the click handlers stay attached to the views.
        if (frequencyUtils != null) {
            frequencyUtils.removeBluetoothGetFrequencyListener(this);
        }
    }

    private void setFrequencyPitchText() {
        // Unlike most methods here, this one checks that the view is attached before using it.
        if (isViewAttached()) {
            getMvpView().getFrequencyPitchView1().setText(preferenceUtil.getPitch1());
            getMvpView().getFrequencyPitchView2().setText(preferenceUtil.getPitch2());
            getMvpView().getFrequencyPitchView3().setText(preferenceUtil.getPitch3());
        }
    }

    /**
     * Reloads the stored frequency and preset labels and then re-marks the matching preset. It has
     * no null check, so it needs an attached view.
     */
    public void onFmBandRangeChange() {
        currentFrequency = preferenceUtil.getFrequency();
        setFrequencyPitchText();
        setFrequencyTvText(currentFrequency);
        String f = getMvpView().getFrequencyTv().getText().toString();
        setFrequencyPitchChecked(f.replaceAll(",", "."));
    }

    private void setPlayViewVisibility() {
        // Does anything only while the play animation is visible; it returns the UI to the idle
        // play icon.
        if (getMvpView().getPlayView().getVisibility() == View.VISIBLE) {
            getMvpView().getPlayView().setVisibility(View.GONE);
            getMvpView().getFmPlayIv().setVisibility(View.VISIBLE);
            getMvpView().getPlayView().cancelAnimator();
            // The player is stopped and released only while it is still playing; one that has
            // finished was already released by its completion listener.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }


}
