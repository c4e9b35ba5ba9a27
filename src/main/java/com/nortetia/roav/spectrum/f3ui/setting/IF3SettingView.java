/*
 * Calls the settings presenter makes on its screen: firmware version, update-check progress,
 * messages, opening the update screen, the update notice and the LED switch.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import com.nortetia.roav.spectrum.ota.UpdateDeviceInfo;

/**
 * The settings tab, as its presenter drives it.
 */
public interface IF3SettingView {

    void onFrameVersionRead(String versionStr);

    void showCheckProgress();

    void hideCheckProgress();

    void showMessage(String string);

    void startUpdateActivity(UpdateDeviceInfo deviceInfo);

    void changeUpDateNotify(boolean needUpdate);

    void setLedOpen(boolean ledOpen);
}
