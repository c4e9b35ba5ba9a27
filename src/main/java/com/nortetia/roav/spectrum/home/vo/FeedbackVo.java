package com.nortetia.roav.spectrum.home.vo;

import com.nortetia.roav.base.vo.BaseVo;

/**
 * The feedback server's answer, posted on EventBus.
 */
public class FeedbackVo extends BaseVo {
}
