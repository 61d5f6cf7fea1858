/*
 * Wraps an Autobahn WebSocketConnection as an IClientConnection that sends binary frames, decodes
 * incoming binary frames into BrilabexMessage objects for a CommunicationEndpoint, and keeps the
 * link alive with timed pings. connect() starts the handshake with AutobahnConnectionObserver as
 * the callback. Its onOpen releases a one-shot latch that senders wait on, and starts a Timer that
 * runs AutobahnPingTask at the idle ping rate. Each ping may arm a one-shot PingMonitor, which
 * tears the connection down if no pong arrived in time. A close by the server, a failed pong check
 * or close() cancels the timers, and the first two also unregister from the endpoint.
 */
package com.brilabex.communications.client.connection.autobahn;

import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.communications.client.connection.IClientConnection;
import com.brilabex.communications.common.ObjectToString;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;
import com.brilabex.communications.common.messaging.BrilabexMessage;
import com.brilabex.communications.common.messaging.BrilabexMessageFactory;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketOptions;

import java.net.URI;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutobahnClientConnection implements IClientConnection {

    /**
     * Converts between the idle ping rate, which is in seconds, and the millisecond values used by
     * Timer and by the ping timeout.
     */
    public static final int MILLISECONDS_IN_A_SECOND = 1000;
    private static final Logger _logger = LoggerFactory.getLogger(AutobahnClientConnection.class);
    /**
     * Set after construction by setCommunicationEndpoint; while it is null, received messages are
     * dropped and closeReceived skips unregistering.
     */
    private CommunicationEndpoint endpoint;
    private String id;
    private Timer pingTimer;
    /**
     * Written by the observer's onPong and read by PingMonitor on the pong Timer thread; it stays
     * null until the first pong arrives.
     */
    private Date lastPongTimestamp;
    private Timer pongTimer;
    private final int LOCK_WAIT_TIME = 10; //Time to wait to obtain the lock in seconds
    /**
     * Counted down once, by onOpen, by onClose or by a failed connect, and it stays at zero
     * afterwards, so later senders never wait, even after the socket has dropped.
     */
    private final CountDownLatch connectionStartedLock = new CountDownLatch(1);    // blocks other threads waiting for send lock until connection is established

    private final URI uri;
    /**
     * Builder held by reference and shared with the factory, so values changed on it later, such
     * as the idle ping rate set by createConnection, are seen here on the next read.
     */
    private final AutobahnClientConnectionFactory.Builder config;
    private final WebSocketConnection autobahnWebSocketConnection;

    /**
     * Creates a new client connection. This is only called internally -
     * use the AutobahnClientConnectionFactory to create a new connection
     *
     * @param connectionId id of this connection
     * @param uri server to connect to
     * @param config connection settings
     * @param ignoreSSLErrors whether SSL errors are ignored by the underlying websocket
     */
    public AutobahnClientConnection(String connectionId, URI uri, AutobahnClientConnectionFactory.Builder config, boolean ignoreSSLErrors) {
        id = connectionId;
        this.uri = uri;
        this.config = config;
        this.autobahnWebSocketConnection = new WebSocketConnection(ignoreSSLErrors);
        _logger.info("Created new AutobahnClientConnection: " + this);
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setCommunicationEndpoint(CommunicationEndpoint value) {
        this.endpoint = value;
    }

    @Override
    public boolean isConnected() {
        boolean result = autobahnWebSocketConnection.isConnected();
        _logger.trace("Client Connection isConnected() returns " + result);
        return result;
    }

    @Override
    public void close() throws Exception {
        // Both timers are cancelled before the disconnect so no ping or pong check runs against a
        // socket that is being torn down.
        stopPongMonitor();
        stopServerPingRequests();

        this.autobahnWebSocketConnection.disconnect();
    }

    @Override
    public void sendTextMessage(String message) throws Exception {
        throw new Exception("sendTextMessage NOT IMPLEMENTED");
    }

    @Override
    public void sendBinaryMessage(byte[] message) throws Exception {
        // A count above zero means none of onOpen, onClose or a connect failure has happened yet,
        // so this call is about to block.
        if (connectionStartedLock.getCount() > 0) {
            _logger.trace("Attempting to send binary message (waiting for connection to be established)...");
        }

        // Blocks for up to LOCK_WAIT_TIME seconds and throws TimeoutException if the latch is
        // still up; once the latch is released it returns at once.
        waitForConnection();

        // The latch is also released on close and on a failed connect, so this check is what turns
        // those cases into an exception for the caller.
        if(autobahnWebSocketConnection.isConnected()) {
            if (_logger.isTraceEnabled()) {
                System.out.println("Sending binary Message:\n" + com.brilabex.communications.client.connection.autobahn.HexDump.hexDump(message, 20, true));
            }
            autobahnWebSocketConnection.sendBinaryMessage(message);
        } else {
            _logger.error("Failed to deliver binary message.");
            throw new Exception("Failed to deliver binary message: connection is not open.");
        }
    }

    @Override
    public void sendBinaryMessage(FastByteArrayOutputStream stream) throws Exception {
        sendBinaryMessage(stream.toByteArray());
    }

    @Override
    public void ping() throws Exception {
        // A pingTimeout of 0, the Builder default, skips pong monitoring entirely and only sends
        // the ping.
        if (config.getPingTimeout() > 0) {
            // The idle ping rate is in seconds and pingTimeout is in milliseconds. For example,
            // rate 480 with timeout 10000 gives 480 > 10 and arms the monitor, while timeout
            // 600000 gives 480 > 600, which is false, so only the warning is logged.
            if (config.getIdlePingRate() > (config.getPingTimeout() / MILLISECONDS_IN_A_SECOND)) {
                // The monitor from the previous ping is cancelled so that only the latest ping is
                // checked.
                stopPongMonitor();
                pongTimer = new java.util.Timer();
                _logger.trace("Ping monitor started with a pingTimout of " + config.getPingTimeout());
                // The monitor's creation time is the moment of this ping; it first fires
                // pingTimeout ms later and cancels itself on that run.
                pongTimer.schedule(new PingMonitor(new Date()), config.getPingTimeout(), config.getPingTimeout()); // will run in its own thread
            } else {
                _logger.warn("PingTimeout support is disabled because PingTimeout must be less than IdlePingRate.");
            }
        }
        autobahnWebSocketConnection.sendPingMessage();
    }

    @Override
    public void messageReceived(BrilabexMessage message) throws Exception {
        if (getCommunicationEndpoint() != null) {
            _logger.trace("AutobahnClientConnection passing message to CommunicationEndpoint: " + message);
            if (_logger.isTraceEnabled()) {
                System.out.println("Receiving binary Message:\n" + com.brilabex.communications.client.connection.autobahn.HexDump.hexDump(message.getContent(), 20, true));
            }
            getCommunicationEndpoint().messageReceived(message);
        } else {
            _logger.warn("No CommunicationEndpoint is set to process received message. Enable log level TRACE for more details.");
        }
    }

    /**
     * Shared teardown used by onClose and by PingMonitor: disconnect, then unregister from the
     * endpoint. Every failure is logged rather than thrown, because its callers are callback and
     * timer threads.
     */
    @Override
    public void closeReceived() {
        try {
            _logger.info("[websocket id: " + getId() +"] Closing underlying websocket channel");
            // close the protocol
            autobahnWebSocketConnection.disconnect();

            // notify the endpoint this connection has closed
            if (getCommunicationEndpoint() != null) {

                // An unregister failure is caught on its own so it is logged with its own message
                // and does not mask the disconnect.
                try {
                    _logger.info("[websocket id: " + getId() +"] Unregistering AutobahnClientConnection from ClientEndpoint");
                    getCommunicationEndpoint().unregisterConnection(this);
                } catch (Exception e) {
                    _logger.error("[websocket id: " + getId() +"] error unregistering AutobahnClientConnection from Client Endpoint: " + e.getMessage(), e);
                }
            }
            else {
                _logger.error("[websocket id: " + getId() +"] Could not unregister AutobahnClientConnection from ClientEndpoint because endpoint is NULL!");
            }
        }
        catch (Exception e) {
            _logger.error("[websocket id: " + getId() +"] Error occurred handling closeReceived: ", e);
        }
    }

    protected CommunicationEndpoint getCommunicationEndpoint() {
        return this.endpoint;
    }

    /**
     * Returns without waiting for the handshake; the outcome arrives later through
     * AutobahnConnectionObserver, and only an exception thrown here releases the send latch.
     */
    public void connect() {

        _logger.debug("Autobahn attempting connect");
        WebSocketOptions options = new WebSocketOptions();
        // Both values come from the shared Builder, defaulting to 8192 bytes and 5000 ms.
        options.setMaxMessagePayloadSize(config.getMaxMessageSize());   // Largest payload accepted
        options.setSocketConnectTimeout(config.getConnectTimeout());     // Expiration of attempt to connect

        try {
            _logger.trace("Trying to connect to {} ...", uri.toString());
            autobahnWebSocketConnection.connect(uri, new AutobahnConnectionObserver(this), options);
        } catch (Exception e) {
            String message = e.getLocalizedMessage();
            _logger.error("Failed to connect to server.", message, e);
            releaseSendLock(); // no connection will open, so waiting senders fail now
        }
    }

    private void startServerPingRequests(){
        pingTimer = new java.util.Timer();
        // The first ping goes out immediately after open, then repeats every idlePingRate × 1000
        // ms, so a rate of 480 seconds gives a period of 480000 ms.
        pingTimer.schedule(new AutobahnPingTask(this), 0, config.getIdlePingRate() * MILLISECONDS_IN_A_SECOND); // will run in its own thread
    }

    /**
     * Called from several close paths; the null check makes repeat calls do nothing.
     */
    private void stopServerPingRequests(){
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
    }

    /**
     * Same pattern as stopServerPingRequests, applied to the pong Timer.
     */
    private void stopPongMonitor() {
        if (pongTimer != null) {
            pongTimer.cancel();
            pongTimer = null;
        }
    }

    /**
     * One-shot check armed by ping(): it decides whether a pong answered the ping that was sent at
     * creationTime.
     */
    public class PingMonitor extends TimerTask {
        private final Date creationTime;

        public PingMonitor(Date creationTime) {
            this.creationTime = creationTime;
        }

        @Override
        public void run() {
            _logger.trace("The Ping Monitor thread has woken up to verify a response pong has been received.");
            cancel(); // Run this check only once.

            // No pong ever, or a latest pong older than this ping, means the ping went unanswered.
            if (lastPongTimestamp == null || lastPongTimestamp.before(creationTime)) {
                _logger.info("This connection is being abandoned because during its Ping Timeout of {} seconds, no pong was received from the server.", config.getPingTimeout());
                closeReceived();
            } else if (lastPongTimestamp.getTime() - creationTime.getTime() > config.getPingTimeout()) {
                final double secondsOverdue = ((lastPongTimestamp.getTime() - creationTime.getTime()) - config.getPingTimeout()) / MILLISECONDS_IN_A_SECOND;
                _logger.info("This connection is being abandoned because its Ping Timeout of {} seconds was exceeded by {} seconds.", config.getPingTimeout(), secondsOverdue);
                closeReceived();
            }
        }
    }

    @Override
    public String toString() {
        ObjectToString buf = new ObjectToString(this);
        buf.append("id", id);
        return buf.toString();
    }

    /**
     * Receives Autobahn callbacks for one connection and routes them to the enclosing instance;
     * ping and text callbacks are ignored.
     */
    private class AutobahnConnectionObserver implements de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver {

        private final AutobahnClientConnection autobahnClientConnection;

        public AutobahnConnectionObserver(AutobahnClientConnection conn) {
            this.autobahnClientConnection = conn;
        }

        @Override
        public void onOpen() {
            _logger.debug("Connection opened to: " + uri.toString() );
            // The latch is released before pings start, so waiting senders can proceed as soon as
            // the socket is open.
            releaseSendLock();
            startServerPingRequests();
        }

        @Override
        public void onPong() {
            // Only the time of the latest pong is kept; PingMonitor compares it with its own ping
            // time.
            lastPongTimestamp = new Date();
        }

        @Override
        public void onPing(byte[] mPayload) {

        }

        @Override
        public void onClose(de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification code, String reason) {
            // Released here too, so threads blocked in waitForConnection wake up and fail on the
            // isConnected check instead of waiting out the timeout.
            releaseSendLock();
            stopServerPingRequests();
            stopPongMonitor();
            closeReceived();
            _logger.info("Websocket has been closed.");
            android.os.Looper.myLooper().quitSafely(); // the last callback: ends this connection's AutobahnConnectionThread
        }

        @Override
        public void onTextMessage(String payload) {

        }

        @Override
        public void onRawTextMessage(byte[] payload) {

        }

        @Override
        public void onBinaryMessage(byte[] payload) {
            // A payload that fails to decode, or an error thrown by the endpoint, is logged and
            // the message dropped, so the callback returns normally.
            try {
                BrilabexMessage twMessage = BrilabexMessageFactory.fromBinary(payload);
                autobahnClientConnection.messageReceived(twMessage);
            }
            catch (Exception e) {
                _logger.error("Error while parsing binary message: ", e);
            }

        }
    }

    private void waitForConnection() throws TimeoutException, InterruptedException
    {
        // Recorded before awaiting so the "unblocked" trace is logged only for threads that
        // actually had to wait.
        boolean wasBlocked = false;

        if (connectionStartedLock.getCount() > 0) {
            _logger.trace("Thread " + Thread.currentThread().getId() + " is blocked awaiting for the connection to open.");
            wasBlocked = true;
        }

        if (!connectionStartedLock.await(LOCK_WAIT_TIME, TimeUnit.SECONDS)) {
            throw new TimeoutException("Timeout of " + LOCK_WAIT_TIME + " seconds exceeded for connection to open.");
        }

        if (wasBlocked) {
            _logger.trace("Thread " + Thread.currentThread().getId() + " is now unblocked.");
        }
    }

    /**
     * Reached from onOpen, onClose and a failed connect; whichever comes first opens the gate, and
     * later calls leave the count at zero.
     */
    private synchronized void releaseSendLock()
    {
        if (connectionStartedLock.getCount() > 0) {
            connectionStartedLock.countDown();
        }
        _logger.trace("Thread " + Thread.currentThread().getId() + " has released the open connection send lock. Connection has been established.");
    }
}
