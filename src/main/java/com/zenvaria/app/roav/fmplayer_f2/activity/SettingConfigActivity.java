/*
 * Settings screen for location and keep-alive values. Each init method shows the stored value and
 * installs a click handler that parses the edited text, checks it and writes it back. Times are
 * shown in seconds but stored in milliseconds. Some values live in PreferenceUtil and others in
 * the "f4-app" SPHelper store. The locating accuracy is also pushed straight into
 * LocationUtils.acc.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.base.BaseRoavVivaActivity;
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
    private Button locatintState;
    /**
     * Mirrors the stored process-state preference: true is shown as "foreground" and false as
     * "background".
     */
    private boolean processState;

    @Override
    protected int getLayout() {
        return R.layout.f2_activity_setting_config;
    }

    @Override
    protected void initData() {
        visibleInterval = (EditText) findViewById(R.id.visible_interval);
        backInterval = (EditText) findViewById(R.id.back_interval);
        visibleIntervalSetting = (Button) findViewById(R.id.visible_interval_setting);
        backIntervalSetting = (Button) findViewById(R.id.back_interval_setting);

        locatingTime = (EditText) findViewById(R.id.locating_time);
        locatingTimeSetting = (Button) findViewById(R.id.locating_time_setting);
        locationAccurate = (EditText) findViewById(R.id.location_accurate);
        locationAccurateSetting = (Button) findViewById(R.id.location_accurate_setting);

        locationBackInterval = (EditText) findViewById(R.id.location_back_interval);
        backLocationReqSwitch = (CheckableImageView) findViewById(R.id.back_location_req_switch);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The init methods below use the fields bound in initData, so those must be set by the
        // time super.onCreate returns.
        super.onCreate(savedInstanceState);
        preferenceUtil = PreferenceUtil.getIntance();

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
        locatintState = (Button) findViewById(R.id.locating_state);
        processState = preferenceUtil.isProcessStateWhenLocating();
        String processStateString = "foreground";
        if (!processState) processStateString = "background";
        locatintState.setText(processStateString);
        locatintState.setOnClickListener(v -> {
            // The flag is flipped, saved and shown again in one step, so the label always matches
            // the saved value.
            processState = !processState;
            preferenceUtil.setProcessStateWhenLocating(processState);
            String tempState = "foreground";
            if (!processState) tempState = "background";
            locatintState.setText(tempState);
            UIKit.showToast(this, "success switch process State");
        });
    }


    private void initBackReq() {
        boolean isBackLocationReq = preferenceUtil.isBackGroundLocationRequestRun();
        backLocationReqSwitch.setChecked(isBackLocationReq);
        backLocationReqSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is toggled first, and its new checked state is what gets saved.
                backLocationReqSwitch.toggle();
                preferenceUtil.setBackGroundLocationRequestRun(backLocationReqSwitch.isChecked());
                UIKit.showToast(SettingConfigActivity.this, "success switch back request");
            }
        });
    }

    private void initLocationBackInterval() {
        long currentInterval = preferenceUtil.getBackGroundLocationRequestInterval();
        // The stored value is in milliseconds and is shown in seconds, so 30000 appears as "30".
        locationBackInterval.setText(String.valueOf(currentInterval / 1000));
        findViewById(R.id.location_back_interval_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 when parsing fails, so empty or non-numeric text returns silently.
                // Typing 0 does the same.
                int setInterval = 0;
                try {
                    setInterval = Integer.parseInt(locationBackInterval.getText().toString().trim()) * 1000;
                } catch (Exception e) {

                }
                if (setInterval == 0) return;
                // Entered seconds are multiplied by 1000 first. Input 1 or 2 (1000 or 2000 ms) is
                // rejected with a toast, and 3 is saved as 3000. Negative input also fails this
                // check.
                if (setInterval <= 2000) {
                    Toast.makeText(SettingConfigActivity.this, "back Interval need longer than 2 seconds", Toast.LENGTH_SHORT).show();
                } else {
                    preferenceUtil.setBackGroundLocationRequestInterval(setInterval);
                    Toast.makeText(SettingConfigActivity.this, "success set back location Interval ", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void initLocationAccurate() {
        final SPHelper spHelper = SPHelper.get(this, "f4-app");
        // Defaults to 100 when nothing has been saved yet. The value is shown exactly as stored,
        // with no unit conversion.
        int lastLocatingAccurate = spHelper.getInt("LOCATING_ACCURATE", 100);
        locationAccurate.setText(String.valueOf(lastLocatingAccurate));
        locationAccurateSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentLocatingAccurate = 0;
                try {
                    currentLocatingAccurate = Integer.parseInt(locationAccurate.getText().toString().trim());
                } catch (Exception e) {

                }

                // Zero and unparsable text are ignored. Any other integer, negative included, is
                // saved and also set on LocationUtils.acc so that it takes effect immediately.
                if (currentLocatingAccurate == 0) return;
                spHelper.putInt("LOCATING_ACCURATE", currentLocatingAccurate).commit();
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();
                LocationUtils.acc = currentLocatingAccurate;
            }
        });
    }

    private void initLocatingTime() {
        // Stored in milliseconds and shown in seconds, so 15000 appears as "15".
        int lastLocatingTime = preferenceUtil.getLocatingTime() / 1000;
        locatingTime.setText(String.valueOf(lastLocatingTime));
        locatingTimeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新定位超时时间
                int currentLocatingTime = 0;
                try {
                    currentLocatingTime = Integer.parseInt(locatingTime.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the other handlers, a parse failure returns right away. A parsed
                    // value is saved ×1000 with no range check, so 0 or negative values are stored
                    // too.
                    return;
                }
                preferenceUtil.setLocatingTime(currentLocatingTime * 1000);
                Toast.makeText(SettingConfigActivity.this, "Success Setting", Toast.LENGTH_SHORT).show();

            }
        });
    }


    private void initBackKeepAliveIntervalSetting() {
        final SPHelper spHelper = SPHelper.get(this, "f4-app");
        // The stored value is in milliseconds, with a default of 120 seconds. It is shown in
        // seconds.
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
                // A parse failure leaves 0, which fails this check and shows the toast. Values of
                // 20 or more are saved ×1000, so 30 becomes 30000.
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
        // Same scheme as the back interval, but under "visibleAutoConnectInterval" with a default
        // of 60 seconds.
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
                // Unparsable text counts as 0 and is rejected. For example, 45 is accepted and
                // saved as 45000.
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
