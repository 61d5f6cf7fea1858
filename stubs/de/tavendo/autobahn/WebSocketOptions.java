/*
 * Stands in for de.tavendo.autobahn.WebSocketOptions of the Autobahn WebSocket client for Android,
 * which no registry serves: only the settings AutobahnClientConnection makes.
 */
package de.tavendo.autobahn;

public class WebSocketOptions {
    private int maxMessagePayloadSize = 128 * 1024;
    private int socketConnectTimeout = 6000;

    public int getMaxMessagePayloadSize() {
        return maxMessagePayloadSize;
    }

    /** Largest frame or message payload accepted, in bytes. */
    public void setMaxMessagePayloadSize(int size) {
        maxMessagePayloadSize = size;
    }

    public int getSocketConnectTimeout() {
        return socketConnectTimeout;
    }

    /** Milliseconds allowed for the TCP connect. */
    public void setSocketConnectTimeout(int timeout) {
        socketConnectTimeout = timeout;
    }
}
