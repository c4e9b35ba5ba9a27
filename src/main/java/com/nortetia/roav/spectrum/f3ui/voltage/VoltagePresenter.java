/*
 * Presenter that supplies voltage data to an `IVoltageView`. It takes data from two sources: a
 * history query through `VoltageUtil` for the stored remote device address, and event bus posts
 * carrying new readings or list changes, which are handled on the main thread. It registers with
 * the event bus when created, so `onDestroy` must be called to release it. `showDays` is shared by
 * all paths and decides how much history is loaded or filtered.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.content.Context;
import android.util.Log;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.spectrum.f3ui.voltage.model.VoltageChangeVo;
import com.nortetia.roav.spectrum.f3ui.voltage.model.VoltageListChangeVo;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.utils.storage.SPHelper;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoltagePresenter implements IVoltagePresenter {
    private static final String TAG = VoltagePresenter.class.getSimpleName();
    private IVoltageView voltageView;
    private VoltageEntity lastVoltageEntity;
    private int showDays = 7;
    private Context mContext;
    private String address;
    private final SPHelper spHelper;


    public VoltagePresenter(IVoltageView view) {
        this.voltageView = view;
        mContext = ContextUtils.getInstance().getContext();
        spHelper = SPHelper.get(mContext, "f4-app");
        EventBus.getDefault().register(this);
    }

    /**
     * The list from the event is cut down to the current `showDays` range before it reaches the
     * view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoltageListChange(VoltageListChangeVo vo) {
        AppLogs.d(TAG, "onVoltageListChange");
        voltageView.updateLastVoltageList(VoltageUtil.getVoltageEntities(vo.getList(), showDays));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoltageChange(VoltageChangeVo vo) {
        AppLogs.d(TAG, "onVoltageChange");
        // A reading from an event takes precedence over the history fallback in `onNext`.
        lastVoltageEntity = vo.getVoltageLevel();
        voltageView.updateLastVoltage(lastVoltageEntity);
    }


    @Override
    public void refreshVoltageData() {
        // The address is read again on every refresh. If none is stored, nothing is loaded and the
        // view gets no callback.
        address = spHelper.getString("remote_device_address");
        if (address != null) {
            VoltageUtil.getVoltageHistory(showDays, address).subscribe(new Observer<List<VoltageEntity>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull List<VoltageEntity> voltageEntities) {
                    voltageView.updateLastVoltageList(voltageEntities);
                    // The first history entry is used as the latest reading only until an event
                    // reading has arrived. This path does not set `lastVoltageEntity`, so every
                    // refresh repeats the fallback.
                    if (voltageEntities != null && !voltageEntities.isEmpty() && lastVoltageEntity == null) {
                        voltageView.updateLastVoltage(voltageEntities.get(0));
                    }

                }

                @Override
                public void onError(@NonNull Throwable e) {
                    AppLogs.d(TAG, "refreshVoltageData onError " + Log.getStackTraceString(e));
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    public void ChangeShowDay(int showDays) {
        this.showDays = showDays;
        refreshVoltageData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Converts the stored spinner position into a day count: 0 gives 7, 1 gives 31 and 2 gives 91.
     * Any other value keeps the current `showDays`.
     */
    @Override
    public int getChangeShowDay() {
        int position = DeviceSpUtil.getDeviceHelper(mContext).getInt("change_show_day", 0);
        switch (position) {
            case 0:
                showDays = 7;
                break;
            case 1:
                showDays = 30 + 1;
                break;
            case 2:
                showDays = 90 + 1;
                break;
        }
        return showDays;
    }
}
