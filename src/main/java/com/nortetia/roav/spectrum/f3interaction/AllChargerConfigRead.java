/*
 * An empty value type that adds nothing beyond what BaseVo carries.
 */
package com.nortetia.roav.spectrum.f3interaction;

import com.nortetia.roav.base.vo.BaseVo;

public class AllChargerConfigRead extends BaseVo{

}
