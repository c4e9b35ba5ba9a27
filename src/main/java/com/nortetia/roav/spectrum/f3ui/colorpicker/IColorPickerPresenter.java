/*
 * Actions the picker screen forwards: color changes, turning the LED on, and teardown.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

public interface IColorPickerPresenter {
  void onChargerColorChanged(int color, boolean isBegin);

  void onChargeColorChanging(int color);

  void openLed();

  void onDestroy();
}
