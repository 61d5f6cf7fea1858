package com.brilabex.communications.client.connection;

import java.net.URI;

/**
 * ConnectedThingClient's config-only constructor passes null for this factory to BaseClient.
 */
public interface IClientConnectionFactory {
    /**
     * Creates a client connection
     *
     * @return a connection that can be used by the connected thing client
     * @exception  Exception connection creation failed
     */
    IClientConnection createConnection(String compressionScheme, URI uri, Integer negotiationTimeout, boolean ignoreSSLErrors) throws Exception;

    /**
     * Close any factory resources.
     */
    void close() throws InterruptedException;
}
