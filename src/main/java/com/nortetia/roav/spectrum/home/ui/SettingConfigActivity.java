/*
 * Settings screen for location and auto-connect tuning, backed by the SPHelper store named
 * "f4-app". onCreate opens the store first, then each init method reads one stored value, shows it
 * in its field and attaches a save listener. Time values are kept in milliseconds but shown and
 * typed in whole seconds, so each init divides by 1000 for display and each listener multiplies by
 * 1000 before saving. Accuracy is the only number stored exactly as typed. The two toggles flip a
 * stored boolean on each tap and save it straight away.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortetia.roav.location.output.LocationUtils;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f3.widget.CheckableImageView;
import com.nortetia.roav.utils.storage.SPHelper;
import com.nortetia.roav.utils.ui.UIKit;

public class SettingConfigActivity extends BaseRoavVivaActivity {
    EditText visibleInterval;
	EditText backInterval;
	EditText locatingTime;
	EditText locationAccurate;
	EditText locationBackInterval;
	Button visibleIntervalSetting;
	Button backIntervalSetting;
	Button locatingTimeSetting;
	Button locationAccurateSetting;
	CheckableImageView backLocationReqSwitch;
	/**
	 * Button whose label mirrors processState; it is bound in initLocatingState rather than
	 * initViews.
	 */
	private Button locatintState;
	/**
	 * In-memory copy of "processStateWhenLocating"; true is shown as "foreground" and false as
	 * "background".
	 */
	private boolean processState;

	/**
	 * Opened in onCreate; every init method and click listener reads or writes through it, so it
	 * must be set before any of them run.
	 */
	private SPHelper spHelper;
	@Override
	protected int getLayout() {
		return R.layout.activity_setting_config;
	}

	@Override
	protected void initViews() {
		// Binds the fields that the init methods called from onCreate read, so those methods
		// depend on these assignments having happened first.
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
		super.onCreate(savedInstanceState);
		// Must come before the init calls below, because each of them reads its starting value
		// from this store.
		spHelper = SPHelper.get(this, "f4-app");
		initVisibleKeepAliveIntervalSetting();
		initBackKeepAliveIntervalSetting();
		initLocatingTime();
		initLocationAccurate();
		initBackReq();
		initLocationBackInterval();
		initLocatingState();
	}

	private void initLocatingState() {
		locatintState = ((Button) findViewById(R.id.locating_state));

		// Defaults to true ("foreground") when nothing has been saved yet.
		processState = spHelper.getBoolean(
				"processStateWhenLocating", true);

		String state = processState ? "foreground" : "background";
		locatintState.setText(state);
		// Each tap inverts the flag, saves it synchronously with commit and relabels the button,
		// so the label always matches the stored value.
		locatintState.setOnClickListener(v -> {
            processState = !processState;
            spHelper.putBoolean("processStateWhenLocating",
                    processState).commit();
            String stateName = processState ? "foreground" : "background";
            locatintState.setText(stateName);
            UIKit.showToast(this, "success switch process State");
        });
	}


	private void initBackReq(){
		boolean isBackLocationReq = spHelper.getBoolean("isBackGroundLocationRequestRun", true);
		backLocationReqSwitch.setChecked(isBackLocationReq);
		backLocationReqSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored value is read back from the view after toggling, so the saved boolean
				// is always the new checked state.
				backLocationReqSwitch.toggle();
				spHelper.putBoolean("isBackGroundLocationRequestRun", backLocationReqSwitch.isChecked()).commit();
				UIKit.showToast(SettingConfigActivity.this, "success switch back request");
			}
		});
	}

	private void initLocationBackInterval() {
		// Stored as a long in milliseconds; the 60000 default is shown as 60 seconds.
		long currentInterval = spHelper.getLong(
				"backGroundLocationRequestInterval",
				60000L);
		locationBackInterval.setText(String.valueOf(currentInterval/1000));
		findViewById(R.id.location_back_interval_setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stays 0 when parsing fails; 0 is then treated as "no input" and ignored
						// with no toast.
						int settingBackGround = 0;
						try {
							settingBackGround = Integer
                                    .parseInt(locationBackInterval
                                            .getText().toString().trim()) * 1000;
						} catch (Exception e) {
						}
						if (settingBackGround != 0) {
							// The check is in milliseconds: typing 2 gives 2000 and is rejected,
							// while typing 3 gives 3000 and is saved. Any negative entry is
							// rejected here too.
							if (settingBackGround <= 2000) {
								Toast.makeText(
										SettingConfigActivity.this,
										"back Interval need longer than 2 seconds",
										Toast.LENGTH_SHORT).show();
							} else {
								// The int value widens to long, and apply saves in the background,
								// unlike the commit calls elsewhere in this class.
								spHelper.putLong(
										"backGroundLocationRequestInterval",
										settingBackGround).apply();
								Toast.makeText(
										SettingConfigActivity.this,
										"success set back location Interval ",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	private void initLocationAccurate() {
		// Unlike the time settings, this is stored and shown as the raw number with no seconds
		// conversion; 100 is the default.
		int lastLocatingAccurate = spHelper.getInt(
				"LOCATING_ACCURATE", 100);
		locationAccurate.setText(String.valueOf(lastLocatingAccurate));
		locationAccurateSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentLocatingAccurate = 0;
				try {
					currentLocatingAccurate = Integer.parseInt(locationAccurate
							.getText().toString().trim());
				} catch (Exception e) {
				}
				// A parse failure leaves 0, and a typed 0 is also skipped, so neither one
				// overwrites the stored accuracy. Negative numbers pass this check.
				if (currentLocatingAccurate != 0) {
					spHelper.putInt("LOCATING_ACCURATE",
							currentLocatingAccurate).commit();
					Toast.makeText(SettingConfigActivity.this, "Success Setting",
							Toast.LENGTH_SHORT).show();
					// Also pushes the new value into LocationUtils.acc, so code reading that
					// static field sees it without re-reading preferences.
					LocationUtils.acc = currentLocatingAccurate;
				}
			}
		});
	}

	private void initLocatingTime() {
		// Stored in milliseconds; the 15000 default displays as 15.
		int lastLocatingTime = spHelper.getInt("LOCATING_TIME", 15000)/1000;
		locatingTime.setText(String.valueOf(lastLocatingTime));
		locatingTimeSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentLocatingTime = 0;
				try {
					currentLocatingTime = Integer.parseInt(locatingTime
							.getText().toString().trim());
				} catch (Exception e) {
					return;
				}
				// Empty or non-numeric input is not saved.
				spHelper.putInt(
						"LOCATING_TIME",
                        currentLocatingTime*1000).commit();
				Toast.makeText(SettingConfigActivity.this, "Success Setting",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initBackKeepAliveIntervalSetting() {
		// The 120 * 1000 default is shown as 120 seconds.
		int backTime = spHelper.getInt(
				"backAutoConnectInterval",
				120 * 1000) / 1000;
		backInterval.setText(String.valueOf(backTime));
		findViewById(R.id.back_interval_setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int settingBackGround = 0;
						try {
							settingBackGround = Integer
									.parseInt(backInterval.getText().toString()
											.trim());
						} catch (Exception e) {
						}
						// Failed parsing leaves 0, which falls into this branch, so bad input
						// shows the same message. 19 is rejected; 20 is accepted and saved as
						// 20000 ms.
						if (settingBackGround < 20) {
							Toast.makeText(SettingConfigActivity.this,
											"Interval Time Must More than 20s.",
											Toast.LENGTH_SHORT).show();
						} else {
							spHelper.putInt(
									"backAutoConnectInterval",
                                    settingBackGround*1000).commit();
							Toast.makeText(
									SettingConfigActivity.this,
									"Success Setting", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	private void initVisibleKeepAliveIntervalSetting() {
		// Same scheme as the background interval, with a 60-second default and the same 20-second
		// minimum.
		int visibleTime = spHelper.getInt(
				"visibleAutoConnectInterval",
				60 * 1000) / 1000;
		visibleInterval.setText(String.valueOf(visibleTime));
		findViewById(R.id.visible_interval_setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int settingVisible = 0;
						try {
							settingVisible = Integer.parseInt(
									visibleInterval.getText().toString().trim());
						} catch (Exception e) {
						}
						if (settingVisible < 20) {
							Toast.makeText(
									SettingConfigActivity.this,
									"Interval Time Must More than 20s.",
									Toast.LENGTH_SHORT).show();
						} else {
							spHelper.putInt(
									"visibleAutoConnectInterval",
                                    settingVisible*1000).commit();
							Toast.makeText(SettingConfigActivity.this,
									"Success Setting", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}
}
