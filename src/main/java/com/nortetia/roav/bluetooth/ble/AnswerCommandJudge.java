/*
 * Decides whether a received BLE packet answers a sent command; the default judge accepts only
 * when both arrays are non-empty and share their first byte.
 */
package com.nortetia.roav.bluetooth.ble;

public interface AnswerCommandJudge {
	/**
	 * 判断收到的命令是否是发送命令的响应命令
	 */
	boolean isAnswerCommand(byte[] receiveByte, byte[] sendByte);

	class AnswerCommandDefaultJudge implements AnswerCommandJudge {

		@Override
		public boolean isAnswerCommand(byte[] receiveByte, byte[] sendByte) {
			return receiveByte != null && receiveByte.length != 0 &&
					sendByte != null && sendByte.length != 0 &&
					receiveByte[0] == sendByte[0];
		}
	}
}
