package com.nortetia.roav.base;

import java.io.Serializable;

/**
 * Carries the transaction id that ties a request to its response. Serializable, as the value
 * objects that hold responses are.
 */
public class Transaction implements Serializable {
    public String transaction;

    public Transaction() {
    }

    public Transaction(String transaction) {
        this.transaction = transaction;
    }
}
