package com.qc.app.bt.bean;

/**
 * 通知重新连接设备的事件。
 */
public class ConnectDevice {
}
