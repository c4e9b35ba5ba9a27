/*
 * Settings tab actions: firmware update check, LED, battery saving, alert ring, and teardown.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

public interface F3SettingIPresenter {

    void checkUpdate();

    void onDestroy();

    void switchLed(boolean isOpen);

    void changeBatterySave(boolean checked);

    void changeAlertState(boolean isOpenAlertRing);
}
