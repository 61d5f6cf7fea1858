package com.brilabex.communications.client.proxy;

/**
 * The HTTP proxy could not open a tunnel to the server.
 */
public class ProxyConnectException extends Exception {
    public ProxyConnectException(String message) {
        super(message);
    }

    public ProxyConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}
