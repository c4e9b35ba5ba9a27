package com.nortetia.roav.bluetooth.util;

/**
 * Receives the notified value as the raw bytes.
 */
public abstract class BytesReceiver extends Receiver<byte[]> {
}
