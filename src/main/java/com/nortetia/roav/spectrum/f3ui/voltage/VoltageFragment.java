/*
 * Battery voltage screen that works as the view side of a presenter. When its view is created it
 * restores the stored range choice in the spinner, creates a `VoltagePresenter`, asks it for the
 * matching day count and triggers a history load. The presenter then calls back
 * `updateLastVoltageList` to draw the graph and `updateLastVoltage` to show the latest reading and
 * its health state. Choosing a range in the spinner sends the new day count to the presenter and
 * saves the choice. Tapping the health area opens the explanation screen for the latest reading.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.views.charts.VoltageGraph;
import com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner.NiceSpinner;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.model.VoltageEntity;

import java.util.Arrays;
import java.util.List;

public class VoltageFragment extends HomeSubFragment implements IVoltageView {
    private static final int USE_FUNCTION_TIME = 2;
    private Context mContext;
    /**
     * Day counts indexed by spinner position, matching the mapping in
     * `VoltagePresenter.getChangeShowDay`.
     */
    private int[] showDays = {7, 31, 91};
    private int showDay = 7;
    private VoltageEntity lastVoltageEntity;
    private IVoltagePresenter iVoltagePresenter;
    private boolean hasAddEnterVoltageTime = false;
    private Handler handler;
    String[] showSpinnerDates;
    TextView healthState;
    TextView healthStateExplain;
    TextView voltageLevel;
    TextView voltageLevelState;
    NiceSpinner dateChoose;
    VoltageGraph voltageGraph;
    RelativeLayout healthContainer;
    LinearLayout noDataContainer;
    RelativeLayout hasDataContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        handler = new Handler();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_voltage;
    }

    @Override
    protected void initViews() {

        healthState = (TextView) findViewById(R.id.health_state);
        healthStateExplain = (TextView) findViewById(R.id.health_state_explain);
        voltageLevel = (TextView) findViewById(R.id.voltage_level);
        voltageLevelState = (TextView) findViewById(R.id.voltage_level_state);
        dateChoose = (NiceSpinner) findViewById(R.id.date_choose);
        voltageGraph = (VoltageGraph) findViewById(R.id.graph_view);
        healthContainer = (RelativeLayout) findViewById(R.id.health_container);
        noDataContainer = (LinearLayout) findViewById(R.id.no_data_contaienr);
        hasDataContainer = (RelativeLayout) findViewById(R.id.hasDataContainer);
        initListener();
    }

    private void initListener(){
        healthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a latest reading has arrived. The reading's voltage and
                // type are passed under the keys that `VoltageExplanationActivity.initData` reads.
                if (lastVoltageEntity != null){
                    Tracker.sendEvent("BatteryMonitor", "BatteryMonitor_More");
                    Intent toDetialIntent = new Intent(mContext, VoltageExplanationActivity.class);
                    toDetialIntent.putExtra(VoltageExplanationActivity.VOLTAGE_LEVEL,
                            lastVoltageEntity.getVoltage());
                    toDetialIntent.putExtra(VoltageExplanationActivity.VOLTAGE_TYPE,
                            lastVoltageEntity.getVoltageType());
                    startActivity(toDetialIntent);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs on every view creation, including a restore from saved state.
        initView();
        // A new presenter is made for each view creation and is unregistered again in
        // `onDestroyView`. `showDay` must be set before the refresh so the graph gets the same
        // range the presenter loads.
        iVoltagePresenter = new VoltagePresenter(this);
        showDay = iVoltagePresenter.getChangeShowDay();
        iVoltagePresenter.refreshVoltageData();
        Tracker.sendEvent("BatteryMonitor", "BatteryMonitor_7days");
    }

    private void initView() {
        // This is the spinner position (0 to 2) saved by `changeShowDay`, not a day count.
        int day = DeviceSpUtil.getDeviceHelper(mContext).getInt("change_show_day", 0);
        showSpinnerDates = new String[]{getString(R.string.last_7_days), getString(R.string.last_30_days), getString(R.string.last_90_days)};
        dateChoose.attachDataSource(Arrays.asList(showSpinnerDates));
        dateChoose.setSelectedIndex(day);
        dateChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                changeShowDay(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                changeShowDay(0);
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        AppLogs.d(TAG, "onVisible");
        Tracker.sendEvent("BatteryMonitor", "BatteryMonitor_Launch");
    }

    @Override
    public void onInvisible() {
        // Closes any open dropdown when the page is hidden.
        dateChoose.hideChoose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (iVoltagePresenter!=null) {
            // Unregisters the presenter from the event bus so it stops calling into the destroyed
            // view.
            iVoltagePresenter.onDestroy();
        }
    }

    /**
     * `i` must be 0, 1 or 2, because `showDays[i]` throws for any other index. For example,
     * position 1 gives 31 days. The presenter reloads with that count, and the position is stored
     * for the next launch.
     */
    private void changeShowDay(int i) {
        if (i == 0){
            Tracker.sendEvent("BatteryMonitor", "BatteryMonitor_7days");
        } else if (i == 1){
            Tracker.sendEvent("BatteryMonitor", "BatteryMonitor_30days");
        } else if (i == 2){
            Tracker.sendEvent("BatteryMonitor", "BatteryMonitor_90days");
        }
        showDay = showDays[i];
        iVoltagePresenter.ChangeShowDay(showDay);
        DeviceSpUtil.getDeviceHelper(mContext).putInt("change_show_day", i).apply();
    }

    @Override
    public void updateLastVoltageList(List<VoltageEntity> voltageEntities){
        // A null or empty list leaves both containers and the graph as they were.
        if (voltageEntities != null && !voltageEntities.isEmpty()) {
            noDataContainer.setVisibility(View.GONE);
            hasDataContainer.setVisibility(View.VISIBLE);
            voltageGraph.setGraphData(voltageEntities, showDay);
        }
    }

    @Override
    public void updateLastVoltage(VoltageEntity entity){
        // A null entity clears the stored reading, which disables the health-area click, but the
        // text already shown stays.
        lastVoltageEntity = entity;
        if (lastVoltageEntity != null) {

            String voltageStr = VoltageUtil.getOneDecimal(lastVoltageEntity.getVoltage());
            voltageLevel.setText(voltageStr);
            int voltageState = VoltageUtil.getVoltageState(entity.getVoltage(), entity.getVoltageType());
            // A state code other than 0, 1 or 2 updates the voltage text but leaves the state
            // label and background unchanged.
            switch (voltageState) {
                case 0:
                    healthState.setText(R.string.bad);
                    healthContainer.setBackground(mContext.getResources().getDrawable(R.drawable.bg_bad));
                    break;
                case 1:
                    healthState.setText(R.string.check);
                    healthContainer.setBackground(mContext.getResources().getDrawable(R.drawable.bg_check));
                    break;
                case 2:
                    healthState.setText(R.string.good);
                    healthContainer.setBackground(mContext.getResources().getDrawable(R.drawable.bg_good));
                    break;
            }
        }
    }

}
