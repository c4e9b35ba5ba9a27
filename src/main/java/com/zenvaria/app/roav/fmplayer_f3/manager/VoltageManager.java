/*
 * Holds one shared list of voltage listeners and passes each voltage reading or voltage list that
 * callers push in to every registered listener, in the order they were added. Listeners join
 * through addVoltageListener and leave through unVoltageListener. The manager stores no readings
 * itself, so a listener added after a push never sees that push.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.listener.OnVoltageChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听电压变化管理类
 */

public class VoltageManager {
    /**
     * Created lazily on the first getInstance call; the null check is repeated inside the class
     * lock so two threads racing on first use do not each build a manager.
     */
    private static VoltageManager instance;
    /**
     * Registered listeners; addVoltageListener refuses an entry already present by equals, so each
     * listener is called at most once per push.
     */
    private List<OnVoltageChangedListener> voltageChangedListeners;


    private VoltageManager() {
        voltageChangedListeners = new ArrayList<OnVoltageChangedListener>();
    }

    public static VoltageManager getInstance() {

        if (instance == null) {
            synchronized (VoltageManager.class) {
                if (instance == null) {
                    instance = new VoltageManager();
                }
            }
        }
        return instance;
    }



    /**
     * Passes the raw integer reading on unchanged; scaling is left to each listener, such as
     * CarBatteryMonitorPresenter, which divides it by ten.
     */
    public void setVoltage(int voltage) {
        if (!voltageChangedListeners.isEmpty()) {
            for (OnVoltageChangedListener timeChangedListener : voltageChangedListeners) {
                timeChangedListener.onVoltageChanged(voltage);
            }
        }
    }

    /**
     * Every listener receives the same list instance, so a listener that modifies it changes what
     * the listeners after it receive.
     */
    public void setVoltages(List<VoltageEntity> voltageEntities) {
        if (!voltageChangedListeners.isEmpty()) {
            for (OnVoltageChangedListener timeChangedListener : voltageChangedListeners) {
                timeChangedListener.onVoltageListChanged(voltageEntities);
            }
        }
    }


    public void addVoltageListener(OnVoltageChangedListener voltageChangedListener) {
        if (!voltageChangedListeners.contains(voltageChangedListener)) {
            voltageChangedListeners.add(voltageChangedListener);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void unVoltageListener(OnVoltageChangedListener voltageChangedListener) {
        if (voltageChangedListeners.contains(voltageChangedListener)) {
            voltageChangedListeners.remove(voltageChangedListener);
        }
    }

}
