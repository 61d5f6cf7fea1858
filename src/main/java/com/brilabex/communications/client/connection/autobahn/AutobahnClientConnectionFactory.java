/*
 * Creates AutobahnClientConnection objects, each built and connected on its own
 * AutobahnConnectionThread, and tracks those threads so that close() can shut them all down.
 * Builder holds the settings, and build() hands that same Builder instance to the factory, which
 * passes it to every thread and connection it creates.
 */
package com.brilabex.communications.client.connection.autobahn;

import android.util.Log;

import com.brilabex.communications.client.connection.IClientConnection;
import com.brilabex.communications.client.connection.IClientConnectionFactory;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutobahnClientConnectionFactory implements IClientConnectionFactory {

    private final String TAG = AutobahnClientConnectionFactory.class.getName();
    /**
     * One Builder shared by every connection; createConnection writes the idle ping rate into it,
     * so a later call with a different rate changes the value that earlier connections read when
     * they next schedule pings.
     */
    private final Builder config;
    private AutobahnConnectionThread connectionThread;
    /**
     * Copy-on-write list, so the loop in close() walks a snapshot that a concurrent add or
     * removeIf does not disturb.
     */
    private final List<AutobahnConnectionThread> connectionThreads = new CopyOnWriteArrayList<>();

    private AutobahnClientConnectionFactory(Builder builder) {
        this.config = builder;
    }

    @Override
    public void close() throws InterruptedException {
        Log.d(TAG, "Closing connection");
        // Each thread closes its own connection and logs any error there, so one failure does not
        // stop the loop.
        for (AutobahnConnectionThread thread : connectionThreads) {
            thread.close();
        }
        connectionThreads.clear();
    }

    @Override
    public IClientConnection createConnection(String id, URI serverUri, Integer idlePingRate, boolean ignoreSSLErrors) throws Exception {

        // A null idlePingRate leaves the previous value in place.
        config.setIdlePingRate(idlePingRate);
        connectionThreads.removeIf(thread -> !thread.isAlive()); // a thread ends when its connection closes
        connectionThread = new AutobahnConnectionThread(id, serverUri, config, ignoreSSLErrors);
        connectionThreads.add(connectionThread);
        connectionThread.start();
        // Blocks until the new thread has built the connection and started connecting; the
        // connection may not be open yet, and sends wait for it.
        return connectionThread.getConnection();
    }

    public static class Builder {

        /**
         * Seconds between pings; the ping task period is this value × 1000 ms.
         */
        private int idlePingRate = 480; //how often to send ping to server
        /**
         * Milliseconds, passed as the socket connect timeout.
         */
        private int connectTimeout = 5000;
        private int maxMessageSize = 8192;
        /**
         * Milliseconds; 0 turns the pong check off.
         */
        private int pingTimeout = 0; //how long to wait for pong response

        public Builder(){

        }

        public Builder setPingTimeout(int value) {
            this.pingTimeout = value;
            return this;
        }

        public int getPingTimeout(){
            return pingTimeout;
        }

        public int getIdlePingRate() {
            return idlePingRate;
        }

        public Builder setIdlePingRate(Integer value) {
            if (value != null) {
                this.idlePingRate = value;
            }
            return this;
        }

        public int getMaxMessageSize() {
            return maxMessageSize;
        }

        public Builder setMaxMessageSize(Integer value) {
            if (value != null) {
                this.maxMessageSize = value;
            }
            return this;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public Builder setConnectTimeout(Integer value) {
            if (value != null) {
                this.connectTimeout = value;
            }
            return this;
        }

        public AutobahnClientConnectionFactory build() {
            return new AutobahnClientConnectionFactory(this);
        }
    }
}
