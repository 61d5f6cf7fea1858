/*
 * Android client that runs on Autobahn WebSocket connections and keeps the configurator, so the
 * connection factory it uses carries the configured ping rate, connect timeout and ping timeout.
 */
package com.brilabex.communications.client;

import com.brilabex.communications.client.connection.IClientConnectionFactory;
import com.brilabex.communications.client.connection.autobahn.AutobahnClientConnectionFactory;

public class AndroidConnectedThingClient extends ConnectedThingClient {

    ClientConfigurator androidConfig;

    public AndroidConnectedThingClient(ClientConfigurator config) throws Exception {
        this(config, null);
    }

    public AndroidConnectedThingClient(ClientConfigurator config, IClientConnectionFactory customConnectionFactory) throws Exception {
        // The superclass receives a factory built with builder defaults, and that factory is
        // replaced below.
        super(config, new AutobahnClientConnectionFactory.Builder().build());
        // Must be set before getDefaultConnectionFactory is called, because that method reads the
        // ping and timeout values from this field.
        this.androidConfig = config;
        // The given factory, else one carrying the configured ping rate and timeouts, replaces it.
        this._customConnectionFactory = customConnectionFactory != null ? customConnectionFactory : getDefaultConnectionFactory();
    }

    protected IClientConnectionFactory getDefaultConnectionFactory() {
        return new AutobahnClientConnectionFactory.Builder()
                .setIdlePingRate(androidConfig.getIdlePingRate())
                .setConnectTimeout(androidConfig.getConnectTimeout())
                .setPingTimeout(androidConfig.getPingTimeout())
                .build();
    }

}
