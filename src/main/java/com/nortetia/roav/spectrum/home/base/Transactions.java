/*
 * Keeps a synchronized list of pending transaction ids so a caller can tell whether a returned
 * result answers a request it made. A match is removed, so each id is accepted once.
 */
package com.nortetia.roav.spectrum.home.base;

import com.nortetia.roav.base.vo.ErrorVo;

import java.util.ArrayList;
import java.util.List;

public class Transactions {
    private List<String> transacations = new ArrayList<String>();

    public synchronized String createTransaction() {
        // Ids come from the current millisecond, so two calls in the same millisecond give equal
        // ids; both are kept, and each match removes one.
        String transaction = String.valueOf(System.currentTimeMillis());
        transacations.add(transaction);
        return transaction;
    }

    public synchronized String addTransaction(String transaction) {
        transacations.add(transaction);
        return transaction;
    }

    public synchronized boolean isMyTransaction(BaseVo vo) {
        if (vo != null) {
            String transaction = vo.transaction();
            if (transaction != null && !transaction.equals("")) {
                // An unknown id returns false.
                return transacations.remove(transaction);
            }
        }
        // A null value, or a missing or empty id, counts as a match.
        return true;
    }

    public synchronized boolean isMyTransaction(ErrorVo vo) {
        if (vo != null) {
            String transaction = vo.transaction;
            if (transaction != null && !transaction.equals("")) {
                return transacations.remove(transaction);
            }
        }
        return true;
    }

    public synchronized void clear() {
        transacations.clear();
    }
}
