/*
 * Extends the endpoint container contract so that a server-side container can also accept incoming
 * connections.
 */
package com.brilabex.communications.common.endpoints;

import com.brilabex.communications.common.connections.IConnection;
import com.brilabex.communications.common.messaging.AuthRequestMessage;
import com.brilabex.communications.common.security.NotAuthorizedException;

/**
 * Implementations get a connection together with its authentication request, and may refuse it by
 * throwing NotAuthorizedException.
 */
public interface IServerEndpointContainer extends IEndpointContainer
{
    /**
     * 
     * @param connection
     * @param initialData
     * @throws NotAuthorizedException
     */
    public void registerServerConnection(IConnection connection, AuthRequestMessage initialData)
            throws NotAuthorizedException;
}
