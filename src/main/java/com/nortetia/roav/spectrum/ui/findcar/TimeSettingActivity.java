/*
 * Lets the user choose hours and minutes. setupTime turns them into an absolute deadline, stores
 * it under "park_time", registers it with ParkTimeAlertManager and opens the countdown screen. The
 * two picker listeners keep the pair from reaching 0 hours and 0 minutes. When the hour is 0, a
 * zero minute is bumped back to 1. When the minute reaches 0 with the hour at 0, it is reset to 1
 * after 100 ms.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qc.app.common.event.AppLogs;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f3.utils.NumberPickerView;
import com.nortetia.roav.spectrum.util.ParkTimeAlertManager;
import com.nortetia.roav.utils.storage.SPHelper;

public class TimeSettingActivity extends BaseRoavVivaActivity {


    NumberPickerView hourPicker;
    NumberPickerView minusPicker;
    TextView setUpTime;
    ImageView cancelIv;
    private long time;
    @Override
    protected int getLayout() {
        return R.layout.activity_time_setting;
    }
    @Override
    protected void initViews() {
        hourPicker = findViewById(R.id.hour_picker);
        minusPicker = findViewById(R.id.minus_picker);
        setUpTime = findViewById(R.id.set_up_time);
        cancelIv=findViewById(R.id.cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pickers start at 0 hours and 1 minute. This matches the hour-is-0 state of the
        // listener below, which also calls setAllZero(false).
        minusPicker.setValue(1);
        minusPicker.setAllZero(false);
        hourPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // setAllZero is false only while the hour is 0. Moving the hour back to 0 also
                // lifts a 0 minute to 1.
                if (newVal == 0) {
                    minusPicker.setAllZero(false);
                    if (minusPicker.getValue() == 0) {
                        minusPicker.setValue(1);
                    }
                } else {
                    minusPicker.setAllZero(true);
                }
                // The hour hint uses one string when the value is exactly 1 and another for every
                // other value.
                if (newVal == 1) {
                    hourPicker.setHintText(getString(R.string.hour));
                } else {
                    hourPicker.setHintText(getString(R.string.hour_hint));
                }
            }
        });
        minusPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                int hourValue=hourPicker.getValue();
                AppLogs.d(TAG,"minusPicker onValueChange:"+newVal+"hourPickerValue:"+hourValue);
                if (newVal == 0&&hourValue==0) {
                    AppLogs.d(TAG,"set minus value 1");
                    // The reset is posted on the inherited handler with a 100 ms delay rather than
                    // applied inside the change callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            minusPicker.setValue(1);
                        }
                    },100);
                }
            }
        });
        initListener();
    }

    private void initListener(){
        setUpTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupTime();
            }
        });
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSet();
            }
        });
    }

    /**
     * 设置时间
     */
    public void setupTime(){
        // Parses the picker contents and adds both to the current time. For example, "2" and "30"
        // give 7,200,000 + 1,800,000 = 9,000,000 ms. A parse failure returns and leaves the screen
        // open.
        time=0;
        try {
            String hour=hourPicker.getContentByCurrValue();
            int hourInt=Integer.parseInt(hour);
            time=time+3600*1000*hourInt;

            String minus=minusPicker.getContentByCurrValue();
            int minusInt=Integer.parseInt(minus);
            time=time+1000*60*minusInt;
            time=time+System.currentTimeMillis();
        } catch (Exception e) {
            return;
        }
        // If the sum is not later than a fresh reading of the clock, nothing is saved and the
        // screen closes.
        if (time>System.currentTimeMillis()) {
            SPHelper.get(this,"f4-app").putLong("park_time",time).commit();
            ParkTimeAlertManager.getInstance().setAlertClock(time);
            startTimeClockActivity();
        } else {
            finish();
        }
    }
    /**
     * Passes FROM_SETTING as true, then finishes, so going back does not return to this screen.
     */
    private void startTimeClockActivity(){
        Intent intent=new Intent(this,TimeClockActivity.class);
        intent.putExtra(TimeClockActivity.FROM_SETTING,true);
        startActivity(intent);
        finish();
    }

    public void cancelSet() {
        finish();
    }
}
