package com.zenvaria.app.roav.bt.bean;

/**
 * 蓝牙已打开的事件。
 */
public class OpenBluetooth {
}
