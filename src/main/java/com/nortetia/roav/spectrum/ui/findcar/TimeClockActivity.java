/*
 * Shows a countdown to the parking deadline, which is stored in milliseconds under "park_time" in
 * the "f4-app" preferences. When the deadline lies in the future, a Timer runs ChangeTimeTask
 * every 1000 ms, starting at once. Each tick formats the remaining time and posts it to the UI
 * thread. Cancelling clears the stored deadline and the alert; continuing only closes the screen,
 * so the alert stays set. onDestroy stops the timer.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.util.ParkTimeAlertManager;
import com.nortetia.roav.utils.storage.SPHelper;

import java.util.Timer;
import java.util.TimerTask;

public class TimeClockActivity extends BaseRoavVivaActivity {

    public static final String FROM_SETTING ="from_setting";
    TextView timeLast;
    TextView cancelTv;
    ImageView continueClock;
    private SPHelper spHelper;
    private ChangeTimeTask changeTimeTask;
    private Timer timer;
    private long notifyTime;
    private boolean isFromSetting=false;
    @Override
    protected int getLayout() {
        return R.layout.activity_time_clock;
    }

    @Override
    protected void initViews() {
        timeLast=findViewById(R.id.time_last);
        cancelTv=findViewById(R.id.cancel);
        continueClock=findViewById(R.id.continue_clock);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromSetting=getIntent().getBooleanExtra(FROM_SETTING,false);
        SPHelper spHelper = SPHelper.get(this, "f4-app");
        notifyTime = spHelper.getLong("park_time", 0);
        long currentTime=System.currentTimeMillis();
        // A stored 0 or a past deadline starts no timer, so the text keeps its layout value.
        if (notifyTime>currentTime) {
            timer = new Timer();
            changeTimeTask = new ChangeTimeTask();
            timer.scheduleAtFixedRate(changeTimeTask, 0, 1000);
        }
        initListener();
    }

    private void initListener() {
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTime();
            }
        });
        continueClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueClock();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null when no countdown was started.
        if (timer!=null) {
            timer.purge();
            timer.cancel();
        }
    }

    public void cancelTime(){
        // Writing 0 makes any later opening find no future deadline. ParkTimeAlertManager is then
        // told to cancel its alert.
        SPHelper.get(this,"f4-app").putLong("park_time",0).commit();
        ParkTimeAlertManager.getInstance().cancelClock();
        finish();
    }
    public void continueClock(){
        finish();
    }
    private void setTime(final String hourFormat) {
            runOnUiThread(() -> timeLast.setText(hourFormat));
    }

    class ChangeTimeTask extends TimerTask {

        @Override
        public void run() {
            // For example, notifyTime equal to now + 90,000 passes 90,000 ms to the formatter.
            // Once the value goes negative, the timer stops and the screen closes from the timer
            // thread.
            long temp = notifyTime - System.currentTimeMillis();
            if (temp < 0) {
                timer.cancel();
                finish();
            } else {
                String time = FindCarUtils.getHourMinusSecondFormat(temp);
                setTime(time);
            }
        }

    }
}
