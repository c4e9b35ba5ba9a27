/*
 * Settings screen for location and reconnect tuning: keep-alive intervals, locating time, location
 * accuracy, background location requests and the process state used while locating. initData binds
 * the views. onCreate then calls one init method per setting, and each loads the saved value into
 * its field and adds a click handler that parses, checks and saves the input. Intervals and
 * locating time are typed in seconds and stored in milliseconds, while accuracy is stored as
 * typed. Values are kept in PreferenceUtil or in the SPHelper store named "f4-app".
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f3.widget.CheckableImageView;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.location.output.LocationUtils;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.ui.UIKit;

public class SettingConfigActivity extends BaseRoavVivaActivity {

    EditText visibleInterval;
    EditText backInterval;
    Button visibleIntervalSetting;
    Button backIntervalSetting;
    EditText locatingTime;
    Button locatingTimeSetting;
    EditText locationAccurate;
    Button locationAccurateSetting;
    EditText locationBackInterval;
    CheckableImageView backLocationReqSwitch;
    private PreferenceUtil preferenceUtil;
    /**
     * True is shown and saved as "foreground", false as "background".
     */
    private boolean processState;
    private Button locatintState;


    @Override
    protected int getLayout() {
        return R.layout.f3_activity_setting_config;
    }

    @Override
    protected void initData() {
        visibleInterval =  findViewById(R.id.visible_interval);
        backInterval =  findViewById(R.id.back_interval);
        visibleIntervalSetting = findViewById(R.id.visible_interval_setting);
        backIntervalSetting =  findViewById(R.id.back_interval_setting);

        locatingTime = findViewById(R.id.locating_time);
        locatingTimeSetting = findViewById(R.id.locating_time_setting);
        locationAccurate = findViewById(R.id.location_accurate);
        locationAccurateSetting = findViewById(R.id.location_accurate_setting);
        locationBackInterval =  findViewById(R.id.location_back_interval);
        backLocationReqSwitch = (CheckableImageView) findViewById(R.id.back_location_req_switch);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceUtil = PreferenceUtil.getIntance();
        // These init methods run after super.onCreate and use the view fields assigned in
        // initData.
        initVisibleKeepAliveIntervalSetting();
        initBackKeepAliveIntervalSetting();

        initLocatingTime();
        initLocationAccurate();
        initBackReq();
        initLocationBackInterval();
        initLocatingState();
    }


    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }

    private void initLocatingState() {
        locatintState = findViewById(R.id.locating_state);
        processState = preferenceUtil.isProcessStateWhenLocating();
           String state = processState ?
                   "foreground" : "background";
           locatintState.setText(state);
           locatintState.setOnClickListener(v -> {
               // Each tap flips the value, saves it at once and updates the button label to match.
               processState = !processState;
               preferenceUtil.setProcessStateWhenLocating(processState);
               String state2  = processState ?
                       "foreground" : "background";
               locatintState.setText(state2);
               UIKit.showToast(this, "success switch process State");
           });
    }

    private void initBackReq() {
        boolean isBackLocationReq = preferenceUtil.isBackGroundLocationRequestRun();
        backLocationReqSwitch.setChecked(isBackLocationReq);
        backLocationReqSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is toggled first, so the saved value matches the state the user now
                // sees.
                backLocationReqSwitch.toggle();
                preferenceUtil.setBackGroundLocationRequestRun(backLocationReqSwitch.isChecked());
                UIKit.showToast(SettingConfigActivity.this, "success switch back request");
            }
        });
    }

    private void initLocationBackInterval() {
        long currentInterval = preferenceUtil.getBackGroundLocationRequestInterval();
        // Stored in milliseconds and shown in seconds; for example, 5000 is shown as 5.
        locationBackInterval.setText(String.valueOf(currentInterval/1000));
        findViewById(R.id.location_back_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 when parsing fails, so empty or invalid input, and a typed 0, save
                // nothing and show no message.
                int setInterval = 0;
                try {
                    setInterval = Integer.parseInt(locationBackInterval.getText().toString().trim()) * 1000;
                } catch (Exception e) {
                }
                if (setInterval != 0) {
                    // Values up to 2 seconds are rejected: "2" gives 2000 and shows a warning, "3"
                    // gives 3000 and is saved. Negative input is rejected too.
                    if (setInterval <= 2000) {
                        Toast.makeText(SettingConfigActivity.this,
                                "back Interval need longer than 2 seconds", Toast.LENGTH_SHORT).show();
                    } else {
                        preferenceUtil.setBackGroundLocationRequestInterval(setInterval);
                        Toast.makeText(SettingConfigActivity.this, "success set back location Interval ",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void initLocationAccurate() {
        final SPHelper spHelper = SPHelper.get(this, "f4-app");
        // Falls back to 100 when nothing has been saved yet.
        int lastLocatingAccurate = spHelper.getInt("LOCATING_ACCURATE", 100);
        locationAccurate.setText(String.valueOf(lastLocatingAccurate));
        locationAccurateSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentLocatingAccurate = 0;
                try {
                    currentLocatingAccurate = Integer.parseInt(locationAccurate.getText().toString().trim());
                } catch (Exception ignored) {

                }
                // 0 or unparsable input is not saved; any other integer, including a negative one,
                // is saved.
                if (currentLocatingAccurate != 0) {
                    spHelper.putInt("LOCATING_ACCURATE", currentLocatingAccurate).commit();
                    Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
                    // Besides being saved, the value is written straight into LocationUtils.acc.
                    LocationUtils.acc = currentLocatingAccurate;
                }
            }
        });
    }

    private void initLocatingTime() {
        // Integer division drops any fraction, so a stored 2500 is shown as 2.
        int lastLocatingTime = preferenceUtil.getLocatingTime() / 1000;
        locatingTime.setText(String.valueOf(lastLocatingTime));
        locatingTimeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that fails to parse is not saved.
                int currentLocatingTime = 0;
                try {
                    currentLocatingTime = Integer.parseInt(locatingTime.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                preferenceUtil.setLocatingTime(currentLocatingTime * 1000);
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initBackKeepAliveIntervalSetting() {
        final SPHelper spHelper = SPHelper.get(this, "f4-app");
        // Defaults to 120000 ms, which is shown as 120.
        int backTime = spHelper.getInt("backAutoConnectInterval", 120 * 1000) / 1000;
        backInterval.setText(String.valueOf(backTime));
        findViewById(R.id.back_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int settingBackGround = 0;
                try {
                    settingBackGround = Integer.parseInt(backInterval.getText().toString().trim());

                } catch (Exception e) {
                }
                // Unparsable input stays 0 and is rejected here. The limit is inclusive: "20" is
                // saved as 20000 ms, "19" is refused.
                if (settingBackGround < 20) {
                    Toast.makeText(SettingConfigActivity.this, "Interval Time Must More than 20s.", Toast.LENGTH_SHORT).show();
                } else {
                    spHelper.putInt("backAutoConnectInterval", settingBackGround * 1000).commit();
                    Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initVisibleKeepAliveIntervalSetting() {
        final SPHelper spHelper = SPHelper.get(this, "f4-app");
        // Defaults to 60000 ms, which is shown as 60.
        int visibleTime = spHelper.getInt("visibleAutoConnectInterval", 60 * 1000) / 1000;
        visibleInterval.setText(String.valueOf(visibleTime));
        findViewById(R.id.visible_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int settingVisible = 0;
                try {
                    settingVisible = Integer.parseInt(visibleInterval.getText().toString().trim());

                } catch (Exception e) {

                }
                // Same check as the background interval: unparsable input and values under 20 are
                // refused, and 20 or more is saved in milliseconds.
                if (settingVisible < 20) {
                    Toast.makeText(SettingConfigActivity.this, "Interval Time Must More than 20s.", Toast.LENGTH_SHORT).show();
                } else {
                    spHelper.putInt("visibleAutoConnectInterval", settingVisible * 1000).commit();
                    Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
