package com.zenvaria.app.roav.fmplayer_f3.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.qc.app.library.view.MvpView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AudioPlayView;
import com.zenvaria.app.roav.fmplayer_f3.widget.FrequencyPitch;

/**
 * The FM tab, as its presenter drives it: the current frequency, the three presets, the test
 * tone and the empty-frequency search.
 */
public interface FmAdjustView extends MvpView {

    TextView getFrequencyTv();

    ImageView getFmPlayIv();

    AudioPlayView getPlayView();

    TextView getFmEmptyHelpTv();

    TextView getEmptyFrequencyTv();

    FrequencyPitch getFrequencyPitchView1();

    FrequencyPitch getFrequencyPitchView2();

    FrequencyPitch getFrequencyPitchView3();

    void onDisconnect();
}
