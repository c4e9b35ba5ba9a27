package com.nortetia.roav.bluetooth.util;

/**
 * Receives the notified value as a string.
 */
public abstract class StringReceiver extends Receiver<String> {
}
