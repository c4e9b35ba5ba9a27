package com.qc.app.common.account;

/**
 * 账号已退出（或已删除）的事件。
 */
public class LogoutEvent {
}
