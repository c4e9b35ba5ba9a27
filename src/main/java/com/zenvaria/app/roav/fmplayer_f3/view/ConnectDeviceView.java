package com.zenvaria.app.roav.fmplayer_f3.view;

import android.widget.TextView;

import com.qc.app.library.view.MvpView;
import com.zenvaria.app.roav.fmplayer_f3.widget.DrawableCenterTextView;
import com.zenvaria.app.roav.fmplayer_f3.widget.ProgressButton;

/**
 * The connect tab, as its presenter drives it: the connect button, the connected label and the
 * device name, and the outcome of a connect attempt.
 */
public interface ConnectDeviceView extends MvpView {

    void onConnectSuccess();

    void onConnectFail();

    void onConnecting();

    ProgressButton getProgressButton();

    DrawableCenterTextView getConnectedTextView();

    TextView getDeviceNameTextView();
}
