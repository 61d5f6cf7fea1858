package com.brilabex.communications.common.endpoints;

/**
 * An endpoint could not open or authenticate its connections.
 */
public class EndpointConnectException extends Exception {
    public EndpointConnectException(String message) {
        super(message);
    }

    public EndpointConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}
