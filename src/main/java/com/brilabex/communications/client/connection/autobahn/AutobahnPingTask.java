/*
 * TimerTask that sends one ping per run through the connection's ping(), which may also arm the
 * pong check. It does nothing while the socket reports not connected, and it logs ping errors
 * instead of throwing them.
 */
package com.brilabex.communications.client.connection.autobahn;

import com.brilabex.communications.client.connection.IClientConnection;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutobahnPingTask extends TimerTask {

    private IClientConnection mConnection;
    private static final Logger _logger = LoggerFactory.getLogger(AutobahnPingTask.class);

    public AutobahnPingTask(IClientConnection connection) {
        try {
            mConnection = connection;
        } catch (Exception e) {
            _logger.error("Error creating ping task: ", e);
        }
    }

    @Override
    public void run() {
        if (mConnection != null) {
            // Skipped while not connected, so no ping is sent during a drop; the Timer itself
            // keeps running.
            if (mConnection.isConnected()) {
                try {
                    _logger.trace("PING sent.");
                    mConnection.ping();
                } catch (Exception e) {
                    _logger.error("Ping exception.", e);
                }
            }
        }
    }
}
