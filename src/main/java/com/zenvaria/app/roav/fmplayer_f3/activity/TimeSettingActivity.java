/*
 * Turns an hour and minute choice into an absolute deadline, saves it as the park time, schedules
 * the alert through F3ParkTimeAlertManager and then opens TimeClockActivity to show the countdown.
 * The two picker listeners keep the pair from resting at zero hours and zero minutes by putting
 * the minute picker back to 1 whenever both are 0. The set-up click builds the duration from the
 * displayed picker texts, not from their indices, and adds it to the current time.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.NumberPickerView;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.PreferenceUtil;

public class TimeSettingActivity extends BaseRoavVivaActivity {
    NumberPickerView hourPicker;
    NumberPickerView minusPicker;
    TextView setUpTime;
    private long time;

    @Override
    protected int getLayout() {
        return R.layout.f3_activity_time_setting;
    }

    @Override
    protected void initData() {
        hourPicker = (NumberPickerView) findViewById(R.id.hour_picker);
        minusPicker = (NumberPickerView) findViewById(R.id.minus_picker);
        setUpTime = (TextView) findViewById(R.id.set_up_time);

        // The minute picker starts at 1 so that the first choice is not a zero-minute duration.
        minusPicker.setValue(1);
        minusPicker.setAllZero(false);
        hourPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView numberPickerView, int i, int newVal) {
                // With zero hours the minute picker gets setAllZero(false) and a minute of 0 is
                // raised to 1; any other hour gets setAllZero(true).
                if (newVal==0){
                    minusPicker.setAllZero(false);
                    if(minusPicker.getValue()==0){
                        minusPicker.setValue(1);
                    }
                }else {
                    minusPicker.setAllZero(true);
                }
                // Exactly one hour uses the f3_hour hint; every other value, 0 included, uses
                // f3_hour_hint.
                if (newVal==1){
                    hourPicker.setHintText(getString(R.string.f3_hour));
                }else {
                    hourPicker.setHintText(getString(R.string.f3_hour_hint));
                }
            }
        });
        minusPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView numberPickerView, int i, int newValue) {
                int hourPickerValue=hourPicker.getValue();
                LogUtil.d(TAG,"minusPicker onValueChange:"+newValue+"hourPickerValue:"+hourPickerValue);
                // The same zero-hours, zero-minutes guard from the minute side, but here the reset
                // is posted through handler and applied 100 ms later rather than inside this
                // callback.
                if (newValue==0&&hourPickerValue==0){
                    LogUtil.d(TAG,"set minus value 1");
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

    private void initListener() {
        findViewById(R.id.set_up_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time=0;
                try{
                    // If a picker text does not parse as an integer, the click returns without
                    // saving or closing anything.
                    int hour=Integer.parseInt(hourPicker.getContentByCurrValue());
                    // Example: 2 hours and 30 minutes give 7,200,000 + 1,800,000 = 9,000,000 ms,
                    // which is added to the current time to form the deadline.
                    time=hour*60*60*1000;
                    int minus=Integer.parseInt(minusPicker.getContentByCurrValue());
                    time+=minus*60*1000+System.currentTimeMillis();
                }catch (Exception e){
                    return;
                }

                // A zero duration leaves time at or before this fresh clock reading, so the screen
                // just closes and nothing is saved.
                if(time>System.currentTimeMillis()){
                    PreferenceUtil preferenceUtil=PreferenceUtil.getIntance();
                    // TimeClockActivity reads this stored value back as its countdown target.
                    preferenceUtil.setParkTime(time);
                    F3ParkTimeAlertManager.getInstance().setAlertClock(time);
                    startTimeClockActivity();
                }else {
                    finish();
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Marks the clock screen as opened from here; this screen then finishes, so Back does not
     * return to it.
     */
    private void startTimeClockActivity(){
        Intent intent=new Intent(this,TimeClockActivity.class);
        intent.putExtra(TimeClockActivity.FROM_SETTING,true);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

}
