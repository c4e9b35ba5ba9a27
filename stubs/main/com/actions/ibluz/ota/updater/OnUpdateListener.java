package com.actions.ibluz.ota.updater;

/**
 * Stand-in for the Actions iBluz SDK (no registry serves it): what OTAUpdater reports, on the
 * main thread.
 */
public interface OnUpdateListener {

    /** The firmware file cannot be read or holds a part that the part config rejects. */
    int ERROR_FILE = 1;
    /** The device refuses the firmware: it is made for another device. */
    int ERROR_FIRMWARE_MISMATCH = 2;
    /** The device's check of what it received failed. */
    int ERROR_CHECK = 3;
    /** The device stopped answering. */
    int ERROR_TIMEOUT = 4;

    /** offset bytes of length sent so far; type is the id of the part being sent. */
    void onUpdateProgress(int offset, int length, int type);

    void onUpdateError(int error);

    void onUpdateComplete();
}
