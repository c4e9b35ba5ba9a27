package com.zenvaria.app.roav.fmplayer_f3.view;

/**
 * What the battery monitor screen asks of its presenter: the span of days shown and a reload of
 * the voltage history.
 */
public interface CarBatteryMonitorView {

    void ChangeShowDay(int days);

    void refreshVoltageData();

    void destroy();
}
