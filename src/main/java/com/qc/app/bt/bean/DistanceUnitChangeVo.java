package com.qc.app.bt.bean;

/**
 * 距离单位变化的事件。
 */
public class DistanceUnitChangeVo {
}
