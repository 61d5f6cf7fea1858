package com.brilabex.communications.client.connection.netty;

/**
 * Flag set when an answer to the last ping arrived; read by the scheduled ping check.
 */
public class PongMonitor {
    private volatile boolean pongReceived = false;

    public boolean getPongReceived() {
        return pongReceived;
    }

    public void setPongReceived(boolean value) {
        pongReceived = value;
    }
}
