/*
 * Extends the shared connection contract with callbacks for an incoming message and a received
 * close.
 */
package com.brilabex.communications.client.connection;

import com.brilabex.communications.common.connections.IConnection;
import com.brilabex.communications.common.messaging.BrilabexMessage;

public interface IClientConnection extends IConnection {
    void messageReceived(BrilabexMessage message) throws Exception;

    void closeReceived();
}
