package com.zenvaria.app.roav.fmplayer_f2.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.qc.app.library.view.MvpView;
import com.zenvaria.app.roav.fmplayer_f3.widget.DrawableCenterTextView;
import com.zenvaria.app.roav.fmplayer_f3.widget.ProgressButton;

/**
 * The connect tab, as ConnectDevicePresenter drives it: the device image and its shadow, the
 * connect button and the connection texts.
 */
public interface ConnectDeviceView extends MvpView {

    void onConnectSuccess();

    void onConnectFail();

    void onConnecting();

    ImageView getDeviceView();

    ImageView getDeviceShadowView();

    ProgressButton getProgressButton();

    DrawableCenterTextView getConnectedTextView();

    TextView getDeviceNameTextView();

    TextView getConnectedHintTv();
}
