/*
 * Full-screen alert activity that turns the screen on and shows over the lock screen. While it is
 * resumed, and when launched with the foreground extra, it asks F2ParkTimeAlertManager to play the
 * alert. The alert stops when the activity is destroyed, and the stop button opens F2MainActivity.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.qc.app.common.R;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.SystemUtil;

/**
 * 停车超时后，弹出来的全屏徒显activiy
 * 点击停止播放后，跳转到viva界面
 **/

public class ParkingAlertActivity extends Activity {

    /**
     * Read from the PARKING_ALERT_FOREGROUND extra, which defaults to true when the extra is
     * missing. It stays false only when there is no intent at all.
     */
    private boolean isForeground;
    public static final String PARKING_ALERT_FOREGROUND = "parking_alert_foreground";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("ParkingAlertActivity - onCreate");
        // The window flags and unlockScreen let the alert appear even when the device is locked
        // and the screen is off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        SystemUtil.unlockScreen(getApplicationContext());
        setContentView(R.layout.activity_park_notify);
        if (getIntent() != null) {
            isForeground=getIntent().getBooleanExtra(PARKING_ALERT_FOREGROUND,true);
        }
        findViewById(R.id.alert_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ParkingAlertActivity.this, F2MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the alert playback is requested again each time the activity
        // returns to the front.
        if (isForeground) {
            F2ParkTimeAlertManager.getInstance().startPlayingAlert();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback however the activity ends, whether through the stop button or otherwise.
        F2ParkTimeAlertManager.getInstance().stopPlayingAlert();
    }
}
