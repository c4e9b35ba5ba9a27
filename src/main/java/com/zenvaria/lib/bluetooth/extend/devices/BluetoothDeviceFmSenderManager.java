/*
 * Turns FM transmitter requests into text commands and the device's answer lines back into
 * listener calls. Each request method builds one line, such as "SET FREQ " plus the value, and
 * hands it to the BluzManager held by BluetoothDeviceManager; while there is none, the request is
 * dropped without error. Answers come back separately through onDeviceLine, which picks a listener
 * by the first field, so a request and its answer are linked only by that keyword. Each listener
 * slot holds one listener, and setting another replaces it.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.actions.ibluz.manager.BluzManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

/**
 * The FM transmitter part of a connected device: its requests go out on the data channel, and the
 * device's answers reach the listeners on the main thread. BluetoothDeviceManager keeps one of
 * these for its whole life, so listeners set here stay across reconnects. Frequencies are in kHz.
 */
public class BluetoothDeviceFmSenderManager {

    /**
     * One slot per kind of answer; a null slot means that answer is still taken but passed to no
     * one.
     */
    private OnBluetoothDeviceFmSenderStatusChangedListener statusChangedListener;
    private OnBluetoothDeviceFMSenderSignalChangedListerner signalChangedListener;
    private OnBluetoothDeviceFmSenderTurnOffOneMinuteListener turnOffOneMinuteListener;
    private OnBluetoothDeviceFmSenderBandRangeListener bandRangeListener;
    private OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener voicePromptStatusListener;
    private OnBluetoothDeviceFmSenderEmptyFrequencyListener emptyFrequencyListener;

    public void getStatus() {
        send("GET FM");
    }

    /**
     * The value goes out as a plain decimal number: setFrequency(88100) sends "SET FREQ 88100".
     */
    public void setFrequency(int frequency) {
        send("SET FREQ " + frequency);
    }

    public void turnOn() {
        send("SET FM 1");
    }

    public void turnOff() {
        send("SET FM 0");
    }

    public void getFmSenderTurnOffOneMinute() {
        send("GET AUTOOFF");
    }

    public void setFmSenderTurnOffOneMinute(boolean turnOff) {
        // true is sent as 1 and false as 0, the same encoding onDeviceLine reads back from the
        // AUTOOFF answer.
        send("SET AUTOOFF " + (turnOff ? 1 : 0));
    }

    public void getBandRange() {
        send("GET BAND");
    }

    public void getVoicePromptStatus() {
        send("GET PROMPT");
    }

    public void turnOnVoicePrompt() {
        send("SET PROMPT 1");
    }

    public void turnOffVoicePrompt() {
        send("SET PROMPT 0");
    }

    public void searchEmptyFrequency() {
        send("SEARCH");
    }

    public void getFMSenderSignalValue() {
        send("GET SIGNAL");
    }

    public void setFMSenderSignalValue(int value) {
        send("SET SIGNAL " + value);
    }

    public void getIsSupportSearchEmptyFrequency(OnBluetoothDeviceFmSenderEmptyFrequencyListener listener) {
        // Unlike the other requests, this one takes its listener as an argument and stores it
        // before sending, so the EMPTY answer finds it; it stays set for any later EMPTY answers
        // too.
        emptyFrequencyListener = listener;
        send("GET EMPTY");
    }

    public void setOnBluetoothDeviceFmSenderStatusChangedListener(OnBluetoothDeviceFmSenderStatusChangedListener listener) {
        statusChangedListener = listener;
    }

    public void setOnBluetoothDeviceFMSenderSignalChangedListerner(OnBluetoothDeviceFMSenderSignalChangedListerner listener) {
        signalChangedListener = listener;
    }

    public void setOnBluetoothDeviceFmSenderTurnOffOneMinuteListener(OnBluetoothDeviceFmSenderTurnOffOneMinuteListener listener) {
        turnOffOneMinuteListener = listener;
    }

    public void setOnBluetoothDeviceFmSenderBandRangeListener(OnBluetoothDeviceFmSenderBandRangeListener listener) {
        bandRangeListener = listener;
    }

    public void setOnBluetoothDeviceFmSenderVoicePromptStatusListener(OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener listener) {
        voicePromptStatusListener = listener;
    }

    /**
     * Takes an answer of the device that belongs to the FM transmitter; false when the line is not
     * one of them. Called by BluetoothDeviceManager on the main thread.
     */
    public boolean onDeviceLine(String[] fields) {
        // fields holds the answer with its keyword first, and each case reads the values after it:
        // "FM 1 88100" gives turnOn true and frequency 88100, and "BAND 87500 108000" gives min
        // and max in that order.
        switch (fields[0]) {
            case "FM":
                if (statusChangedListener != null) {
                    // Only "1" counts as on; "0" or any other value reports false. The same holds
                    // for AUTOOFF, PROMPT and EMPTY.
                    statusChangedListener.onBluetoothDeviceFmSenderStatusChanged("1".equals(fields[1]), Integer.parseInt(fields[2]));
                }
                // A known keyword returns true even with no listener set, so the caller knows the
                // line was an FM answer.
                return true;
            case "SIGNAL":
                if (signalChangedListener != null) {
                    signalChangedListener.onSignalChanged(Integer.parseInt(fields[1]));
                }
                return true;
            case "AUTOOFF":
                if (turnOffOneMinuteListener != null) {
                    turnOffOneMinuteListener.onTurnOffOneMinute("1".equals(fields[1]));
                }
                return true;
            case "BAND":
                if (bandRangeListener != null) {
                    bandRangeListener.onBluetoothDeviceFmSenderBandRange(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
                }
                return true;
            case "PROMPT":
                if (voicePromptStatusListener != null) {
                    voicePromptStatusListener.OnBluetoothDeviceFmSenderVoicePromptStatusChanged("1".equals(fields[1]));
                }
                return true;
            case "EMPTY":
                if (emptyFrequencyListener != null) {
                    emptyFrequencyListener.onIsSupportSearchEmptyFrequency("1".equals(fields[1]));
                }
                return true;
            default:
                // An unknown keyword returns false, so the caller can treat the line as something
                // other than an FM answer.
                return false;
        }
    }

    private void send(String line) {
        // The manager is fetched again at each send, so whatever BluetoothDeviceManager holds at
        // that moment is used; null drops the line.
        BluzManager bluzManager = BluetoothDeviceManager.getBluzManager();
        if (bluzManager != null) {
            bluzManager.sendCommand(line);
        }
    }

    public interface OnBluetoothDeviceFmSenderStatusChangedListener {
        void onBluetoothDeviceFmSenderStatusChanged(boolean turnOn, int frequency);
    }

    public interface OnBluetoothDeviceFMSenderSignalChangedListerner {
        void onSignalChanged(int value);
    }

    public interface OnBluetoothDeviceFmSenderTurnOffOneMinuteListener {
        void onTurnOffOneMinute(boolean turnOff);
    }

    public interface OnBluetoothDeviceFmSenderBandRangeListener {
        void onBluetoothDeviceFmSenderBandRange(int min, int max);
    }

    public interface OnBluetoothDeviceFmSenderVoicePromptStatusChangedListener {
        void OnBluetoothDeviceFmSenderVoicePromptStatusChanged(boolean turnOn);
    }

    public interface OnBluetoothDeviceFmSenderEmptyFrequencyListener {
        void onIsSupportSearchEmptyFrequency(boolean isSupported);
    }
}
