/*
 * Lazily created process-wide singleton that passes connection events on to a list of registered
 * listeners. setConnectedState forwards a device and a state to each listener in registration
 * order, and setConnectedReady signals readiness to each one. No event is stored, so a listener
 * added later hears only the events that come after it.
 */
package com.qc.app.bt.manager;

import android.bluetooth.BluetoothDevice;

import com.qc.app.bt.listener.MyBluetoothDeviceManagerReadyListener;

import java.util.ArrayList;
import java.util.List;

public class ConnectedManager {

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads from both creating one.
     */
    public static ConnectedManager getInstance() {
        if (instance == null) {
            synchronized (ConnectedManager.class) {
                if (instance == null) {
                    instance = new ConnectedManager();
                }
            }
        }

        return instance;
    }

    private static volatile ConnectedManager instance;

    private ConnectedManager() {
    }

    /**
     * A registered listener stays until removeConnectedListener is called with it.
     */
    private List<MyBluetoothDeviceManagerReadyListener> listeners = new ArrayList<>();

    public void setConnectedState(BluetoothDevice device, int state) {
        if (!listeners.isEmpty()) {
            for (MyBluetoothDeviceManagerReadyListener listener : listeners) {
                listener.onBluetoothDeviceConnectionStateChanged(device, state);
            }
        }
    }

    public void setConnectedReady() {
        if (!listeners.isEmpty()) {
            for (MyBluetoothDeviceManagerReadyListener listener : listeners) {
                listener.onBluetoothDeviceManagerReady();
            }
        }
    }

    public void addConnectedListener(MyBluetoothDeviceManagerReadyListener listener) {
        // contains compares with equals, so a listener that is already present is not added twice
        // and gets each event only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConnectedListener(MyBluetoothDeviceManagerReadyListener listener) {
        listeners.remove(listener);
    }
}
