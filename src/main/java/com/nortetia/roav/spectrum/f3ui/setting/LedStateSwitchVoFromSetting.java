package com.nortetia.roav.spectrum.f3ui.setting;

/**
 * Posted when the LED switch of the settings tab is toggled; receivers read the LED state from
 * LEDStateManager.
 */
public class LedStateSwitchVoFromSetting {
}
