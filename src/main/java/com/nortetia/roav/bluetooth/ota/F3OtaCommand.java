package com.nortetia.roav.bluetooth.ota;

/**
 * Single-byte command codes from 0x01 to 0x07. They are listed as prepare, download, verify and
 * finish, followed by status, clear and abort.
 */
public interface F3OtaCommand {

    /**
     * prepare to download firmware
     */
    int COMMAND_PREPARE_DOWNLOAD = 0x01;

    /**
     * download fireware
     */
    int COMMAND_DOWNLOAD = 0x02;

    /**
     * verify image CRC32
     */
    int COMMAND_VERIFY = 0x03;

    /**
     * finish downloading operation and reset device
     */
    int COMMAND_FINISH = 0x04;

    /**
     * get current OTA operation status code
     */
    int COMMAND_GET_STATUS = 0x05;

    /**
     * clear failed status code
     */
    int COMMAND_CLEAR_STATUS = 0x06;

    /**
     * stop OTA operation and reset
     */
    int COMMAND_ABORT = 0x07;
}
