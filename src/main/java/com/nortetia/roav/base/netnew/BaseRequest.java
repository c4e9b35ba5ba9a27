/*
 * A Transaction subclass whose transaction ID NetworkTask.Builder falls back to when the builder
 * has no transaction of its own.
 */
package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.Transaction;

public class BaseRequest extends Transaction {
    public BaseRequest(String transaction) {
        super(transaction);
    }
}
