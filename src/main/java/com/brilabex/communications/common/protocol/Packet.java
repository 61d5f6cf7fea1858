package com.brilabex.communications.common.protocol;

/**
 * The data part of one packet of a multipart message.
 */
final class Packet {
    private byte[] data;

    byte[] getData() {
        return data;
    }

    void setData(byte[] value) {
        data = value;
    }
}
