/*
 * Fans voltage readings out to registered listeners through a lazily created singleton. setVoltage
 * and setVoltages call each listener in turn on the caller's thread, in the order they were
 * registered.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.listener.OnVoltageChangedListener;

import java.util.ArrayList;
import java.util.List;

public class VoltageManager {

    private static VoltageManager instance = null;
    private List<OnVoltageChangedListener> voltageChangedListeners = new ArrayList<OnVoltageChangedListener>();

    private VoltageManager() {

    }

    public static VoltageManager getInstance() {
        // The instance is checked once without the lock and once inside it, so only the first
        // callers contend for the class lock.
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
     * 设置电压值
     *
     * @param voltage
     */
    public void setVoltage(int voltage) {
        // The list is iterated directly, so a listener must not add or remove listeners from
        // inside its callback.
        if (!voltageChangedListeners.isEmpty()) {
            for (OnVoltageChangedListener voltageChangedListener : voltageChangedListeners) {
                voltageChangedListener.onVoltageChanged(voltage);
            }
        }
    }

    /**
     * 设置电压值
     *
     * @param voltages
     */
    public void setVoltages(List<VoltageEntity> voltages) {
        if (!voltageChangedListeners.isEmpty()) {
            for (OnVoltageChangedListener voltageChangedListener : voltageChangedListeners) {
                voltageChangedListener.onVoltageListChanged(voltages);
            }
        }
    }

    /**
     * 添加电压变化监听
     *
     * @param voltageChangedListener
     */
    public void addVoltageListener(OnVoltageChangedListener voltageChangedListener) {
        // The contains check, which uses equals, prevents duplicate registration, so each listener
        // gets one call per update.
        if (!voltageChangedListeners.contains(voltageChangedListener)) {
            voltageChangedListeners.add(voltageChangedListener);
        }

    }

    /**
     * 取消电压变化的监听
     *
     * @param voltageChangedListener
     */
    public void unVoltageListener(OnVoltageChangedListener voltageChangedListener) {

        // Removing a listener that was never added does nothing.
        if (voltageChangedListeners.contains(voltageChangedListener)) {
            voltageChangedListeners.remove(voltageChangedListener);
        }

    }


}
