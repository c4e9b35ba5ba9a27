/*
 * Holds a response and reads its transaction id, or an empty string when there is no response.
 */
package com.nortetia.roav.spectrum.home.base;

import java.io.Serializable;

public class BaseVo implements Serializable {
	public BaseResponse response;

	public String transaction() {
		return response != null ? response.transaction : "";
	}
}
