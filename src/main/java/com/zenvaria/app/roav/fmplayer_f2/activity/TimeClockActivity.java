/*
 * Shows a live countdown to a stored park-alert time. initData reads the target timestamp in
 * milliseconds from PreferenceUtil. Only when that time is still in the future does it start a
 * Timer, whose task recomputes the remaining time every second and posts the formatted text to the
 * UI thread. The cancel button resets the stored time to 0 and cancels the alert through
 * F2ParkTimeAlertManager, while continue_clock only closes the screen. The timer stops in
 * onDestroy, or from inside the task once the target has passed.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.FindCarUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TimeClockActivity extends BaseRoavVivaActivity {


    public static final String FROM_SETTING = "from_setting";
    private boolean isFromSetting = false;
    private Timer timer;
    private ChangeTimeTask changeTimeTask;
    private long notifyTime;
    TextView timeLast;

    @Override
    protected int getLayout() {
        return R.layout.f2_activity_time_clock;
    }

    @Override
    protected void initData() {
        timeLast = (TextView) findViewById(R.id.time_last);
        isFromSetting = getIntent().getBooleanExtra(FROM_SETTING, false);
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        notifyTime = preferenceUtil.getParkTime();
        long current = System.currentTimeMillis();
        // A stored value of 0, or a time already past, starts no timer, so the text keeps its
        // layout value and timer stays null.
        if (notifyTime > current) {
            timer = new Timer();
            changeTimeTask = new ChangeTimeTask();
            timer.scheduleAtFixedRate(changeTimeTask, 0, 1000);
        }
        initListener();
    }

    private void initListener() {
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
                preferenceUtil.setParkTime(0);
                F2ParkTimeAlertManager.getInstance().cancelClock();
                finish();
            }
        });
        findViewById(R.id.continue_clock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }


    private void setTime(final String time) {
        // TimerTask runs on the Timer's background thread, so the text update has to be handed to
        // the UI thread.
        runOnUiThread(() -> timeLast.setText(time));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }

    }


    class ChangeTimeTask extends TimerTask {
        @Override
        public void run() {
            long lastTime = notifyTime - System.currentTimeMillis();
            // Example: a target of 10:00:00.500 read at 10:00:01 gives -500, which stops the timer
            // and closes the screen; a difference of exactly 0 still shows one last reading.
            if (lastTime < 0) {
                timer.cancel();
                finish();
            } else {
                setTime(FindCarUtils.getHourMinusSecondFormat(lastTime));
            }
        }
    }


}
