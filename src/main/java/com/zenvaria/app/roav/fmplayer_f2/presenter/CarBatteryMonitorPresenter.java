/*
 * Presents car battery voltage readings to an IVoltageView. The constructor reads the saved
 * day-range choice and registers with the VoltageManager singleton, whose callbacks push either a
 * single reading or a list cut to showDays into the view. destroy must be called to remove that
 * registration. refreshVoltageData instead loads history for the saved device address and pushes
 * the list, plus its first entry as the latest reading.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.listener.OnVoltageChangedListener;
import com.zenvaria.app.roav.fmplayer_f2.manager.VoltageManager;
import com.zenvaria.app.roav.fmplayer_f3.view.CarBatteryMonitorView;
import com.zenvaria.app.roav.fmplayer_f3.view.IVoltageView;
import com.zenvaria.app.roav.fmplayer_f2.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class CarBatteryMonitorPresenter implements CarBatteryMonitorView, OnVoltageChangedListener {

    private PreferenceUtil preferenceUtil;
    private IVoltageView voltageView;
    private VoltageManager voltageManager;
    /**
     * Days of history to show. It starts at 7 and is replaced from preferences in the constructor,
     * or set directly by ChangeShowDay.
     */
    private int showDays = 7;

    public CarBatteryMonitorPresenter(IVoltageView voltageView) {
        this.voltageView = voltageView;
        this.preferenceUtil = PreferenceUtil.getIntance();
        voltageManager = VoltageManager.getInstance();
        showDays = getChangeShowDay();
        voltageManager.addVoltageListener(this);
    }

    /**
     * Maps the stored choice 0, 1 or 2 to 7, 31 or 91 days. Any other stored value leaves showDays
     * as it was, so a fresh instance returns the default 7.
     */
    public int getChangeShowDay() {
        int showDay = preferenceUtil.getChangeShowDay();
        switch (showDay) {

            case 0:
                showDays = 7;
                break;
            case 1:
                showDays = 31;
                break;
            case 2:
                showDays = 91;
                break;
        }
        return showDays;
    }

    @Override
    public void onVoltageChanged(int avgVoltage) {
        // The listener reports tenths of a volt, so 125 becomes 12.5f.
        float vol = (float) (avgVoltage / 10.0);
        VoltageEntity voltageEntity = getVoltageEntity(vol, 1);
        voltageView.updateLastVoltage(voltageEntity);
    }

    @Override
    public void onVoltageListChanged(List<VoltageEntity> voltages) {
        voltageView.updateLastVoltageList(VoltageUtil.getVoltageEntities(voltages, showDays));
    }


    /**
     * Stamps the reading with the current time and the saved device MAC, and derives the battery
     * state from voltage and type. onVoltageChanged always passes type 1.
     */
    private VoltageEntity getVoltageEntity(Float voltage, int type) {
        return new VoltageEntity.Builder()
                .time(GraphUtils.getTimeInMill())
                .voltage(voltage)
                .voltageType(type)
                .adviceAddress(preferenceUtil.getMacAddress())
                .batteryState(VoltageUtil.getVoltageState(voltage, type))
                .build();
    }


    @Override
    public void ChangeShowDay(int days) {
        // The day count is used as given, without the 0/1/2 mapping applied to the stored
        // preference.
        showDays = days;
        refreshVoltageData();
    }

    @Override
    public void refreshVoltageData() {
        String defaultAddress = preferenceUtil.getMacAddress();
        // With no saved address nothing is loaded, and the view keeps its current data.
        if (defaultAddress != null) {
            VoltageUtil.getVoltageHistory(showDays, defaultAddress).subscribe(new Observer<List<VoltageEntity>>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull List<VoltageEntity> voltageEntities) {
                    // The view gets the list even when it is empty; the first entry is also pushed
                    // as the latest reading only when one exists.
                    voltageView.updateLastVoltageList(voltageEntities);
                    if (voltageEntities != null && !voltageEntities.isEmpty()) {
                        voltageView.updateLastVoltage(voltageEntities.get(0));
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Failures are only logged, and the view is left unchanged.
                    Log.e("CarBatteryMonitorPresenter", "getVoltageHistory failed", e);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    public void destroy() {
        if (voltageManager != null) {
            voltageManager.unVoltageListener(this);
        }
    }

}
