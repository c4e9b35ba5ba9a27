/*
 * Checked exception that carries only a message.
 */
package com.nortetia.roav.spectrum.ui.connection;

public class ChargerConnectionException extends Exception {
    public ChargerConnectionException(String message) {
        super(message);
    }
}
