/*
 * Presents the FM player settings screen, keeping its switches, radio buttons and labels in step
 * with stored preferences and the connected Bluetooth device. The constructor takes the shared
 * transfer utility, its device manager and the preference store, then builds the two choice
 * dialogs. attachView first copies stored values into the view and only then attaches listeners,
 * so the initial setChecked calls do not send commands to the device. After that, user actions go
 * through listeners or dialog item clicks, which send commands through the device manager and
 * store values in the preferences. Public change methods let outside code refresh the screen when
 * device state changes.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f3.view.SettingView;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.MusicMode;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.popupdialog.library.PopupDialog;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:设置界面的Presenter
 */
public class SettingPresenter extends BasePresenter<SettingView> {
    /**
     * Dialog items are added in the order default, device, phone, so a clicked position matches
     * the stored answer-mode id that setAnswerModeText reads.
     */
    private PopupDialog answerModeDialog;
    /**
     * Dialog items are added in the order male, female, off, so a clicked position equals the
     * stored voice-mode id that setVoiceCueText reads.
     */
    private PopupDialog voiceCueDialog;
    /**
     * Taken once from the transfer utility in the constructor and used by the radio listeners and
     * dialogs; the play-mode listener fetches its own copy each time instead.
     */
    private BluetoothDeviceManager bluetoothDeviceManager;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private Context context;
    private PreferenceUtil preferenceUtil;

    /**
     * Both dialogs are built here, before any view is attached, because they only need the context
     * and the preference store.
     */
    public SettingPresenter(Context context) {
        this.context = context;
        this.bluetoothTransferUtils = BluetoothTransferUtils.getInstance(context);
        this.bluetoothDeviceManager = this.bluetoothTransferUtils.getBluetoothDeviceManager();
        this.preferenceUtil = PreferenceUtil.getIntance();
        initVoiceCueDialog();
        initAnswerModeDialog();
    }

    /**
     * Data must be filled before listeners are attached; reversing the two calls would make the
     * initial setChecked calls fire listeners and send mode commands to the device.
     */
    @Override
    public void attachView(SettingView mvpView) {
        super.attachView(mvpView);
        initViewData();
        initViewListener();
    }

    /**
     * Every view getter is null-checked, so a view that lacks some controls still gets the rest
     * filled.
     */
    private void initViewData() {
        if (getMvpView() != null) {
            boolean isBatterySaver = this.preferenceUtil.getBatterySaver();
            int musicMode = this.preferenceUtil.getMusicMode();
            // 获取自动播放音乐的开关状态
            boolean isPlayMusicModeOn = this.preferenceUtil.isPlayMusicModeOn();
            int voiceCuId = this.preferenceUtil.getVoiceMode();
            int answerModeId = this.preferenceUtil.getAnswerModePhone();
            if (getMvpView().getPlayMusicModeView() != null) {
                getMvpView().getPlayMusicModeView().setChecked(isPlayMusicModeOn);
            }
            if (getMvpView().getBatterySaverView() != null) {
                getMvpView().getBatterySaverView().setChecked(isBatterySaver);
            }
            // Only stored modes 0 and 2 change the radios; any other value leaves both buttons as
            // the layout defines them.
            if (getMvpView().getRadioBt() != null && getMvpView().getRadioUsb() != null) {
                if (musicMode == 0) {  // UI显示蓝牙音箱模式
                    getMvpView().getRadioBt().setChecked(true);
                    getMvpView().getRadioUsb().setChecked(false);
                } else if (musicMode == 2) {
                    getMvpView().getRadioBt().setChecked(false);
                    getMvpView().getRadioUsb().setChecked(true);
                }
            }
            setVoiceCueText(voiceCuId);
            setAnswerModeText(answerModeId);

            // The visibility is only changed while a manager exists and the link is connected;
            // otherwise the music mode row keeps whatever visibility the layout gives it.
            if (this.bluetoothDeviceManager != null && this.bluetoothTransferUtils.isConnected()) {
                setMusicModeVisibility(this.bluetoothDeviceManager.isDevicePlugIn(3));
            }
        }
    }

    /**
     * Unlike initViewData, this does not check getMvpView for null, so it must only run while a
     * view is attached.
     */
    private void setAnswerModeText(int answerModeId) {
        if (getMvpView().getAnswerModeTv() != null) {
            // Ids other than 0, 1 or 2 fall through the switch and keep the default label.
            int strId = R.string.f3_default;
            switch (answerModeId) {
                case 0:
                    strId = R.string.f3_default;
                    break;
                case 1:
                    // 音箱接听
                    strId = R.string.f3_device;
                    break;
                case 2:
                    strId = R.string.f3_phone;
                    break;
            }
            getMvpView().getAnswerModeTv().setText(strId);
        }
    }

    /**
     * 设置模式的可见性
     *
     * @param state 是否可见
     */
    public void setMusicModeVisibility(boolean state) {
        // Both the row and its companion view are toggled together, and nothing changes unless
        // both exist.
        if (getMvpView() != null) {
            if (getMvpView().getMusicModeRl() != null && getMvpView().getMusicModeV() != null) {
                if (state) {
                    getMvpView().getMusicModeRl().setVisibility(View.VISIBLE);
                    getMvpView().getMusicModeV().setVisibility(View.VISIBLE);
                } else {
                    getMvpView().getMusicModeRl().setVisibility(View.GONE);
                    getMvpView().getMusicModeV().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Because listeners are already attached, checking a radio here fires its listener, which also
     * sends the matching setMode command when the manager is present.
     */
    public void changeMusicModeRg(MusicMode musicMode) {
        if (isViewAttached()) {
            if (getMvpView().getRadioBt() != null && getMvpView().getRadioUsb() != null) {
                // Modes other than 0 and 2 leave the radios unchanged, matching the mapping used
                // in initViewData.
                if (musicMode.getMode() == 0) {
                    getMvpView().getRadioBt().setChecked(true);
                    getMvpView().getRadioUsb().setChecked(false);
                } else if (musicMode.getMode() == 2) {
                    getMvpView().getRadioBt().setChecked(false);
                    getMvpView().getRadioUsb().setChecked(true);
                }
            }
        }
    }

    /**
     * 改变播放模式的开关
     *
     * @param isModeOn 自动播放开关
     */
    public void changePlayMode(boolean isModeOn) {
        // The view is not null-checked, so callers must call this only while a view is attached;
        // since the listener is attached, a changed state also runs the play-mode listener.
        if (getMvpView().getPlayMusicModeView() != null) {
            getMvpView().getPlayMusicModeView().setChecked(isModeOn);
        }
    }

    /**
     * 设置语音声音的文字
     */
    private void setVoiceCueText(int voiceCuId) {
        // Any id outside 0 to 2 keeps the off label set here as the starting value.
        if (getMvpView().getVoiceCueTv() != null) {
            int strId = R.string.f3_fm_off;
            switch (voiceCuId) {
                case 0:
                    strId = R.string.f3_male;
                    break;
                case 1:
                    strId = R.string.f3_female;
                    break;
                case 2:
                    strId = R.string.f3_fm_off;
                    break;
            }
            getMvpView().getVoiceCueTv().setText(strId);
        }
    }

    /**
     * 改变声音
     */
    public void changeVoiceSex(int cueId) {
        setVoiceCueText(cueId);
    }

    /**
     * 改变接听模式
     */
    public void changeAnswerMode(int answerModePhone) {
        setAnswerModeText(answerModePhone);
    }

    /**
     * 去掉固件版本号中的点，空或"0"时返回"0"
     */
    private String getVersionCode(String firmVersion) {
        // For example "1.0.3" becomes "103", while null, "" or "0" all give "0".
        String version = "0";
        if (!TextUtils.isEmpty(firmVersion) && !firmVersion.equals("0")) {
            version = firmVersion.replaceAll("\\.", "");
        }
        return version;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViewListener() {
        if (getMvpView() != null) {
            if (getMvpView().getBatterySaverView() != null) {
                getMvpView().getBatterySaverView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning the switch on hands control to the view and flips the switch
                        // back off at once; that setChecked(false) runs this listener again with
                        // false, which stores battery saver as off.
                        if (isChecked) {
                            getMvpView().onBatterySaver();
                            getMvpView().getBatterySaverView().setChecked(false);
                        } else {
                            preferenceUtil.setBatterySaver(false);
                        }
                    }
                });
            }

            if (getMvpView().getPlayMusicModeView() != null) {
                getMvpView().getPlayMusicModeView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // While disconnected the change is rejected: the view is told and the
                        // switch is set back to its previous state.
                        if (!bluetoothTransferUtils.isConnected()) {
                            getMvpView().onDisconnect();
                            getMvpView().getPlayMusicModeView().setChecked(!b);
                            return;
                        }

                        // A command is only sent when the new state differs from the stored one;
                        // the stored flag itself is not written here.
                        if (b != preferenceUtil.isPlayMusicModeOn()) {
                            BluetoothDeviceManager bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
                            if (bluetoothDeviceManager != null) {
                                bluetoothDeviceManager.setDeviceISAutoPlayAfterConnected(b);
                            }
                        }
                    }
                });
            }
            if (getMvpView().getRadioBt() != null && getMvpView().getRadioUsb() != null) {
                getMvpView().getRadioBt().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // The two radios act as a pair: checking one unchecks the other, and
                    // unchecking one rechecks the other, so one of them stays checked. Mode 0 is
                    // sent for this button and mode 2 for the USB one, the same values
                    // initViewData reads.
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            // This setChecked fires the USB listener with false, which calls
                            // setChecked(true) on this already checked button, so no further
                            // change happens.
                            getMvpView().getRadioUsb().setChecked(false);
                            if (bluetoothDeviceManager != null) {
                                bluetoothDeviceManager.setMode(0);
                            }
                        } else {
                            getMvpView().getRadioUsb().setChecked(true);
                        }
                    }
                });
                getMvpView().getRadioUsb().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            getMvpView().getRadioBt().setChecked(false);
                            if (bluetoothDeviceManager != null) {
                                bluetoothDeviceManager.setMode(2);
                            }
                        } else {
                            getMvpView().getRadioBt().setChecked(true);
                        }
                    }
                });
            }
            if (getMvpView().getAnswerModeRl() != null) {
                // 接听模式
                getMvpView().getAnswerModeRl().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This row checks isLibConnected, while the voice cue row and the
                        // play-mode switch check isConnected.
                        if (!bluetoothTransferUtils.isLibConnected()) {
                            getMvpView().onDisconnect();
                            return;
                        }
                        answerModeDialog.show();
                    }
                });
            }
            if (getMvpView().getVoiceCueRl() != null) {
                // 语音提示
                getMvpView().getVoiceCueRl().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!bluetoothTransferUtils.isConnected()) {
                            getMvpView().onDisconnect();
                            return;
                        }
                        // The monitor flag is stored and its icon hidden before the dialog opens,
                        // so the icon stays hidden on later visits.
                        CommonPreferenceUtil.getIntance(context).setF3VoiceMonitor(true);
                        getMvpView().getVoiceMonitorIv().setVisibility(View.GONE);
                        voiceCueDialog.show();
                    }
                });
            }
        }
    }

    /**
     * 初始化接听模式dialog
     */
    public void initAnswerModeDialog() {
        // If anything here throws, the stack trace is printed and answerModeDialog keeps its
        // previous value.
        try {
            List<String> mList = new ArrayList();
            mList.clear();
            mList.add(this.context.getString(R.string.f3_default));
            mList.add(this.context.getString(R.string.f3_device));
            mList.add(this.context.getString(R.string.f3_phone));
            this.answerModeDialog = new PopupDialog(this.context, mList);
            this.answerModeDialog.setOnItemClickListener(new PopupDialog.OnItemClickListener() {
                // The preference is read before the switch, so picking the mode already stored
                // returns early and sends nothing.
                public void onItemClick(View view, int position) {
                    int strId = R.string.f3_default;
                    int answerMode = preferenceUtil.getAnswerModePhone();
                    switch (position) {
                        case 0:
                            // The break sits inside the manager check: the label only updates when
                            // the choice is new and a manager exists. With no manager the new mode
                            // is still stored, but the code falls to return and the label is not
                            // updated.
                            if (answerMode != 0) {
                                strId = R.string.f3_default;
                                preferenceUtil.setAnswerModeIsPhone(0);
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setDeviceOutputSound(0);
                                    break;
                                }
                            }
                            return;
                        case 1:
                            if (answerMode != 1) {
                                strId = R.string.f3_device;
                                preferenceUtil.setAnswerModeIsPhone(1);
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setDeviceOutputSound(1);
                                    break;
                                }
                            }
                            return;
                        case 2:
                            if (answerMode != 2) {
                                strId = R.string.f3_phone;
                                preferenceUtil.setAnswerModeIsPhone(2);
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setDeviceOutputSound(2);
                                    break;
                                }
                            }
                            return;
                    }
                    // Reached only through a break, so strId always holds the label for the
                    // position just chosen.
                    if (getMvpView().getAnswerModeTv() != null) {
                        getMvpView().getAnswerModeTv().setText(strId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化通话语音提示dialog
     */
    public void initVoiceCueDialog() {
        // Built the same way as the answer-mode dialog; an exception is printed and leaves
        // voiceCueDialog with its previous value.
        try {
            List<String> mList = new ArrayList();
            mList.clear();
            mList.add(this.context.getString(R.string.f3_male));
            mList.add(this.context.getString(R.string.f3_female));
            mList.add(this.context.getString(R.string.f3_fm_off));
            this.voiceCueDialog = new PopupDialog(this.context, mList);
            this.voiceCueDialog.setOnItemClickListener(new PopupDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The voice prompt state lives in the FrequencyUtils held by
                    // F3BluetoothStateManager, which may be null, so each use is guarded.
                    int strId = R.string.f3_female;
                    FrequencyUtils frequencyUtils = F3BluetoothStateManager.getFrequencyUtils();
                    int cueId = preferenceUtil.getVoiceMode();
                    switch (position) {
                        case 0:
                            // For a new male or female choice, the voice prompt is switched on
                            // first if it is closed, then the hint sound number is sent. As in the
                            // answer-mode dialog, a missing manager leads to return after the mode
                            // is stored, so the label keeps its old text.
                            if (cueId != 0) {
                                strId = R.string.f3_male;
                                preferenceUtil.setVoiceMode(0);
                                if (bluetoothDeviceManager != null) {
                                    if (frequencyUtils != null && !frequencyUtils.isVoicePromptOpen()) {
                                        frequencyUtils.changeVoicePromptStatus(true);
                                    }
                                    bluetoothDeviceManager.setDeviceHintSoundNumber(0);
                                    break;
                                }
                            }
                            return;
                        case 1:
                            if (cueId != 1) {
                                strId = R.string.f3_female;
                                preferenceUtil.setVoiceMode(1);
                                if (bluetoothDeviceManager != null) {
                                    if (frequencyUtils != null && !frequencyUtils.isVoicePromptOpen()) {
                                        frequencyUtils.changeVoicePromptStatus(true);
                                    }
                                    bluetoothDeviceManager.setDeviceHintSoundNumber(1);
                                    break;
                                }
                            }
                            return;
                        // The off choice needs no device manager. It stores the mode, closes the
                        // voice prompt if it is open and then updates the label.
                        case 2:
                            if (cueId != 2) {
                                strId = R.string.f3_fm_off;
                                preferenceUtil.setVoiceMode(2);
                                if (frequencyUtils != null && frequencyUtils.isVoicePromptOpen()) {
                                    frequencyUtils.changeVoicePromptStatus(false);
                                }
                                break;
                            }
                            return;
                    }
                    // For example, choosing female when off is stored saves mode 1, opens the
                    // prompt if needed, sends hint sound 1 and sets the label to female.
                    if (getMvpView().getVoiceCueTv() != null) {
                        getMvpView().getVoiceCueTv().setText(strId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
