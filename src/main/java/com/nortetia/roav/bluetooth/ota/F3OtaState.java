/*
 * Integer codes naming the steps of an OTA session, from idle through connection, download and
 * verification to abort or finish.
 */
package com.nortetia.roav.bluetooth.ota;

public interface F3OtaState {

    int STATE_IDLE = 0;

    int STATE_CONNECTING = 1;

    int STATE_ENABLE_NOTIFICATION = 2;

    int STATE_PREPRARE_DOWNLOAD = 3;

    int STATE_READY_FOR_DOWNLOAD = 4;

    int STATE_DATA_TRANSFER = 5;

    int STATE_VERIFICATION = 7;

    int STATE_ABORT = 8;

    int STATE_FINISH = 9;
}
