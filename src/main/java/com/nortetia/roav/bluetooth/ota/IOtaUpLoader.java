/*
 * Entry points to begin an upload from a patch file and to cancel it.
 */
package com.nortetia.roav.bluetooth.ota;

import android.content.Context;

public interface IOtaUpLoader {
    void start(Context context, String deviceAddress, String patchFilePath, OtaCallback callback);
    void stop();
}
