/*
 * Common result fields of a response: isSuccess holds only when res_code equals RES_OK, and
 * errMessage prefers error_message and falls back to message.
 */
package com.nortetia.roav.spectrum.home.base;

import com.nortetia.roav.base.Transaction;

public class BaseResponse extends Transaction {
    public static final int RES_FAIL = 0;
    public static final int RES_OK = 1;

    public int res_code;
    public String error_message;
    public String message;

    public boolean isSuccess() {
        return res_code == RES_OK;
    }

    public String errMessage() {
        return error_message != null ? error_message : message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": res_code=" + res_code + ", message=" + message;
    }
}
