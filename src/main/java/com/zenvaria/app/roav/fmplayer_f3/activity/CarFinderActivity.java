/*
 * Settings screen for the parking notice and the distance unit used by the car finder. Listeners
 * are attached once in initViewsAndEvents, and initViewData reloads both controls from
 * PreferenceUtil in every onStart. The parking switch is shown and saved as on only while the
 * app's notifications are enabled; otherwise it is held off and a dialog points the user to
 * settings. Choosing meters or feet saves the choice and passes the matching unit to
 * FindCarConfigManager.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.zenvaria.app.roav.fmplayer_f3.widget.switchbutton.SwitchButton;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

/**
 * <pre>
 * desc   : 停车提醒
 * </pre>
 */
public class CarFinderActivity extends BaseAppCompatActivity {

    private TitleView titleView;
    private PreferenceUtil preferenceUtil;
    private SwitchButton parkingNoticeSb;
    private RadioGroup distanceUnitRg;
    private SwitchButton locateAccuracySb;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_car_finder;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected void initViewsAndEvents() {
        titleView = (TitleView) findViewById(R.id.title_view);
        distanceUnitRg = (RadioGroup) findViewById(R.id.rg_distance_unit);
        parkingNoticeSb = (SwitchButton) findViewById(R.id.sb_parking_notice);
        initViewListener();

    }


    /**
     * Reloading here rather than once means changes made elsewhere, such as enabling notifications
     * in system settings, show up when the screen becomes visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initViewData();
    }

    /**
     * preferenceUtil is first assigned here; the listeners below read it, so they rely on this
     * running before any user input.
     */
    private void initViewData() {
        preferenceUtil = PreferenceUtil.getIntance();
        boolean parkingNotice = preferenceUtil.getParkingNotice();
        boolean footDistanceUnit = preferenceUtil.getDistanceUnit();
        boolean isEnable = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // With notifications disabled the switch is shown off while the stored preference is left
        // as is.
        if (isEnable) {
            parkingNoticeSb.setCheckedNoEvent(parkingNotice);
        } else {
            parkingNoticeSb.setCheckedNoEvent(false);
        }
        if (footDistanceUnit) {
            // RadioGroup.check notifies an attached OnCheckedChangeListener when the checked
            // button changes, so this can rewrite the same unit and call switchDistanceUnit.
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
                // Notification permission is rechecked on every toggle; when it is off the new
                // state is not saved, the switch is set back to its previous state and the
                // settings dialog opens.
                boolean isEnable = NotificationManagerCompat.from(CarFinderActivity.this).areNotificationsEnabled();
                if (isEnable) {
                    preferenceUtil.setParkingNotice(isChecked);
                } else {
                    parkingNoticeSb.setChecked(!isChecked);
                    CarFinderActivity.this.showOpenNotificationDialog();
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
                // The unit is read back from preferences, so an id other than the two buttons,
                // such as -1 after the group is cleared, leaves the saved unit as is and resends
                // it. E.g. rb_foot saves true and sends FEET_UNIT.
                FindCarConfigManager.getInstance().switchDistanceUnit(preferenceUtil.getDistanceUnit() ? FindCarConfigManager.FEET_UNIT : FindCarConfigManager.METER_UNIT);
            }
        });
    }

    private void showOpenNotificationDialog() {
        UiUtils.showGoPermissionSettingDialog(this, getString(R.string.f3_parking_notice), getString(R.string.f3_open_notification_content));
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
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }
}
