/*
 * Builds the connection settings for the device. Three fixed four-byte commands for handshake,
 * heartbeat and disconnect are each wrapped in a command config. Each config writes to the hello
 * configuration characteristic and reads replies from the hello input characteristic. The three
 * are then combined into one BLEConnConfig.
 */
package com.nortetia.roav.bluetooth.spectrum;

import com.nortetia.roav.bluetooth.ble.BLECommandConfig;
import com.nortetia.roav.bluetooth.ble.BLEConnConfig;

public class SpectrumConnConfig {

    /**
     * Each payload is four bytes and differs from the others only in its first byte.
     */
    private static final byte[] handShake = new byte[]{0x01,0x00,0x00,0x00};
    private static final byte[] heatBeat = new byte[]{0x20,0x00,0x00,0x00};
    private static final byte[] disconnectDevice =  new byte[]{0x42,0x00,0x00,0x00};

    public static BLEConnConfig getConfig() {
        BLECommandConfig heartBeatConfig =  getDefaultConfigBuilder().sendCommand(heatBeat).build();
        BLECommandConfig handShakeConfig =  getDefaultConfigBuilder().sendCommand(handShake).build();
        BLECommandConfig disConnectConfig =  getDefaultConfigBuilder().sendCommand(disconnectDevice).build();
        BLEConnConfig connConfig = new BLEConnConfig.Builder().disConnectCommand(disConnectConfig).handShakeCommand(handShakeConfig).hearBeatCommand(heartBeatConfig).build();
        return connConfig;
    }

    /**
     * A new builder is returned on each call, so the three commands above share no builder state;
     * callers add the payload and call build.
     */
    public static BLECommandConfig.Builder getDefaultConfigBuilder() {
        BLECommandConfig.Builder builder = new BLECommandConfig.Builder().sendService(SpectrumBLEConstants.HELLO_SERVICE_UUID)
                .sendCharacter(SpectrumBLEConstants.HELLO_CHARACTERISTIC_CONFIGURATION_UUID)
                .receiveService(SpectrumBLEConstants.HELLO_SERVICE_UUID)
                .receiveCharacter(SpectrumBLEConstants.HELLO_CHARACTERISTIC_INPUT_UUID);
        return builder;
    }
}
