/*
 * Presenter for a settings screen that keeps the view's switches, radio buttons and labels in step
 * with stored preferences and with the connected Bluetooth device. The constructor builds the
 * voice-cue and answer-mode popup dialogs before any view exists, so they must be in place by the
 * time a row click shows them. attachView then copies the stored values into the widgets and only
 * after that installs listeners, which send changes to the device manager or hand control back to
 * the view. The public change methods let outside code push device-reported state into the
 * attached view. The preference helper and the device manager are shared by every listener and
 * dialog handler.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.FrequencyUtils;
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

public class SettingPresenter extends BasePresenter<SettingView> {


    /**
     * Application context used both to build the popup dialogs and to resolve their item strings.
     */
    private Context context;
    private PreferenceUtil preferenceUtil;
    private PopupDialog answerModeDialog;
    private PopupDialog voiceCueDialog;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * Taken from the transfer helper in the constructor and may be null then; the dialog handlers
     * fetch it again on each click while it is still null.
     */
    private BluetoothDeviceManager bluetoothDeviceManager;

    public SettingPresenter(Context context) {
        this.context = context;
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(context);
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        preferenceUtil = PreferenceUtil.getIntance();
        // The voice-cue list is built from the firmware version stored at this moment, so it is
        // not rebuilt if the stored version changes later.
        initVoiceCueDialog();
        initAnswerModeDialog();
    }

    @Override
    public void attachView(SettingView mvpView) {
        super.attachView(mvpView);
        // Filling the widgets before the listeners exist means the initial setChecked calls send
        // no commands to the device.
        initViewData();
        initViewListener();
    }

    /**
     * Returns without effect when no view is attached. Widgets the view does not supply (null
     * getters) are skipped one by one.
     */
    private void initViewData() {
        if (getMvpView() == null) {
            return;
        }
        boolean batterySaver = preferenceUtil.getBatterySaver();
        int mode = preferenceUtil.getMusicMode();
        boolean autoPlayMode = preferenceUtil.isPlayMusicModeOn();
        int voiceCue = preferenceUtil.getVoiceMode();
        int answerModePhone = preferenceUtil.getAnswerModePhone();

        if (getMvpView().getPlayMusicModeView() != null) {
            getMvpView().getPlayMusicModeView().setChecked(autoPlayMode);
        }


        if (getMvpView().getBatterySaverView() != null) {
            getMvpView().getBatterySaverView().setChecked(batterySaver);
        }
        // 蓝牙模式 0 usb模式 2
        if (getMvpView().getRadioBt() != null && getMvpView().getRadioUsb() != null) {
            if (mode == 0) {
                getMvpView().getRadioBt().setChecked(true);
                getMvpView().getRadioUsb().setChecked(false);
            } else if (mode == 2) {
                getMvpView().getRadioBt().setChecked(false);
                getMvpView().getRadioUsb().setChecked(true);
            }
        }

        setVoiceCueText(voiceCue);
        setAnswerModeText(answerModePhone);

        // The music-mode row and its companion view are shown or hidden only while a device is
        // connected, based on isDevicePlugIn(3). When there is no connection their visibility is
        // left unchanged.
        if (bluetoothDeviceManager != null && bluetoothTransferUtils.isConnected()) {
            setMusicModeVisibility(bluetoothDeviceManager.isDevicePlugIn(3));
        }

    }

    /**
     * Maps the stored answer mode to a label: 0 is default, 1 is device and 2 is phone. Any other
     * value also shows the default label.
     */
    private void setAnswerModeText(int answerModePhone) {
        if (getMvpView().getAnswerModeTv() != null) {
            int textResId = R.string.f2_default;
            switch (answerModePhone) {
                case 0:
                    textResId = R.string.f2_default;
                    break;
                case 1:
                    textResId = R.string.f2_device;
                    break;
                case 2:
                    textResId = R.string.f2_phone;
                    break;

            }
            getMvpView().getAnswerModeTv().setText(textResId);
        }
    }

    /**
     * The row and its companion view are shown or hidden together, so they cannot end up in
     * different states. This is a no-op when no view is attached or either widget is missing.
     */
    public void setMusicModeVisibility(boolean state) {
        if (getMvpView() == null
                || getMvpView().getMusicModeRl() == null
                || getMvpView().getMusicModeV() == null) {
            return;
        }
        if (state) {
            getMvpView().getMusicModeRl().setVisibility(View.VISIBLE);
            getMvpView().getMusicModeV().setVisibility(View.VISIBLE);
        } else {
            getMvpView().getMusicModeRl().setVisibility(View.GONE);
            getMvpView().getMusicModeV().setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same 0/2 mapping as initViewData. Because the listeners are attached by this point,
     * checking a radio here also runs its listener, which sends setMode for that same mode.
     */
    public void changeMusicModeRg(MusicMode musicMode) {
        if (isViewAttached() && getMvpView().getRadioBt() != null && getMvpView().getRadioUsb() != null) {
            if (musicMode.getMode() == 0) {
                getMvpView().getRadioBt().setChecked(true);
                getMvpView().getRadioUsb().setChecked(false);
            } else if (musicMode.getMode() == 2) {
                getMvpView().getRadioBt().setChecked(false);
                getMvpView().getRadioUsb().setChecked(true);
            }
        }

    }

    /**
     * The switch's listener runs after this call. It sends a device command only when the new
     * state differs from the stored auto-play preference.
     */
    public void changePlayMode(boolean is) {
        if (getMvpView().getPlayMusicModeView() != null) {
            getMvpView().getPlayMusicModeView().setChecked(is);
        }
    }

    /**
     * Maps 0 to male, 1 to female and 2 to off. Unknown values fall back to the off label.
     */
    private void setVoiceCueText(int voiceCue) {
        if (getMvpView().getVoiceCueTv() != null) {
            int textResId = R.string.f2_fm_off;
            switch (voiceCue) {
                case 0:
                    textResId = R.string.f2_male;
                    break;

                case 1:
                    textResId = R.string.f2_female;
                    break;


                case 2:
                    textResId = R.string.f2_fm_off;
                    break;
            }
            getMvpView().getVoiceCueTv().setText(textResId);
        }
    }

    public void changeVoiceSex(int voiceMode) {
        setVoiceCueText(voiceMode);
    }

    public void changeAnswerMode(int answerModePhone) {
        setAnswerModeText(answerModePhone);
    }

   /*
    * 获取版本号数字  V1.3.7 ---> 137
    */
    private String getVersionCode(String firmwareVersion) {
        // An empty string or the literal "0" is passed through as "0", so the caller's parse gives
        // 0 and the off option is not offered.
        if (TextUtils.isEmpty(firmwareVersion) || firmwareVersion.equals("0")) {
            return  "0";
        }
        // Only the dots are removed, for example "1.3.7" becomes "137". Any other character is
        // kept, and the caller's parseInt then rejects it.
        String versionCode = firmwareVersion.replaceAll("\\.", "");
        return versionCode;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViewListener() {
        if (getMvpView() == null) {
            return;
        }
        if (getMvpView().getBatterySaverView() != null) {//节能模式
            getMvpView().getBatterySaverView().setOnCheckedChangeListener
                    (new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton
                                                             buttonView, boolean isChecked) {
                            // Turning the switch on does not store anything here. The view's
                            // onBatterySaver handles it, and the switch is pushed straight back
                            // off.
                            if (isChecked) {
                                getMvpView().onBatterySaver();
                                // This setChecked(false) runs the listener again with false, which
                                // stores battery saver as off.
                                getMvpView().getBatterySaverView().setChecked(false);
                            } else {
                                preferenceUtil.setBatterySaver(false);
                            }
                        }
                    });
        }

        if (getMvpView().getPlayMusicModeView() != null) {//打开蓝牙后自动播放
            getMvpView().getPlayMusicModeView().setOnCheckedChangeListener(new
                                                                                   CompoundButton.OnCheckedChangeListener() {
                                                                                       @Override
                                                                                       public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                                                           // With no connection, the view is told about the
                                                                                           // disconnect and the toggle is set back to the
                                                                                           // opposite of the requested state.
                                                                                           if (!bluetoothTransferUtils.isConnected()) {
                                                                                               getMvpView().onDisconnect();
                                                                                               getMvpView().getPlayMusicModeView().setChecked(!b);
                                                                                               return;
                                                                                           }
                                                                                           // Comparing against the stored preference skips a
                                                                                           // command when the switch is only being synced to a
                                                                                           // value already stored.
                                                                                           if (b != preferenceUtil.isPlayMusicModeOn()) {
                                                                                               BluetoothDeviceManager bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
                                                                                               if (bluetoothDeviceManager != null) {
                                                                                                   bluetoothDeviceManager.setDeviceISAutoPlayAfterConnected(b);
                                                                                               }
                                                                                           }
                                                                                       }
                                                                                   });
        }


        // Keeps exactly one of the two radios checked. Checking one unchecks the other and sends
        // its mode, 0 for Bluetooth or 2 for USB, while unchecking one re-checks the other.
        if (getMvpView().getRadioBt() != null && getMvpView().getRadioUsb() != null) {
            getMvpView().getRadioBt().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        getMvpView().getRadioUsb().setChecked(false);
                        if (bluetoothDeviceManager != null) {
                            bluetoothDeviceManager.setMode(0);
                        }
                    } else {
                        // The re-check runs the USB listener, which then sends mode 2.
                        getMvpView().getRadioUsb().setChecked(true);
                    }
                }
            });
            getMvpView().getRadioUsb().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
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
            getMvpView().getAnswerModeRl().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This row tests isLibConnected, while the other rows test isConnected. If the
                    // dialog failed to build in the constructor, answerModeDialog is still null
                    // here.
                    if (!bluetoothTransferUtils.isLibConnected()) {
                        getMvpView().onDisconnect();
                    } else {
                        answerModeDialog.show();
                    }
                }
            });
        }


        if (getMvpView().getVoiceCueRl() != null) {
            getMvpView().getVoiceCueRl().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!bluetoothTransferUtils.isConnected()) {
                        getMvpView().onDisconnect();
                    } else {
                        // Before the dialog opens, the F2 voice-monitor flag is set in common
                        // preferences and the indicator icon is hidden.
                        CommonPreferenceUtil.getIntance(context).setF2VoiceMonitor(true);
                        getMvpView().getVoiceMonitorIv().setVisibility(View.GONE);
                        voiceCueDialog.show();
                    }
                }
            });
        }


    }


    /**
     * The list order fixes the dialog positions: 0 default, 1 device, 2 phone. Each position is
     * stored and sent unchanged as the output-sound number. If building the dialog throws, the
     * exception is printed and the field stays null.
     */
    public void initAnswerModeDialog() {
        try {
            List<String> list = new ArrayList<>();
            list.clear();
            list.add(context.getString(R.string.f2_default));
            list.add(context.getString(R.string.f2_device));
            list.add(context.getString(R.string.f2_phone));
            answerModeDialog = new PopupDialog(context, list);
            answerModeDialog.setOnItemClickListener(new PopupDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    int textResId = R.string.f2_default;
                    // Choosing the mode already stored returns early, so no preference write,
                    // device command or label change happens.
                    int answerMode = preferenceUtil.getAnswerModePhone();//当前模式
                    // The manager is fetched lazily because it may not have existed when the
                    // presenter was built.
                    if (bluetoothDeviceManager == null) {
                        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
                    }
                    switch (position) {
                        case 0:
                            if (answerMode != 0) {
                                textResId = R.string.f2_default;
                                preferenceUtil.setAnswerModeIsPhone(0);
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setDeviceOutputSound(0);
                                }
                            } else {
                                return;
                            }
                            break;

                        case 1:
                            if (answerMode != 1) {
                                textResId = R.string.f2_device;
                                preferenceUtil.setAnswerModeIsPhone(1);
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setDeviceOutputSound(1);
                                }
                            } else {
                                return;
                            }
                            break;

                        case 2:
                            if (answerMode != 2) {
                                textResId = R.string.f2_phone;
                                preferenceUtil.setAnswerModeIsPhone(2);
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setDeviceOutputSound(2);
                                }
                            } else {
                                return;
                            }
                            break;
                    }

                    // The label is updated only after the preference and device command. For
                    // example, choosing position 2 when the stored mode is 0 stores 2, sends
                    // setDeviceOutputSound(2) and shows the phone label.
                    if (getMvpView().getAnswerModeTv() != null) {
                        getMvpView().getAnswerModeTv().setText(textResId);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The list order fixes the positions: 0 male, 1 female and, when offered, 2 off. Failures
     * while building are printed and leave voiceCueDialog null.
     */
    public void initVoiceCueDialog() {
        try {
            List<String> list = new ArrayList<>();
            list.clear();
            list.add(context.getString(R.string.f2_male));
            list.add(context.getString(R.string.f2_female));

            int versionCode = 0;
            try {
                // A version string that is not purely digits once its dots are removed throws
                // NumberFormatException. That exception is caught, so versionCode stays 0.
                versionCode = Integer.parseInt(getVersionCode(preferenceUtil.getFirmwareVersion()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The off entry is added only for a version code of 137 or more. For example, "1.3.7"
            // gives 137 and the entry is included, while "1.3.6" gives 136 and it is not.
            if (versionCode >= 137) {
                list.add(context.getString(R.string.f2_fm_off));
            }

            voiceCueDialog = new PopupDialog(context, list);
            voiceCueDialog.setOnItemClickListener(new PopupDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    Log.e("voiceCueDialog---",position+"");
                    // Positions 0 to 2 each overwrite this initial value before it is shown.
                    // Re-selecting the current mode returns before the label is touched.
                    int textResId = R.string.f2_female;
                    // The frequency helper comes from the state manager and may be null. If it is,
                    // the prompt on/off change is skipped but the preference is still stored.
                    FrequencyUtils frequencyUtils = F2BluetoothStateManager.getFrequencyUtils();
                    int voiceCueMode = preferenceUtil.getVoiceMode();//当前模式
                    if (bluetoothDeviceManager == null) {
                        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
                    }
                    switch (position) {
                        case 0:
                            if (voiceCueMode != 0) {
                                textResId = R.string.f2_male;
                                preferenceUtil.setVoiceMode(0);
                                // Choosing a voice turns the voice prompt back on if it was off.
                                // The position is then sent as the device's hint-sound number.
                                if (frequencyUtils != null
                                        && !frequencyUtils.isVoicePromptOpen()) {
                                    frequencyUtils.changeVoicePromptStatus(true);
                                }
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setDeviceHintSoundNumber(0);
                                }
                            } else {
                                return;
                            }
                            break;

                        case 1:
                            if (voiceCueMode != 1) {
                                textResId = R.string.f2_female;
                                preferenceUtil.setVoiceMode(1);
                                if (frequencyUtils != null && !frequencyUtils.isVoicePromptOpen()) {
                                    frequencyUtils.changeVoicePromptStatus(true);
                                }
                                if (bluetoothDeviceManager != null) {
                                    bluetoothDeviceManager.setDeviceHintSoundNumber(1);
                                }
                            } else {
                                return;
                            }
                            break;

                        // Choosing off stores mode 2 and turns the prompt off if it is on. No
                        // hint-sound number is sent to the device in this case.
                        case 2:
                            if (voiceCueMode != 2) {
                                textResId = R.string.f2_fm_off;
                                preferenceUtil.setVoiceMode(2);
                                if (frequencyUtils != null && frequencyUtils.isVoicePromptOpen()) {
                                    frequencyUtils.changeVoicePromptStatus(false);
                                }

                            } else {
                                return;
                            }
                            break;
                    }

                    // Only reached when a different mode was chosen and stored, so the label
                    // always matches the stored voice mode.
                    if (getMvpView().getVoiceCueTv() != null) {
                        getMvpView().getVoiceCueTv().setText(textResId);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
