package com.actions.ibluz.ota.updater;

/**
 * Stand-in for the Actions iBluz SDK (no registry serves it): OTAUpdater hands each frame it
 * wants on the wire to onSend.
 */
public interface OnSendOtaDataListener {
    void onSend(byte[] data);
}
