package com.brilabex.communications.client.things.tunnels;

/**
 * A tunnel failed to open or to move data. Not an IOException: callers catch the two apart.
 */
public class TunnelException extends Exception {
    public TunnelException(String message) {
        super(message);
    }

    public TunnelException(String message, Throwable cause) {
        super(message, cause);
    }
}
