/*
 * Keeps a client endpoint topped up to its configured connection count. Each new connection is
 * created through the wrapped factory, attached to this endpoint and authenticated with the
 * configured claims. Only after that is it registered. Closing the factory sets a flag that stops
 * any further refill, and the refill lock keeps concurrent refills from overshooting the count.
 * While a connection authenticates it sits in the unregistered set, which makes
 * unregisterConnection skip the base class for it.
 */
package com.brilabex.communications.client.endpoints;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.utils.UniqueID;
import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.client.connection.IClientConnection;
import com.brilabex.communications.client.connection.IClientConnectionFactory;
import com.brilabex.communications.common.connections.IConnection;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;
import com.brilabex.communications.common.endpoints.EndpointConnectException;
import com.brilabex.communications.common.messaging.AuthRequestMessage;
import com.brilabex.communications.common.messaging.ResponseMessage;

import java.net.URI;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client's end of the link: opens the configured number of connections to the server URI,
 * authenticates each with the configured claims, and tells the observer once it is open.
 */
public abstract class ClientCommunicationEndpoint extends CommunicationEndpoint {
    private static final Logger _logger = LoggerFactory.getLogger(ClientCommunicationEndpoint.class);

    private final ClientConfigurator _config;
    private IClientConnectionFactory _connectionFactory = null;
    /** Serializes refills without holding the endpoint's own lock, which close() takes. */
    private final Object _refillLock = new Object();
    /** Set when the factory is closed (the client's shutdown): no connection is refilled after that. */
    private volatile boolean _factoryClosed = false;
    /** Connections attached while they authenticate, not registered: their close unregisters nothing. */
    private final Set<IConnection> _unregistered = ConcurrentHashMap.newKeySet();

    protected ClientCommunicationEndpoint(int id, ClientConfigurator config) {
        super(id);
        _config = config;
    }

    protected ClientConfigurator getClientConfigurator() {
        return _config;
    }

    public IClientConnectionFactory getClientConnectionFactory() {
        return _connectionFactory;
    }

    /**
     * Setting a factory clears the closed flag, so refills can run again after a new factory
     * replaces one that was closed.
     */
    public void setClientConnectionFactory(final IClientConnectionFactory value) {
        _factoryClosed = false;
        // The factory is wrapped so that its close also sets _factoryClosed, which is what stops
        // the refill loop. A null argument leaves no factory at all.
        _connectionFactory = value == null ? null : new IClientConnectionFactory() {
            @Override
            public IClientConnection createConnection(String id, URI uri, Integer idlePingRate, boolean ignoreSSLErrors) throws Exception {
                return value.createConnection(id, uri, idlePingRate, ignoreSSLErrors);
            }

            @Override
            public void close() throws InterruptedException {
                _factoryClosed = true;
                value.close();
            }
        };
    }

    @Override
    public void unregisterConnection(IConnection connection) throws Exception {
        // remove returns true only for a connection still in the authenticating set. Only such a
        // connection skips the base unregistration, and the removal consumes its marker.
        if (!_unregistered.remove(connection)) {
            super.unregisterConnection(connection);
        }
    }

    @Override
    public boolean isClientEndpoint() {
        return true;
    }

    /**
     * Connecting is the same operation as refilling from zero open connections.
     */
    public void connect() throws Exception {
        refillConnections();
    }

    /**
     * Opens and authenticates connections until the configured pipe count is reached, unless the
     * factory was closed; fires endpointOpened when at least one was added.
     */
    public void refillConnections() throws EndpointConnectException {
        // Without this lock, two callers could both see one connection missing and both open one.
        // With a pipe count of 1, that would leave two open.
        synchronized (_refillLock) {
            refill();
        }
    }

    private void refill() throws EndpointConnectException {
        boolean opened = false;
        // The loop relies on registerConnection raising the open count. For example, with a pipe
        // count of 3 and one connection open, it runs twice.
        while (!_factoryClosed && getOpenConnectionCount() < _config.getPipeCount()) {
            IClientConnection connection;
            try {
                // Each connection id joins the endpoint id and a global counter; endpoint 3 with
                // counter 17 gives "3-17".
                connection = getClientConnectionFactory().createConnection(getId() + "-" + UniqueID.globalCounter(), _config.toUri(), _config.getIdlePingRate(), _config.ignoreSSLErrors());
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    // The interrupt flag is set again because catching InterruptedException clears
                    // it, and the thrown EndpointConnectException would otherwise hide the
                    // interrupt.
                    Thread.currentThread().interrupt(); // let the monitor see it is being stopped
                }
                // A failed creation ends the whole refill. Connections added earlier in this call
                // stay registered, but the observer notification below is not reached.
                throw new EndpointConnectException("Unable to connect to " + _config.getUri() + ": " + e.getMessage(), e);
            }
            // The connection is marked before it is attached to this endpoint, so a close during
            // authentication is already recognized by unregisterConnection.
            _unregistered.add(connection);
            connection.setCommunicationEndpoint(this);
            // A refused authentication throws out of the loop, so that connection is never
            // registered and opened is not set by it.
            authenticate(connection);
            _unregistered.remove(connection);
            registerConnection(connection);
            opened = true;
        }
        // The observer is told once per refill call, not once per connection, and only if at least
        // one connection was added.
        if (opened && hasEndpointObserver()) {
            getEndpointObserver().endpointOpened(this);
        }
    }

    private void authenticate(IClientConnection connection) throws EndpointConnectException {
        AuthRequestMessage auth = new AuthRequestMessage();
        // Each auth request gets a fresh id from the global counter, so its response can be
        // matched to it.
        auth.getRequestContext().setRequestId(UniqueID.globalCounter());
        auth.getRequestContext().setEndpointId(getId());
        auth.getRequestContext().setClaims(_config.getSecurityClaims());
        String error;
        try {
            // The request goes over this specific connection and waits at most the configured
            // connect timeout.
            ResponseMessage response = sendConnectionAuthRequest(connection, auth, _config.getConnectTimeout());
            if (response.getResponseContext().getResultCode() == RESTAPIConstants.StatusCode.STATUS_SUCCESS) {
                // Every successful authentication stores the returned session id on the endpoint,
                // so the most recent connection's session id is the one kept.
                setBrilabexSessionId(response.getResponseContext().getSessionId());
                return;
            }
            // The error text joins the result code and message with a space, for example the
            // status followed by the server's reason.
            error = response.getResponseContext().getResultCode() + " " + response.getResponseContext().getResultMessage();
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt(); // let the monitor see it is being stopped
            }
            error = e.toString();
        }
        _logger.warn("[Endpoint id: {}] authentication refused: {}", getId(), error);
        try {
            // The refused connection is closed before the exception is thrown, so it is not left
            // open. A failure while closing is only logged so it cannot replace the authentication
            // error.
            connection.close();
        } catch (Exception e) {
            _logger.debug("Error closing refused connection", e);
        }
        throw new EndpointConnectException("Authentication failed: " + error);
    }
}
