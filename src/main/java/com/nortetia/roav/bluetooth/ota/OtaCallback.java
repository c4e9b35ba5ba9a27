/*
 * Receives upload progress as a byte offset and percentage, then a final status.
 */
package com.nortetia.roav.bluetooth.ota;

public interface OtaCallback {
    void onProgress(int offset, int percent);

    void onFinish(int status);
}
