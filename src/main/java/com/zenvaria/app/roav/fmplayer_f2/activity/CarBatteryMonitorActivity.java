/*
 * Shows the car battery's latest voltage with a bad, check or good health state, plus a voltage
 * graph over a range picked in a spinner. CarBatteryMonitorPresenter gets this screen as its
 * IVoltageView and pushes data back through updateLastVoltage and updateLastVoltageList. Each
 * spinner choice is turned into a day count, handed to the presenter and stored as an index in
 * PreferenceUtil so it comes back next time. The presenter is created in initViewsAndEvents and
 * destroyed in onDestroy.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f2.presenter.CarBatteryMonitorPresenter;
import com.zenvaria.app.roav.fmplayer_f3.view.IVoltageView;
import com.zenvaria.app.roav.fmplayer_f2.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.VoltageGraph;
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

    /**
     * The latest reading from the presenter. Tapping the health area does nothing until it is
     * non-null.
     */
    private VoltageEntity lastVoltageEntity;
    private String[] showSpinnerDates;
    /**
     * Indexed by spinner position: 0 gives 7, 1 gives 31 and 2 gives 91 days, while the labels
     * read 7, 30 and 90.
     */
    private int[] showDays = new int[]{7, 31, 91};
    /**
     * The day count that updateLastVoltageList passes to the graph. It starts from the presenter's
     * value and changeShowDay overwrites it.
     */
    private int showDay = 7;
    private CarBatteryMonitorPresenter presenter;
    private PreferenceUtil preferenceUtil;


    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_car_battery_monitor;
    }

    @Override
    protected void initViewsAndEvents() {
        titleView = findViewById(R.id.title_view);
        healthState = findViewById(R.id.health_state);
        voltageLevel = findViewById(R.id.voltage_level);
        dateChoose = findViewById(R.id.date_choose);
        voltageGraph = findViewById(R.id.graph_view);
        healthContainer = findViewById(R.id.health_container);
        noDataContainer = findViewById(R.id.no_data_contaienr);
        hasDataContainer = findViewById(R.id.hasDataContainer);

        // Data setup runs before the listeners are attached, so setSelectedIndex in initViewData
        // happens while no item listener is registered yet.
        initViewData();
        initViewListener();
    }



    private void initViewListener() {
        healthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastVoltageEntity != null) {
                    Intent intent = new Intent(CarBatteryMonitorActivity.this, VoltageExplanationActivity.class);
                    // The explanation screen receives the raw voltage and its type, not the health
                    // state worked out here.
                    intent.putExtra(VoltageExplanationActivity.VOLTAGE_LEVEL, lastVoltageEntity.getVoltage());
                    intent.putExtra(VoltageExplanationActivity.VOLTAGE_TYPE, lastVoltageEntity.getVoltageType());
                    startActivity(intent);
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
                // An empty selection falls back to position 0, the 7-day range.
                changeShowDay(0);
            }
        });
    }


    private void initViewData() {
        preferenceUtil = PreferenceUtil.getIntance();
        // This is the stored spinner index (0 to 2), not a day count, and it is used only to
        // preselect the spinner.
        int day = preferenceUtil.getChangeShowDay();
        presenter = new CarBatteryMonitorPresenter(this);
        // showDay comes from the presenter, separately from the stored index above, before any
        // spinner change.
        showDay = presenter.getChangeShowDay();
        // Asks for data before the spinner is filled. Results arrive through the IVoltageView
        // callbacks below.
        presenter.refreshVoltageData();
        showSpinnerDates = new String[]{getString(R.string.f2_last_7_days),
                getString(R.string.f2_last_30_days),
                getString(R.string.f2_last_90_days)};
        dateChoose.attachDataSource(Arrays.asList(showSpinnerDates));
        // The stored index must be 0, 1 or 2 to match the three labels attached just above.
        dateChoose.setSelectedIndex(day);
    }


    /**
     * Maps a spinner position to a day count, logs an analytics event, tells the presenter and
     * saves the position. For example, i = 1 sends "BatteryMonitor_30days", sets showDay to 31,
     * passes 31 to the presenter and stores 1. Positions outside 0 to 2 send no event and index
     * past showDays.
     */
    private void changeShowDay(int i) {
        if (i == 0) {
            Tracker.sendEvent("BatteryMonitor", "BatteryMonitor_7days");
        } else if (i == 1) {
            Tracker.sendEvent("BatteryMonitor", "BatteryMonitor_30days");
        } else if (i == 2) {
            Tracker.sendEvent("BatteryMonitor", "BatteryMonitor_90days");
        }
        showDay = showDays[i];
        presenter.ChangeShowDay(showDay);
        // The position is stored, not the day count, so initViewData can hand it straight back to
        // setSelectedIndex.
        preferenceUtil.setChangeShowDay(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes to the front, not only on first creation.
        F2BluetoothStateManager.getInstance(this).setIsFirstVoltage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open spinner drop-down so it doesn't stay shown after the screen is paused.
        dateChoose.hideChoose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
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
    public void updateLastVoltageList(List<VoltageEntity> voltageEntity) {
        // A null or empty list changes nothing, so whichever container was last shown stays
        // visible.
        if (voltageEntity != null && !voltageEntity.isEmpty()) {
            noDataContainer.setVisibility(View.GONE);
            hasDataContainer.setVisibility(View.VISIBLE);
            // The graph range follows the latest showDay, so a list arriving after a spinner
            // change is drawn over the new range.
            voltageGraph.setGraphData(voltageEntity, showDay);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void updateLastVoltage(VoltageEntity voltageEntity) {
        // A null reading is stored as well, which turns tapping the health area back into a no-op.
        // The labels keep their old values.
        lastVoltageEntity = voltageEntity;
        if (lastVoltageEntity != null) {
            // The voltage is shown formatted to one decimal place.
            String voltageStr = VoltageUtil.getOneDecimal(lastVoltageEntity.getVoltage());
            voltageLevel.setText(voltageStr);
            // State 0 shows bad, 1 shows check and 2 shows good, each with its own background. Any
            // other value leaves the text and background as they were.
            int voltageState = VoltageUtil.getVoltageState(voltageEntity.getVoltage(),voltageEntity.getVoltageType());
            switch (voltageState){
                case 0:
                    healthState.setText(R.string.f2_bad);
                    healthContainer.setBackground(mContext.getResources().getDrawable(R.mipmap.f2_bg_bad));
                    break;
                case 1:
                    healthState.setText(R.string.f2_check);
                    healthContainer.setBackground(mContext.getResources().getDrawable(R.mipmap.f2_bg_check));
                    break;
                case 2:
                    healthState.setText(R.string.f2_good);
                    healthContainer.setBackground(mContext.getResources().getDrawable(R.mipmap.f2_bg_good));
                    break;
            }
        }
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
