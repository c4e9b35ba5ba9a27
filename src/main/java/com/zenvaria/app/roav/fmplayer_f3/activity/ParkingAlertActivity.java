/*
 * Full-screen parking reminder that can appear over the lock screen and turn the display on. In
 * foreground mode it plays the alert through F3ParkTimeAlertManager each time it resumes, and it
 * stops the alert when destroyed; the stop button opens the main screen and closes this one.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.zenvaria.app.roav.fmplayer_f3.manager.F3ParkTimeAlertManager;
import com.qc.app.common.R;
import com.qc.app.library.utils.other.SystemUtil;

/**
 * @Description:停车提醒
 */

public class ParkingAlertActivity extends Activity {

    /**
     * Intent extra key; when the extra is absent, foreground mode defaults to true.
     */
    public static final String PARKING_ALERT_FOREGROUND = "parking_alert_foreground";
    private boolean isForeground;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        SystemUtil.unlockScreen(getApplicationContext());
        setContentView(R.layout.activity_park_notify);
        if (getIntent() != null) {
            isForeground = getIntent().getBooleanExtra(PARKING_ALERT_FOREGROUND, true);
        }
        findViewById(R.id.alert_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ParkingAlertActivity.this, F3MainActivity.class));
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The alert is started in onResume, so it plays again each time the screen returns, but
        // only in foreground mode.
        if (isForeground) {
            F3ParkTimeAlertManager.getInstance().startPlayingAlert();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The alert is stopped in onDestroy whatever the mode, so finishing through the stop
        // button also silences it.
        F3ParkTimeAlertManager.getInstance().stopPlayingAlert();
    }

}
