/*
 * Callbacks the presenter uses to update the color picker screen and tips.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

public interface IColorPickerView {
  void initColorPickerView(int color);
  void showLedNeedOpenNotify();
  void onLEDStateChange();
}
