package com.zenvaria.app.roav.fmplayer_f3.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qc.app.library.view.MvpView;
import com.zenvaria.app.roav.fmplayer_f3.widget.switchbutton.SwitchButton;

/**
 * The settings tab, as its presenter drives it: the device settings' controls, and the
 * disconnected and battery-saver states.
 */
public interface SettingView extends MvpView {

    SwitchButton getPlayMusicModeView();

    SwitchButton getBatterySaverView();

    RelativeLayout getAnswerModeRl();

    RelativeLayout getMusicModeRl();

    RelativeLayout getVoiceCueRl();

    View getMusicModeV();

    RadioButton getRadioBt();

    RadioButton getRadioUsb();

    TextView getVoiceCueTv();

    TextView getAnswerModeTv();

    ImageView getVoiceMonitorIv();

    void onDisconnect();

    void onBatterySaver();
}
