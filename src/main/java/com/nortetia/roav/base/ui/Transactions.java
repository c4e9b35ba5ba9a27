/*
 * Tracks outstanding transaction IDs so callers can tell whether a response carries one of their
 * own IDs; every method synchronizes on the instance. IDs are issued from the current time or
 * supplied by the caller, and duplicates stay as separate entries. The check methods treat a null
 * object or an empty ID as a match and return true. isMyTransaction and removeTransaction consume
 * the matched ID, so a second check with the same ID fails unless it was added twice, while
 * containsTransaction leaves the ID in place.
 */
package com.nortetia.roav.base.ui;

import android.text.TextUtils;

import com.nortetia.roav.base.vo.BaseVo;
import com.nortetia.roav.base.vo.ErrorVo;

import java.util.ArrayList;
import java.util.List;

public class Transactions {

    private static final String TAG = Transactions.class.getSimpleName();

    private List<String> transacations = new ArrayList<>();

    public synchronized String createTransaction() {
        // Two calls in the same millisecond return equal strings, and both entries are kept.
        String transaction = String.valueOf(System.currentTimeMillis());
        transacations.add(transaction);

        return transaction;
    }

    public synchronized String addTransaction(String transaction) {
        transacations.add(transaction);

        return transaction;
    }

    public synchronized boolean delTransaction(String transaction) {
        if (transaction == null) {
            return true;
        }

        // List.remove drops only the first matching entry, so an ID added twice needs two
        // removals.
        return transacations.remove(transaction);
    }

    public synchronized boolean isMyTransaction(BaseVo base) {
        if (base == null) {
            return true;
        }

        String transaction = base.transaction();
        if (transaction == null || transaction.equals("")) {
            return true;
        }

        return transacations.remove(transaction);
    }

    public synchronized boolean containsTransaction(BaseVo base) {
        if (base == null) {
            return true;
        }

        String transaction = base.transaction();
        if (TextUtils.isEmpty(transaction)) {
            return true;
        }

        return transacations.contains(transaction);
    }

    public synchronized boolean removeTransaction(BaseVo base) {
        if (base == null) {
            return true;
        }

        String transaction = base.transaction();
        if (TextUtils.isEmpty(transaction)) {
            return true;
        }

        return transacations.remove(transaction);
    }

    public synchronized boolean isMyTransaction(ErrorVo base) {
        if (base == null) {
            return true;
        }

        String transaction = base.transaction;
        if (transaction == null || transaction.equals("")) {
            return true;
        }

        return transacations.remove(transaction);
    }

    public synchronized void clear() {
        transacations.clear();
    }
}
