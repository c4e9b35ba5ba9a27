/*
 * Connects the shared voltage feed to a battery chart view. The constructor reads the chosen time
 * range from preferences and registers with VoltageManager. Each live reading is then turned into
 * a VoltageEntity for the view, and each pushed list is filtered against the range.
 * refreshVoltageData loads stored history for the saved device address through an RxJava stream,
 * and ChangeShowDay swaps the range before reloading. destroy removes the presenter from the
 * listener list and disposes the pending history subscription.
 */
package com.zenvaria.app.roav.fmplayer_f3.presenter;

import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.listener.OnVoltageChangedListener;
import com.zenvaria.app.roav.fmplayer_f3.manager.VoltageManager;
import com.zenvaria.app.roav.fmplayer_f3.view.CarBatteryMonitorView;
import com.zenvaria.app.roav.fmplayer_f3.view.IVoltageView;
import com.zenvaria.app.roav.fmplayer_f3.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 车载电瓶监测工程：
 * 实现底部 的电瓶电压曲线图 显示
 */

public class CarBatteryMonitorPresenter implements CarBatteryMonitorView, OnVoltageChangedListener {
    private PreferenceUtil preferenceUtil;
    private VoltageManager voltageManager;
    private IVoltageView voltageView;
    /**
     * Span of history in days that is passed to VoltageUtil; it stays 7 until the stored
     * preference says otherwise.
     */
    private int showDays = 7;//默认是一周
    private Disposable historyDisposable;

    public CarBatteryMonitorPresenter(IVoltageView voltageView) {
        this.voltageView = voltageView;
        preferenceUtil = PreferenceUtil.getIntance();
        voltageManager = VoltageManager.getInstance();
        // Must run after preferenceUtil is assigned above, because getChangeShowDay reads from it.
        showDays = getChangeShowDay();
        voltageManager.addVoltageListener(this);
    }

    /**
     * Maps the stored selection index to a day count and also writes it to showDays: 0 gives 7, 1
     * gives 31, 2 gives 91. Any other index leaves showDays as it was, so a fresh presenter
     * returns 7.
     */
    public int getChangeShowDay() {
        int position = preferenceUtil.getChangeShowDay();
        switch (position) {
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
    public void onVoltageChanged(int voltage) {
        // Readings arrive in tenths of a volt, so 125 becomes 12.5f; dividing by 10.0 rather than
        // 10 keeps the fraction.
        float floatVoltage = (float) (voltage / 10.0);
        // Every live reading is tagged with voltage type 1.
        VoltageEntity voltageEntity = getVoltageEntity(floatVoltage,1);
        voltageView.updateLastVoltage(voltageEntity);
    }

    @Override
    public void onVoltageListChanged(List<VoltageEntity> voltageEntities) {
        // Pushed lists go through VoltageUtil.getVoltageEntities with the current showDays before
        // display; lists loaded by refreshVoltageData are shown as they arrive.
        voltageView.updateLastVoltageList(VoltageUtil.getVoltageEntities(voltageEntities, showDays));
    }
    /**
     * Stamps the entity with the current time and the saved device address, and derives its
     * battery state through VoltageUtil from the same voltage and type.
     */
    private VoltageEntity getVoltageEntity(Float floatVoltage, int voltageType) {
        VoltageEntity entity = new VoltageEntity.Builder()
                .time(GraphUtils.getTimeInMill())
                .voltage(floatVoltage)
                .voltageType(voltageType)
                .adviceAddress(preferenceUtil.getMacAddress())
                .batteryState(VoltageUtil.getVoltageState(floatVoltage, voltageType))
                .build();

        return entity;
    }


    @Override
    public void ChangeShowDay(int showDay) {
        // The new day count drives the reload below; it is not written back to preferences here.
        showDays = showDay;
        refreshVoltageData();
    }

    @Override
    public void refreshVoltageData() {
        String address = preferenceUtil.getMacAddress();
        // With no saved device address, no history is requested and the view keeps what it already
        // shows.
        if (address != null) {
            VoltageUtil.getVoltageHistory(showDays, address).subscribe(new Observer<List<VoltageEntity>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    // Kept so destroy can cancel the load; each refresh overwrites it, so only the
                    // latest subscription is held.
                    historyDisposable = d;
                }

                @Override
                public void onNext(@NonNull List<VoltageEntity> voltageEntities) {
                    voltageView.updateLastVoltageList(voltageEntities);
                    if (voltageEntities != null && !voltageEntities.isEmpty()) {
                        // The first entity of a non-empty list is treated as the latest reading.
                        voltageView.updateLastVoltage(voltageEntities.get(0));//默认拿在那个首位
                    }

                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Failures are only logged, so the view keeps its previous data.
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
            // Must be called when the view goes away, otherwise the shared VoltageManager keeps
            // calling this presenter and its view.
            voltageManager.unVoltageListener(this);
        }
        if (historyDisposable != null) {
            historyDisposable.dispose();
        }
    }
}
