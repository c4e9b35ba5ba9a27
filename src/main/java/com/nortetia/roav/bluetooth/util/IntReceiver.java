package com.nortetia.roav.bluetooth.util;

/**
 * Receives the notified value as byte 0 as an unsigned int.
 */
public abstract class IntReceiver extends Receiver<Integer> {
}
