package com.zenvaria.app.roav.fmplayer_f2.view;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qc.app.library.view.MvpView;
import com.zenvaria.app.roav.fmplayer_f2.widget.AdjustFmImageView;
import com.zenvaria.app.roav.fmplayer_f2.widget.FrequencyPitch;

/**
 * The FM tuning tab, as FmAdjustPresenter drives it: the step buttons, the frequency texts and
 * seek bar, the three presets and the disconnected state.
 */
public interface FmAdjustView extends MvpView {

    AdjustFmImageView getLeftIv();

    AdjustFmImageView getRightIv();

    TextView getFrequencyTv();

    TextView getLeftFmTv();

    TextView getRightFmTv();

    SeekBar getFmSeekBar();

    ImageView getFmEmptyHelpIv();

    FrequencyPitch getFrequencyPitchView1();

    FrequencyPitch getFrequencyPitchView2();

    FrequencyPitch getFrequencyPitchView3();

    void onDisconnect();
}
