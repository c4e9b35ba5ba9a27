/*
 * Defines the view side of an MVP pair for the Bluetooth scan screen. It hands a presenter the
 * screen's widgets: pager, indicator row, scan background and status texts, loading bar and device
 * images. It also lets the presenter ask the view to open Bluetooth, prompt for location, and
 * respond to search, connection and failure.
 */
package com.zenvaria.app.roav.bt.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qc.app.library.view.MvpView;
import com.qc.app.library.views.AutoPlayViewPager;

import pl.droidsonroids.gif.GifImageView;

/**
 * package： com.zenvaria.app.roav.bt.view
 */
public interface MainView extends MvpView {

    public void openBT();

    public AutoPlayViewPager getViewPager();

    public LinearLayout getIndicateLl();

    public RelativeLayout getScanBgRl();

    public ImageView getDeviceSearchbg();

    public TextView getScanTv();

    public TextView getScanFailTv();

    public RelativeLayout getDeviceRl();

    public ProgressBar getLoadingSv();

    public GifImageView getDeviceSearchIv();

    public ImageView getDeviceLeftIv();

    public ImageView getDeviceRightIv();

    public void showLocationDialog();

    public void openLocationPermission();

    public void onConnectFailed();

    public void onDeviceSearch();

    public void onDeviceConnected();
}
