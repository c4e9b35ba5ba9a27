package com.nortetia.roav.spectrum.ota;

import com.nortetia.roav.base.vo.BaseVo;

/**
 * The vo of the firmware check; its answer is handled by the check's interceptor.
 */
public class JsonDataVo extends BaseVo {
}
