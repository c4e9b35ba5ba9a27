/*
 * Holds the GATT service and characteristic identifiers used to send a command and to receive its
 * reply, plus the raw command bytes and the judge that matches replies. Instances are built only
 * through Builder and have no setters. Any field never set on the builder stays null, and build
 * performs no validation.
 */
package com.nortetia.roav.bluetooth.ble;

public class BLECommandConfig {

    private String sendService;
    private String sendCharacter;
    private String receiveService;
    private String receiveCharacter;
    /**
     * Stored by reference: the builder's array is assigned directly, so later changes to that
     * array show through getSendCommand.
     */
    private byte[] sendCommand;
    /**
     * Decides which received packet answers sendCommand; AnswerCommandDefaultJudge compares first
     * bytes only.
     */
    private AnswerCommandJudge answerCommandCharge;

    public String getSendService() {
        return sendService;
    }

    public String getSendCharacter() {
        return sendCharacter;
    }

    public String getReceiveService() {
        return receiveService;
    }

    public String getReceiveCharacter() {
        return receiveCharacter;
    }

    public byte[] getSendCommand() {
        return sendCommand;
    }

    public AnswerCommandJudge getAnswerCommandCharge() {
        return answerCommandCharge;
    }

    private BLECommandConfig(Builder builder) {
        sendService = builder.sendService;
        sendCharacter = builder.sendCharacter;
        receiveService = builder.receiveService;
        receiveCharacter = builder.receiveCharacter;
        sendCommand = builder.sendCommand;
        answerCommandCharge = builder.answerCommandCharge;
    }

    public static final class Builder {
        private String sendService;
        private String sendCharacter;
        private String receiveService;
        private String receiveCharacter;
        private byte[] sendCommand;
        private AnswerCommandJudge answerCommandCharge;

        public Builder() {
        }

        public Builder sendService(String val) {
            sendService = val;
            return this;
        }

        public Builder sendCharacter(String val) {
            sendCharacter = val;
            return this;
        }

        public Builder receiveService(String val) {
            receiveService = val;
            return this;
        }

        public Builder receiveCharacter(String val) {
            receiveCharacter = val;
            return this;
        }

        public Builder sendCommand(byte[] val) {
            sendCommand = val;
            return this;
        }

        public Builder answerCommandCharge(AnswerCommandJudge val) {
            answerCommandCharge = val;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public BLECommandConfig build() {
            return new BLECommandConfig(this);
        }
    }
}
