/*
 * Empty EventBus event; on receiving it, the presenter reloads and resends the stored color.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

public class LEDStateChangeVo {
}
