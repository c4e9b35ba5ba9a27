/*
 * Event ids posted to the upload state machine; each value is distinct, from 1 to 9.
 */
package com.nortetia.roav.bluetooth.ota;

public interface OtaEvent {

    int EVENT_START = 1;
    int EVENT_CONNECTED = 2;
    int EVENT_DISCONNECTED = 3;
    int EVENT_NOTIFY_SENT = 4;
    int EVENT_DATA_SENT = 5;
    int EVENT_COMMAND_WRITTEN = 6;
    int EVENT_COMMAND_NOTIFIED = 7;
    int EVENT_ABORT = 8;
    int EVENT_TIMEOUT = 9;
}
