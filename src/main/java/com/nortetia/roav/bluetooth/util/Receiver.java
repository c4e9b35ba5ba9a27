package com.nortetia.roav.bluetooth.util;

/**
 * Receives the values notified on one characteristic, decoded as T.
 */
public abstract class Receiver<T> {

    public abstract void onReceive(T data);
}
