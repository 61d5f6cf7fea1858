package com.brilabex.communications.client;

/**
 * Thrown when the client has no connected endpoint for a request.
 */
public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
