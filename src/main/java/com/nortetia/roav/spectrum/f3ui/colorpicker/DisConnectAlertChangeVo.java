/*
 * Empty EventBus event; on receiving it, the presenter has the view refresh its tips.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import com.nortetia.roav.base.vo.BaseVo;

public class DisConnectAlertChangeVo  extends BaseVo{
}
