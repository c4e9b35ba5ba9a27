/*
 * Counts down to the park-time deadline held in PreferenceUtil (TimeSettingActivity stores it as
 * an absolute time in milliseconds) and closes itself once that moment passes. initData reads the
 * deadline and starts ChangeTimeTask on a Timer only if the deadline is still ahead. Each run
 * computes the remaining time and hands the formatted text to setTime, which posts it to the UI
 * thread. Cancel clears the stored deadline and the alert, continue only closes the screen, and
 * onDestroy stops the timer.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FindCarUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TimeClockActivity extends BaseRoavVivaActivity {
    public static final String FROM_SETTING = "from_setting";
    TextView timeLast;
    private boolean isFromSetting=false;
    private Timer timer;
    private long notifyTime;
    private ChangeTimeTask changeTimeTask;

    @Override
    protected int getLayout() {
        return R.layout.f3_activity_time_clock;
    }

    @Override
    protected void initData() {
        timeLast = (TextView) findViewById(R.id.time_last);
        isFromSetting=getIntent().getBooleanExtra(FROM_SETTING,false);
        notifyTime = PreferenceUtil.getIntance().getParkTime();
        long current = System.currentTimeMillis();
        // A deadline of 0, or one already past, starts no timer, so timer stays null and the text
        // keeps its layout value.
        if (notifyTime > current) {
            timer = new Timer();
            changeTimeTask = new ChangeTimeTask();
            // Delay 0 shows the first value at once, and the period is one second.
            timer.scheduleAtFixedRate(changeTimeTask, 0, 1000);
        }
        initListener();
    }

    private void initListener() {
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing 0 means a later open of this screen starts no countdown, because 0 is
                // never after the current time.
                PreferenceUtil.getIntance().setParkTime(0);
                F3ParkTimeAlertManager.getInstance().cancelClock();
                finish();
            }
        });
        findViewById(R.id.continue_clock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves both the stored deadline and the scheduled alert in place.
                finish();
            }
        });
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    private void setTime(String time) {
        // run() executes on the Timer's own thread, so the view change has to be posted to the UI
        // thread.
        runOnUiThread(() -> {
            timeLast.setText(time);
        });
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
            // For a deadline 90,000 ms away, lastTime is 90000 and goes to the formatter; once it
            // turns negative, the task stops the timer and closes the screen.
            long lastTime = notifyTime - System.currentTimeMillis();
            if (lastTime < 0) {
                timer.cancel();
                finish();
            } else {
                setTime(FindCarUtils.getHourMinusSecondFormat(lastTime));
            }
        }
    }

}
