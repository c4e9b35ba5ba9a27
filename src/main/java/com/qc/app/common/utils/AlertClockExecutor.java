package com.qc.app.common.utils;

/**
 * 停车时间提醒的闹钟。
 */
public interface AlertClockExecutor {

    /**
     * @param time 提醒的时间点（毫秒）
     */
    void setAlertClock(long time);

    void cancelClock();
}
