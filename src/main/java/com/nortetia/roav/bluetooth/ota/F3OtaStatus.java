package com.nortetia.roav.bluetooth.ota;

/**
 * Codes are unsorted, and 0x81–0x85 come after 0xFF; none repeat. A status read from a signed Java
 * byte needs & 0xFF before it can equal codes of 0x80 and above.
 */
public interface F3OtaStatus {
    // ota operation success
    int STATUS_OK = 0x00;

    // unsupported command
    int STATUS_UNSUPPORTED_COMMAND = 0x01;

    // illegal state
    int STATUS_ILLEGAL_STATE = 0x02;

    // firmware verification failed
    int STATUS_VERIFICATION_FAILED = 0x03;

    // invalid firmware image
    int STATUS_INVALID_IMAGE = 0x04;

    // illegal image size
    int STATUS_INVALID_IMAGE_SIZE = 0x05;

    // received more data than expected when writting firmware
    int STATUS_MORE_DATA = 0x06;

    // invalid appid
    int STATUS_INVALID_APPID = 0x07;

    // invalid version
    int STATUS_INVALID_VERSION = 0x08;

    // disconnected during OTA operation
    int STATUS_DISCONNECT = 0x09;

    //  connect timeout
    int STATUS_TIMEOUT = 0x0A;

    // invalid mac address
    int STATUS_INVALID_DEVICE_ADDRESS = 0x0B;

    // invalid filepath
    int STATUS_INVALID_FILE_PATH = 0x0C;

    // file io error
    int STATUS_IO_ERROR = 0x0D;

    // service not bond
    int STATUS_NOT_BOND = 0x0E;

    // unknown error
    int STATUS_UNKNOWN = 0xFF;

    // connection received too much data
    int STATUS_TOO_MUCH_DATA = 0x83;

    // connection received too short data
    int STATUS_TOO_SHORT = 0x84;

    // abort ota operation
    int STATUS_ABORT = 0x85;

    // bad image ID
    int STATUS_BAD_ID = 0x81;

    // bad MAJOR version
    int STATUS_BAD_MAJOR = 0x82;
}
