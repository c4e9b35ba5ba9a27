package com.actions.ibluz.manager;

/**
 * Stand-in for the Actions iBluz SDK's BluzManagerData (no registry serves the SDK): holds the
 * listener for custom data that the device sends.
 */
public class BluzManagerData {

    public interface OnCustomDataListener {
        void onReady(byte[] data);
    }
}
