/*
 * Alarm screen for when parking time is up. It turns the screen on and shows over the lock screen.
 * It plays the alert on resume when launched with the foreground flag, and stops the alert when
 * destroyed. The stop button opens the home screen and closes this one.
 */
package com.nortetia.roav.spectrum.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.qc.app.common.R;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.util.ParkTimeAlertManager;

public class ParkingAlertActivity extends Activity {

    private boolean isForeground;

    public static final String PARKING_ALERT_FOREGROUND = "parking_alert_foreground";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED //在锁定屏幕之上显示  
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); //点亮屏幕  
        SystemUtil.unlockScreen(this.getApplicationContext());
        setContentView(R.layout.activity_park_notify);

        if (getIntent() != null) {
            // A missing extra defaults to true, so a launch without it plays the alert.
            isForeground = getIntent().getBooleanExtra(PARKING_ALERT_FOREGROUND, true);
        }
        findViewById(R.id.alert_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ParkingAlertActivity.this, HomeActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on every resume, so returning to this screen restarts playback when the
        // flag is set.
        if (isForeground) {
            ParkTimeAlertManager.getInstance().startPlayingAlert();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ParkTimeAlertManager.getInstance().stopPlayingAlert();
    }
}
