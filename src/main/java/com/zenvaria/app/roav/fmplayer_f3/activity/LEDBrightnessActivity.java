/*
 * A screen for choosing one of three LED brightness levels, where 3 is high, 2 is medium and 1 is
 * low. On start it reads the stored level and shows the check image for it. Tapping a row sends
 * that level to the device through BluetoothDeviceManager, stores it in PreferenceUtil and moves
 * the check image to that row. The title bar's left button closes the screen, and no event-bus
 * events are handled.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

/**
 * <p>Description  :LED亮度设置界面<p>
 */
public class LEDBrightnessActivity extends BaseAppCompatActivity implements View.OnClickListener, TitleView.OnTitleViewClickListener{


    private ImageView highIv;
    private ImageView mediumIv;
    private ImageView lowIv;
    private BluetoothDeviceManager bluetoothDeviceManager;
    private PreferenceUtil preferenceUtil;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_led_brightness;
    }

    @Override
    protected void initViewsAndEvents() {
        BluetoothTransferUtils bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);
        // May be null. Clicks then still save the preference and update the UI, and only the
        // device command is skipped.
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        preferenceUtil = PreferenceUtil.getIntance();
        int ledBrightness = preferenceUtil.getLedBrightness();
        TitleView titleView = findViewById(R.id.title_view);
        RelativeLayout highRl = findViewById(R.id.high_rl);
        RelativeLayout mediumRl = findViewById(R.id.medium_rl);
        RelativeLayout lowRl = findViewById(R.id.low_rl);
        highIv = findViewById(R.id.high_iv);
        mediumIv = findViewById(R.id.medium_iv);
        lowIv = findViewById(R.id.low_iv);
        // A stored value other than 1, 2 or 3 leaves all three images with the visibility set in
        // the layout.
        if (ledBrightness == 3){
            highIv.setVisibility(View.VISIBLE);
            mediumIv.setVisibility(View.GONE);
            lowIv.setVisibility(View.GONE);
        } else if (ledBrightness == 2){
            highIv.setVisibility(View.GONE);
            mediumIv.setVisibility(View.VISIBLE);
            lowIv.setVisibility(View.GONE);
        } else if (ledBrightness == 1){
            highIv.setVisibility(View.GONE);
            mediumIv.setVisibility(View.GONE);
            lowIv.setVisibility(View.VISIBLE);
        }
        // All three rows share onClick, which tells them apart by view id.
        highRl.setOnClickListener(this);
        mediumRl.setOnClickListener(this);
        lowRl.setOnClickListener(this);
        titleView.setOnTitleViewClickListener(this);
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Not registered with the event bus, so onEventComming never has anything to handle.
        return false;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    public void onClick(View v) {
        // Each branch sends the level to the device first, then saves it, then shows only that
        // row's check image.
        if (v.getId() == R.id.high_rl){
            if (bluetoothDeviceManager != null){
                bluetoothDeviceManager.setBluetoothDeviceKeyLightBrightnessState(3);
            }
            preferenceUtil.setLedBrightness(3);
            highIv.setVisibility(View.VISIBLE);
            mediumIv.setVisibility(View.GONE);
            lowIv.setVisibility(View.GONE);
        } else if (v.getId() == R.id.medium_rl){
            if (bluetoothDeviceManager != null){
                bluetoothDeviceManager.setBluetoothDeviceKeyLightBrightnessState(2);
            }
            preferenceUtil.setLedBrightness(2);
            highIv.setVisibility(View.GONE);
            mediumIv.setVisibility(View.VISIBLE);
            lowIv.setVisibility(View.GONE);
        } else if (v.getId() == R.id.low_rl){
            if (bluetoothDeviceManager != null){
                bluetoothDeviceManager.setBluetoothDeviceKeyLightBrightnessState(1);
            }
            preferenceUtil.setLedBrightness(1);
            highIv.setVisibility(View.GONE);
            mediumIv.setVisibility(View.GONE);
            lowIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCenterViewClick(View centerView) {

    }

    @Override
    public void onLeftViewClick(View leftView) {
        finish();
    }

    @Override
    public void onRightViewClick(View rightView) {

    }
}
