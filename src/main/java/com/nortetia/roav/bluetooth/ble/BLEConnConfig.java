/*
 * Groups the heartbeat, handshake and disconnect command configurations for a BLE connection,
 * built once through Builder. BLEConnManager.init reads the disconnect command from it, and
 * sendDisconnectCmd dereferences that command, so it must be set whenever a connected link may be
 * dropped.
 */
package com.nortetia.roav.bluetooth.ble;

public class BLEConnConfig {
    private BLECommandConfig hearBeatCommand;
    private BLECommandConfig handShakeCommand;
    private BLECommandConfig disConnectCommand;

    private BLEConnConfig(Builder builder) {
        hearBeatCommand = builder.hearBeatCommand;
        handShakeCommand = builder.handShakeCommand;
        disConnectCommand = builder.disConnectCommand;
    }

    public BLECommandConfig getHearBeatCommand() {
        return hearBeatCommand;
    }

    public BLECommandConfig getHandShakeCommand() {
        return handShakeCommand;
    }

    public BLECommandConfig getDisConnectCommand() {
        return disConnectCommand;
    }

    public static final class Builder {
        private BLECommandConfig hearBeatCommand;
        private BLECommandConfig handShakeCommand;
        private BLECommandConfig disConnectCommand;

        public Builder() {
        }

        public Builder hearBeatCommand(BLECommandConfig val) {
            hearBeatCommand = val;
            return this;
        }

        public Builder handShakeCommand(BLECommandConfig val) {
            handShakeCommand = val;
            return this;
        }

        public Builder disConnectCommand(BLECommandConfig val) {
            disConnectCommand = val;
            return this;
        }

        /**
         * Unset commands stay null; nothing is checked here.
         */
        public BLEConnConfig build() {
            return new BLEConnConfig(this);
        }
    }
}
