/*
 * Shows a short launch screen, then after 500 ms picks the next screen from stored preferences and
 * starts it. The choice flows through showLevelActivity, showHasSkip, showGuide and showDeviceApp.
 * It leads to login when skip is unset and the user is logged out, to device connection when no
 * MAC is stored, and to a guide for a recognised device whose guide has not been shown. Otherwise
 * a main screen is chosen by the stored Bluetooth device name. A home-key event over EventBus
 * stops the timed jump, which then happens in onStart when the user returns.
 */
package com.zenvaria.app.roav.fmplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;
import com.zenvaria.app.roav.fmplayer.account.login.LoginActivity;
import com.zenvaria.app.roav.fmplayer.bean.HomeKeyEvent;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.utils.storage.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends Activity{
    private Handler handler;
    private Context context;
    private CommonPreferenceUtil commonPreferenceUtil;
    /**
     * Set by the home-key event; while true the timed runnable does nothing and onStart performs
     * the jump instead.
     */
    private boolean isPressHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens on every path, matching the unconditional unregister in onDestroy.
        EventBus.getDefault().register(this);


        // An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT closes the splash at once, without
        // scheduling a jump.
        if ((getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!= 0) {
            finish();
        } else {
            Log.e("splash_dev","AppConfig.appRunState:" + AppConfig.appRunState);
            // A true appRunState also ends the splash without navigating.
            if(AppConfig.appRunState) {
                finish();
            } else {
                // Only this branch sets commonPreferenceUtil, context and handler, which the jump
                // methods below read.
                BaseAppManager.getInstance().addActivity(this);
                commonPreferenceUtil = CommonPreferenceUtil.getIntance(this);
                context = this;
                handler = new Handler();
                handler.postDelayed(run,500);
            }

        }
    }

    private void jumpActivity() {
        // The splash finishes after starting the target, so Back from the next screen does not
        // return here.
        startActivity(showLevelActivity(new Intent()));
        finish();
    }

    //判断界面跳转
    private Intent showLevelActivity(Intent intent) {
        if (commonPreferenceUtil.isSkip()) {
            intent = showHasSkip(intent);
        } else {
            if (!AccountUtils.isLogin(context)) {
                intent.setClass(context, LoginActivity.class);
            } else {
                AccountUtils.autoLogin(this);
                intent = showHasSkip(intent);
            }
        }
        return intent;
    }

    private Intent showHasSkip(Intent intent) {
        // An empty stored MAC sends the user to device connection before any guide or main screen.
        if (commonPreferenceUtil.getMacAddress().equals("")) {
            intent.setClass(context, DeviceConnectActivity.class);
        } else if (!commonPreferenceUtil.isGuidePage()) {
            intent = showGuide(intent);
        } else {
            intent = showDeviceApp(intent);
        }
        return intent;
    }

    private Intent showGuide(Intent intent) {
        //F4设备
        if (BluetoothUtil.isCanConnectDevice(0,BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
            intent.setClass(context, GuideActivity.class);
        } else {//F1设备
            if(BluetoothUtil.isCanConnectDevice(commonPreferenceUtil.getBluetoothDeviceName())) {
                intent.setClass(context, F1GuideActivity.class);
            } else {
                intent = showDeviceApp(intent);
            }
        }
        return intent;
    }

    private Intent showDeviceApp(Intent intent) {
        //按设备名选择主界面
        if (commonPreferenceUtil.getBluetoothDeviceName().startsWith("Roav F2")) {
            intent.setClass(context, F2MainActivity.class);
            PreferenceUtil.getIntance().init(context, commonPreferenceUtil.getBluetoothDeviceName());
        }else if (commonPreferenceUtil.getBluetoothDeviceName().startsWith("Roav F3")) {
            intent.setClass(context, F3MainActivity.class);
            PreferenceUtil.getIntance().init(context, commonPreferenceUtil.getBluetoothDeviceName());
        } else {
            intent.setClass(context, HomeActivity.class);

            // For HomeActivity the device name and address are written to the "f4-app" preference
            // store instead.
            SPHelper spHelper = SPHelper.get(this,"f4-app");
            spHelper.putString("remote_device_name", commonPreferenceUtil.getBluetoothDeviceName()).apply();
            spHelper.putString("remote_device_address", commonPreferenceUtil.getMacAddress()).apply();
        }
        return intent;
    }

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            // Skipped after a home press, since onStart makes the jump when the user comes back.
            if(!isPressHome)
                jumpActivity();
        }
    };

    @Override
    public void onBackPressed() {
        // Cancels the pending jump so leaving with Back does not start the next screen.
        handler.removeCallbacks(run);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeKeyEvent(HomeKeyEvent homeKeyEvent) {
        isPressHome = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isPressHome is false on the first onStart after onCreate, so the timer handles the
        // normal case and this path only follows a home press.
        if (isPressHome) {
            jumpActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BaseAppManager.getInstance().removeActivity(this);
    }
}
