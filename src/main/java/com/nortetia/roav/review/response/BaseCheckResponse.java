/*
 * Fields shared by every review reply, filled by Gson from JSON; success means res_code equals 1.
 */
package com.nortetia.roav.review.response;

import java.io.Serializable;

public class BaseCheckResponse implements Serializable {
    private static final int RES_OK = 1;
    private static final int RES_FAIL = 0;
    public int res_code;
    public String message;

    /**
     * A reply without res_code keeps the default 0, so isSuccess is false for it as for any value
     * other than 1.
     */
    public boolean isSuccess() {
        return res_code == RES_OK;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": res_code=" + res_code + ", message=" + message;
    }
}
