package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.Transaction;

/**
 * Common part of every server answer. Success means res_code equals RES_OK exactly.
 */
public class BaseResponse extends Transaction {
    public static final int RES_OK = 1;

    public int res_code;
    public String message;

    public boolean isSuccess() {
        return res_code == RES_OK;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": res_code=" + res_code + ", message=" + message;
    }
}
