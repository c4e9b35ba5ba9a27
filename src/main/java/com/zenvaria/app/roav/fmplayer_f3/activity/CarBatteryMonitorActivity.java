/*
 * Displays the car battery's latest voltage with a bad, check or good health card and a graph of
 * recent readings over a 7, 31 or 91 day span picked from a spinner. The activity acts as the
 * IVoltageView of a CarBatteryMonitorPresenter: it asks the presenter to refresh, and the
 * presenter calls back updateLastVoltage and updateLastVoltageList. The spinner index is saved in
 * PreferenceUtil and restored on start, while the day count itself is pushed to the presenter; the
 * last reading is kept so a tap on the health card can open VoltageExplanationActivity.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.presenter.CarBatteryMonitorPresenter;
import com.zenvaria.app.roav.fmplayer_f3.view.IVoltageView;
import com.zenvaria.app.roav.fmplayer_f3.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.VoltageGraph;
import com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner.NiceSpinner;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.util.Arrays;
import java.util.List;

public class CarBatteryMonitorActivity extends BaseAppCompatActivity implements IVoltageView {

    private TitleView titleView;
    private TextView healthState;
    private TextView voltageLevel;
    private NiceSpinner dateChoose;
    private VoltageGraph voltageGraph;
    private RelativeLayout healthContainer;
    private LinearLayout noDataContainer;
    private RelativeLayout hasDataContainer;

    private String[] showSpinnerDates;
    private CarBatteryMonitorPresenter presenter;
    /**
     * Latest reading received from the presenter; stays null until one arrives, which keeps the
     * health card from opening the explanation screen.
     */
    private VoltageEntity lastVoltageEntity;
    private PreferenceUtil preferenceUtil;
    /**
     * Day spans indexed by spinner position: 0 gives 7, 1 gives 31, 2 gives 91; the order must
     * match showSpinnerDates.
     */
    private int[] showDays = new int[]{7, 31, 91};
    /**
     * Starts at 7 but is replaced in initViewData by the presenter's value and in changeShowDay by
     * the chosen span.
     */
    private int showDay = 7;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_car_battery_monitor;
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
        healthState = (TextView) findViewById(R.id.health_state);
        voltageLevel = (TextView) findViewById(R.id.voltage_level);
        dateChoose = (NiceSpinner) findViewById(R.id.date_choose);
        voltageGraph = (VoltageGraph) findViewById(R.id.graph_view);
        healthContainer = (RelativeLayout) findViewById(R.id.health_container);
        noDataContainer = (LinearLayout) findViewById(R.id.no_data_contaienr);
        hasDataContainer = (RelativeLayout) findViewById(R.id.hasDataContainer);
        initViewData();
        initViewListener();
    }

    private void initViewListener() {
        healthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on the spectrum voltage card: opens only once a current reading exists.
                if (lastVoltageEntity != null) {
                    Intent toDetailIntent = new Intent(mContext, VoltageExplanationActivity.class);
                    // Passes both the voltage and its type, the same pair that
                    // VoltageUtil.getVoltageState uses to pick the health state below.
                    toDetailIntent.putExtra(VoltageExplanationActivity.VOLTAGE_LEVEL, lastVoltageEntity.getVoltage());
                    toDetailIntent.putExtra(VoltageExplanationActivity.VOLTAGE_TYPE, lastVoltageEntity.getVoltageType());
                    startActivity(toDetailIntent);
                }
            }
        });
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
        dateChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                changeShowDay(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the first span, 7 days, is used.
                changeShowDay(0);
            }
        });
    }

    /**
     * The saved value here is a spinner index, not a day count. The presenter is created with this
     * activity as its view before refreshVoltageData, and the spinner entries are attached before
     * the saved index is selected. initViewListener runs after this method, so no listener of this
     * activity is attached yet when that index is restored.
     */
    private void initViewData() {
        preferenceUtil = PreferenceUtil.getIntance();
        int day = preferenceUtil.getChangeShowDay();

        presenter = new CarBatteryMonitorPresenter(this);
        showDay = presenter.getChangeShowDay();
        presenter.refreshVoltageData();
        showSpinnerDates = new String[]{
                getString(R.string.f3_last_7_days),
                getString(R.string.f3_last_30_days),
                getString(R.string.f3_last_90_days)};
        dateChoose.attachDataSource(Arrays.asList(showSpinnerDates));
        dateChoose.setSelectedIndex(day);
    }

    @Override
    protected void onResume() {
        super.onResume();
        F3BluetoothStateManager.getInstance(this).setIsFirstVoltage();
    }

    /**
     * Sends a tracking event for the chosen span, maps the index through showDays, hands the day
     * count to the presenter and stores the index. E.g. index 1 sends BatteryMonitor_30days, sets
     * showDay to 31 and saves 1. An index outside 0 to 2 sends no event and then throws
     * ArrayIndexOutOfBoundsException on the showDays lookup.
     */
    private void changeShowDay(int index) {
        if (index == 0) {
            Tracker.sendEvent("BatteryMonitor", "BatteryMonitor_7days");
        } else if (index == 1) {
            Tracker.sendEvent("BatteryMonitor", "BatteryMonitor_30days");
        } else if (index == 2) {
            Tracker.sendEvent("BatteryMonitor", "BatteryMonitor_90days");
        }
        showDay = showDays[index];
        presenter.ChangeShowDay(showDay);
        preferenceUtil.setChangeShowDay(index);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dateChoose.hideChoose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is null if initViewData never ran, so destroy is only called on one that
        // exists.
        if (presenter != null) {
            presenter.destroy();
        }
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

    @Override
    public void updateLastVoltageList(List<VoltageEntity> voltageEntity) {
        // A null or empty list changes nothing, so whichever container is already visible stays; a
        // non-empty list switches to the graph and draws it for the current showDay.
        if (voltageEntity != null && !voltageEntity.isEmpty()) {
            noDataContainer.setVisibility(View.GONE);
            hasDataContainer.setVisibility(View.VISIBLE);
            voltageGraph.setGraphData(voltageEntity, showDay);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void updateLastVoltage(VoltageEntity voltageEntity) {

        // Stored even when null, which disables the health card click until a later reading
        // arrives.
        lastVoltageEntity = voltageEntity;
        if (lastVoltageEntity != null) {
            String voltageStr = VoltageUtil.getOneDecimal(lastVoltageEntity.getVoltage());
            voltageLevel.setText(voltageStr);
            int state = VoltageUtil.getVoltageState(voltageEntity.getVoltage(), voltageEntity.getVoltageType());

            // 0 = bad, 1 = check, 2 = good
            switch (state) {
                case 0:
                    healthState.setText(R.string.f3_bad);
                    healthContainer.setBackground(mContext.getResources().getDrawable(R.mipmap.f3_bg_bad));

                    break;
                case 2:
                    healthState.setText(R.string.f3_good);
                    healthContainer.setBackground(mContext.getResources().getDrawable(R.mipmap.f3_bg_good));

                    break;
                case 1:
                    healthState.setText(R.string.f3_check);
                    healthContainer.setBackground(mContext.getResources().getDrawable(R.mipmap.f3_bg_check));
                    break;
                // Any other state value leaves the text and background as they were.
                default:
                    break;
            }
        }

    }

}
