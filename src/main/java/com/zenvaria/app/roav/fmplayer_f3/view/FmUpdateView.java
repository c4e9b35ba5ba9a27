package com.zenvaria.app.roav.fmplayer_f3.view;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qc.app.library.view.MvpView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AdjustFmImageView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AudioPlayView;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;

/**
 * The fine-tune screen of one FM preset, as its presenter drives it: the title bar, the
 * step buttons, the frequency and its range, the seek bar, the set button and the test tone.
 */
public interface FmUpdateView extends MvpView {

    TitleView getBackIv();

    AdjustFmImageView getLeftIv();

    AdjustFmImageView getRightIv();

    TextView getFrequencyTv();

    ImageView getFmPlayIv();

    AudioPlayView getPlayView();

    TextView getLeftFmTv();

    TextView getRightFmTv();

    SeekBar getFmSeekBar();

    TextView getSetTv();

    void onDisconnect();
}
