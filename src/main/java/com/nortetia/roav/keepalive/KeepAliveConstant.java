/*
 * Holds the keys of one multi-process preferences file that stores keep-alive timestamps and the
 * on/off flag for the whole keepalive package.
 */
package com.nortetia.roav.keepalive;

class KeepAliveConstant {
    //保活保存的sharedpreference
    static final String SP_FILE_MULTI = "keepAliveSpFileMulti";
    static final String APPLICATION_START_TIME = "keepAliveApplicationStartTime";
    //首页Activity第一次打开的时间
    static final String FIRST_ACTIVITY_START_TIME = "keepAliveFirstActivityStartTime";
    //定时任务启动时间
    static final String SCHEDULE_START_TIME = "keepAliveScheduleStartTime";

    /**
     * Every reader of this flag in the package defaults it to true.
     */
    static final String IS_KEEP_ALIVE = "isKeepALive";
}
