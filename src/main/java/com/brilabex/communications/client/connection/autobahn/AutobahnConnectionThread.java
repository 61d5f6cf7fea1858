/*
 * Runs one connection on a dedicated thread with an Android Looper. run() prepares the Looper,
 * builds and connects an AutobahnClientConnection, and wakes any getConnection() callers. It then
 * loops until the connection's onClose quits the Looper.
 */
package com.brilabex.communications.client.connection.autobahn;

import android.os.Looper;
import android.util.Log;

import java.net.URI;

public class AutobahnConnectionThread extends Thread {

    private final URI uri;
    private final String connectionId;
    private final boolean ignoreSSLErrors;
    private AutobahnClientConnection clientConnection;
    /**
     * Guarded by this object's monitor; set once in run() and waited on in getConnection().
     */
    private boolean connectionReady;
    private final String TAG = AutobahnConnectionThread.class.getName();
    private final AutobahnClientConnectionFactory.Builder config;

    public AutobahnConnectionThread(String id, URI u, AutobahnClientConnectionFactory.Builder conf, boolean ignoreSSLErrors){
        connectionId = id;
        uri = u;
        config = conf;
        this.ignoreSSLErrors = ignoreSSLErrors;
    }

    @Override
    public void run() {
        Looper.prepare();
        Log.d(TAG, "Connection construction thread created: " + Thread.currentThread().getId());
        clientConnection = new AutobahnClientConnection(connectionId, uri, config, ignoreSSLErrors);
        try{
            clientConnection.connect();
        } catch (Exception e){
            Log.e(TAG, "An error occurred during connection thread construction.", e);
        }
        // Set even when connect() threw, so getConnection() never waits forever; in that case it
        // returns a connection that is not open.
        synchronized(this){
            connectionReady = true;
            notify();
        }
        // Blocks until the Looper is quit, which keeps this thread alive for the life of the
        // connection.
        Looper.loop();
    }

    /**
     * Close failures are logged here, so the factory can move on to close the next thread.
     */
    public void close(){
        try{
            clientConnection.close();
        } catch (Exception e){
            Log.e(TAG, "Error trying to close connection.", e);
        }
    }

    public AutobahnClientConnection getConnection() throws InterruptedException {
        synchronized(this){
            // the connection may already have been created before this call
            while (!connectionReady) {
                // The wait sits inside the loop so that a spurious wakeup re-checks the flag.
                wait();
            }
        }
        return clientConnection;
    }
}
