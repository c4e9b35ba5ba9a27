package com.nortetia.roav.spectrum.f3ui.voltage;

public interface IVoltagePresenter {

    void refreshVoltageData();

    /**
     * Sets the number of days the history shows (7, 30 or 90).
     */
    void ChangeShowDay(int showDays);

    int getChangeShowDay();

    void onDestroy();
}
