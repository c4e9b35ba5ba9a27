/*
 * Lets the user pick an hours-and-minutes duration and turns it into an absolute alert timestamp.
 * On confirm it stores the timestamp through PreferenceUtil, arms F2ParkTimeAlertManager with it,
 * and replaces this screen with TimeClockActivity, flagged FROM_SETTING. The two picker listeners
 * steer the minute picker away from 0 whenever the hour is 0. The hour listener toggles setAllZero
 * and raises a 0 minute value to 1, and the minute listener re-posts 1 when both pickers read 0.
 * The time field is reset and filled only inside the confirm click handler.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.NumberPickerView;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.PreferenceUtil;

public class TimeSettingActivity extends BaseRoavVivaActivity {
    @Override
    protected int getLayout() {
        return R.layout.f2_activity_time_setting;
    }


    NumberPickerView hourPicker;
    NumberPickerView minusPicker;
    TextView setUpTime;

    @Override
    protected void initData() {
        hourPicker = (NumberPickerView) findViewById(R.id.hour_picker);
        minusPicker = (NumberPickerView) findViewById(R.id.minus_picker);
        setUpTime = (TextView) findViewById(R.id.set_up_time);
        // Starting at minute 1 with setAllZero(false) matches the state the hour listener sets for
        // hour 0.
        minusPicker.setValue(1);
        minusPicker.setAllZero(false);
        hourPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                if (newVal == 0) {
                    minusPicker.setAllZero(false);
                    if (minusPicker.getValue() == 0) {
                        minusPicker.setValue(1);
                    }
                } else {
                    minusPicker.setAllZero(true);
                }
                // The f2_hour hint is used only when exactly one hour is selected; every other
                // value, including 0, gets f2_hour_hint.
                if (newVal == 1) {
                    hourPicker.setHintText(getString(R.string.f2_hour));
                } else {
                    hourPicker.setHintText(getString(R.string.f2_hour_hint));
                }
            }
        });
        minusPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                int hourPickerValue = hourPicker.getValue();
                LogUtil.d(TAG, "minusPicker onValueChange:" + newVal + "hourPickerValue:" + hourPickerValue);
                // Only the combination of both pickers at 0 triggers a correction. The 100 ms
                // delay applies setValue(1) after the current change has been handled, not from
                // inside the picker's own callback.
                if (newVal == 0 && hourPickerValue == 0) {
                    LogUtil.d(TAG, "set minus value 1");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            minusPicker.setValue(1);
                        }
                    }, 100);
                }
            }
        });
        initListener();
    }

    private long time;

    private void initListener() {
        findViewById(R.id.set_up_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time = 0;
                try {
                    // The displayed picker text is parsed as the number; a non-numeric entry
                    // throws, and the early return leaves the click with no effect.
                    int hour = Integer.parseInt(hourPicker.getContentByCurrValue());
                    // Example: 2 hours and 15 minutes gives 7,200,000 + 900,000 = 8,100,000 ms
                    // added to the current time. The multiplication is int arithmetic and fits for
                    // hour values up to 596.
                    time = hour * 60 * 60 * 1000;
                    int minus = Integer.parseInt(minusPicker.getContentByCurrValue());
                    time += (minus * 60 * 1000) + System.currentTimeMillis();
                } catch (Exception e) {
                    return;
                }
                // Any positive duration passes. A total of 0 leaves time equal to an earlier clock
                // reading, which is never later than now, so the screen closes without storing or
                // arming anything.
                if (time > System.currentTimeMillis()) {
                    PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
                    preferenceUtil.setParkTime(time);
                    F2ParkTimeAlertManager.getInstance().setAlertClock(time);
                    startTimeClockActivity();
                } else {
                    finish();
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Finishing after the start means back navigation from the countdown does not return to the
     * pickers.
     */
    private void startTimeClockActivity() {
        Intent intent = new Intent(TimeSettingActivity.this, TimeClockActivity.class);
        intent.putExtra(TimeClockActivity.FROM_SETTING, true);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }
}
