/*
 * A settings screen for the car finder with a parking-notice switch and a meters or feet choice.
 * Both are read back from PreferenceUtil on every onStart and written back when the user changes
 * them. The switch can only be turned on while the system allows this app's notifications, and
 * unit changes are also pushed to FindCarConfigManager.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;
import com.zenvaria.app.roav.fmplayer_f3.widget.switchbutton.SwitchButton;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

public class CarFinderActivity extends BaseAppCompatActivity {

    private TitleView titleView;
    private RadioGroup distanceUnitRg;
    private SwitchButton parkingNoticeSb;
    /**
     * Assigned in initViewData during onStart. The listeners attached earlier in
     * initViewsAndEvents use it.
     */
    private PreferenceUtil preferenceUtil;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_car_finder;
    }

    @Override
    protected void initViewsAndEvents() {
        titleView = findViewById(R.id.title_view);
        distanceUnitRg = findViewById(R.id.rg_distance_unit);
        parkingNoticeSb = findViewById(R.id.sb_parking_notice);
        initViewListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing on every start picks up a notification permission changed in system settings
        // while the user was away.
        initViewData();
    }

    private void initViewData() {
        preferenceUtil = PreferenceUtil.getIntance();
        boolean openParkingNotice = preferenceUtil.getParkingNotice();
        // True means feet: it checks rb_foot here, and the radio listener maps rb_foot back to
        // true and FEET_UNIT.
        boolean useMeters = preferenceUtil.getDistanceUnit();
        boolean isEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // With notifications turned off at the system level, the switch is shown off whatever the
        // stored preference is, and the stored value is left unchanged.
        if (isEnabled) {
            parkingNoticeSb.setCheckedNoEvent(openParkingNotice);
        } else {
            parkingNoticeSb.setCheckedNoEvent(false);
        }

        if (useMeters) {
            // RadioGroup.check calls the change listener when the selection changes, so restoring
            // the unit here can also re-save it and send it to FindCarConfigManager.
            distanceUnitRg.check(R.id.rb_foot);
        } else {
            distanceUnitRg.check(R.id.rb_meter);
        }
    }

    private void initViewListener() {
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View leftView) {
                finish();
            }

            @Override
            public void onCenterViewClick(View centerView) {

            }

            @Override
            public void onRightViewClick(View rightView) {

            }
        });

        parkingNoticeSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Permission is checked again on each toggle, because it can change after onStart.
                boolean isEnabled = NotificationManagerCompat.from(CarFinderActivity.this).areNotificationsEnabled();
                if (!isEnabled) {
                    // Without notification permission the switch is flipped back to its previous
                    // state and the user is sent toward settings. The preference is not written.
                    parkingNoticeSb.setChecked(!isChecked);
                    showOpenNotificationDialog();
                } else {
                    preferenceUtil.setParkingNotice(isChecked);
                }
            }
        });

        distanceUnitRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_meter) {
                    preferenceUtil.setDistanceUnit(false);
                } else if (checkedId == R.id.rb_foot) {
                    preferenceUtil.setDistanceUnit(true);
                }
                // The unit is read back from the preference just saved. A checked id that matches
                // neither button leaves the preference as it was but still sends the current unit
                // again.
                FindCarConfigManager.getInstance().switchDistanceUnit(preferenceUtil.getDistanceUnit() ? FindCarConfigManager.FEET_UNIT : FindCarConfigManager.METER_UNIT);
            }
        });
    }

    private void showOpenNotificationDialog() {
        // Shows the shared dialog that points the user to the system permission settings for
        // notifications.
        UiUtils.showGoPermissionSettingDialog(this, getString(R.string.f2_parking_notice), getString(R.string.f2_open_notification_content));
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }
}
