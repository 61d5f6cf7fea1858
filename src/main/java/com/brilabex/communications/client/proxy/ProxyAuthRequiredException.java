package com.brilabex.communications.client.proxy;

/**
 * The HTTP proxy answered 407 and asked for the given auth type; the message names it.
 */
public class ProxyAuthRequiredException extends Exception {
    public ProxyAuthRequiredException(String message, ProxyConfig.AuthType authType, String authHeaderValue) {
        super(message + " [auth type: " + authType + "]");
    }
}
