package com.nortetia.roav.spectrum.ui.findcar.model;

/**
 * Posted when the distance unit setting changes; receivers read the new unit from the settings.
 */
public class DistanceUnitChangeVo {
}
