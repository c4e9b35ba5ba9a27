package com.nortetia.roav.base;

/**
 * Carries the transaction id that ties a request to its response.
 */
public class Transaction {
    public String transaction;

    public Transaction() {
    }

    public Transaction(String transaction) {
        this.transaction = transaction;
    }
}
