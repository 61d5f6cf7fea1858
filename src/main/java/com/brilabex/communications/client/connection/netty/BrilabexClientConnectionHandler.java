package com.brilabex.communications.client.connection.netty;

import com.brilabex.communications.client.connection.IClientConnection;
import com.brilabex.communications.common.messaging.BrilabexMessage;
import com.brilabex.communications.common.messaging.BrilabexMessageFactory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.ssl.SslHandshakeCompletionEvent;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.internal.OneTimeTask;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a Netty SimpleChannelInboundHandler of websockets frames.
 * An event loop will invoke channelRead0 every time a WebSocketFrame is
 * received on the channel that incorporates this handler.
 *
 */
public final class BrilabexClientConnectionHandler extends SimpleChannelInboundHandler<WebSocketFrame> {
    private static final Logger _logger = LoggerFactory.getLogger(BrilabexClientConnectionHandler.class);

    /**
     * If setPingTimeout is never called this stays 0, and the pong check runs almost immediately
     * after each ping.
     */
    private int pingTimeout;

    private NettyClientConnectionFactory.HandshakeCompletionNotifier _handshakeCompletionNotifier = null;
    private IClientConnection _connection = null;

    /**
     * Flag which tells us if the websocket handshake has already completed. It is set when the
     * completed event is received, and only then does an inactive channel notify the connection
     * through closeReceived.
     */
    private boolean isActive = false;

    /**
     * The flag is written by channelRead0 and read by the scheduled check. Both run on the
     * channel's executor.
     */
    private PongMonitor _pongMonitor;

    /**
     * Creates the handler for a connection.
     *
     * @param connection connection that receives the decoded messages
     * @param notifier   notifier signalled when the websocket handshake completes
     */
    BrilabexClientConnectionHandler(IClientConnection connection, NettyClientConnectionFactory.HandshakeCompletionNotifier notifier) {
        this._connection = connection;
        this._handshakeCompletionNotifier = notifier;
        _pongMonitor = new PongMonitor();
    }

    private NettyClientConnectionFactory.HandshakeCompletionNotifier getHandshakeCompletionNotifier() {
        return _handshakeCompletionNotifier;
    }

    private IClientConnection getConnection() {
        return this._connection;
    }

    /**
     * Once the connection is cleared, channelInactive no longer calls closeReceived.
     */
    void closeConnection() {
        if (this.getConnection() != null) {
            _connection = null;
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Events handled here are not forwarded to later handlers.
        if (evt instanceof WebSocketClientProtocolHandler.ClientHandshakeStateEvent) {
            WebSocketClientProtocolHandler.ClientHandshakeStateEvent e = (WebSocketClientProtocolHandler.ClientHandshakeStateEvent) evt;
            if (e == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                //the netty/websocket handshake has completed, notify the caller
                if (_logger.isDebugEnabled()) {
                    _logger.debug("[ClientHandler: {}] Client websocket handshake is complete", hashCode());
                }

                getHandshakeCompletionNotifier().signal();
                // From here on, losing the channel is reported to the connection through
                // closeReceived.
                isActive = true;
            }
        } else if (evt instanceof IdleStateEvent) {
            if (_logger.isDebugEnabled()) {
                _logger.debug("[ClientHandler: {}] Client has been idle, sending websocket ping with timeout {} ...", hashCode(), pingTimeout);
            }
            PingWebSocketFrame pingFrame = new PingWebSocketFrame();
            // Cleared before the ping is sent, so only a read after this point counts as the
            // reply.
            _pongMonitor.setPongReceived(false);
            ctx.writeAndFlush(pingFrame).addListener(ChannelFutureListener.CLOSE_ON_FAILURE);
            // close the connection if nothing was read before the ping timeout
            ctx.executor().schedule(new OneTimeTask() {
                @Override
                public void run() {
                    // Runs pingTimeout milliseconds after the ping. If no frame was read by then,
                    // the connection is closed.
                    boolean pongReceived = _pongMonitor.getPongReceived();
                    if (pongReceived) {
                        _logger.debug("[ClientHandler: {}] PONG has been received", hashCode());
                    } else {
                        _logger.warn("[ClientHandler: {}] PONG not received", hashCode());
                        try {
                            _connection.close();
                        } catch (Exception e) {
                            _logger.debug("[ClientHandler: {}] Error closing connection", e);
                        }
                    }
                }
            }, pingTimeout, TimeUnit.MILLISECONDS);
            _pongMonitor.setPongReceived(false);

        } else if (evt instanceof SslHandshakeCompletionEvent) {
            SslHandshakeCompletionEvent e = (SslHandshakeCompletionEvent) evt;
            if (e != SslHandshakeCompletionEvent.SUCCESS) {
                // A failed SSL handshake is only logged. The handshake notifier is not signalled.
                _logger.warn("[ClientHandler: {}] SSLHandshake Exception, websocket not created: ", hashCode(), e.cause());
            }
        }
    }

    public int getPingTimeout() {
        return pingTimeout;
    }

    public void setPingTimeout(int pingTimeout) {
        this.pingTimeout = pingTimeout;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Channel channel = ctx.channel();
        if (_logger.isDebugEnabled()) {
            _logger.debug("WebSocket Channel is connected [is open: {}]", channel.isOpen());
        }
        //pass the event on to the next handler
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        //this case is when the WS connection is dropped out from under the websocket (didn't call close)
        if (_logger.isTraceEnabled()) {
            _logger.trace("[ClientHandler: {}] WebSocket Channel is inactive, firing closeReceived on Connection", hashCode());
        }
        // isActive is reset after notifying, so a second inactive event cannot call closeReceived
        // again.
        if (isActive && getConnection() != null) {
            getConnection().closeReceived();
        }
        isActive = false;

        super.channelInactive(ctx);
    }

    /**
     * Read a BinaryWebSocketFrame
     *
     * @param ctx     channel handler context
     * @param message BinaryWebSocketFrame or CloseWebSocketFrame
     * @throws Exception if the message cannot be decoded or handled
     */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame message) throws Exception {
        if (message instanceof BinaryWebSocketFrame) {
            BinaryWebSocketFrame binaryMessage = (BinaryWebSocketFrame) message;
            ByteBuf rawMessage = binaryMessage.content();
            byte[] buffer;
            // The frame is released by SimpleChannelInboundHandler once this method returns, so
            // its readable bytes are copied out first.
            buffer = new byte[rawMessage.readableBytes()];
            rawMessage.readBytes(buffer);
            BrilabexMessage decodedMessage = BrilabexMessageFactory.fromBinary(buffer);
            if (_logger.isTraceEnabled()) {
                _logger.trace("[ClientHandler: {}] Brilabex Message received on websocket connection {}", hashCode(), decodedMessage);
            }
            this.getConnection().messageReceived(decodedMessage);

        } else if (message instanceof CloseWebSocketFrame) {
            if (_logger.isTraceEnabled()) {
                _logger.trace("[ClientHandler: {}] CloseWebSocket message received on websocket", hashCode());
            }
            //the WebSocket server closed the connection; closeReceived is fired from channelInactive
        } else {
            _logger.warn("unsupported WebSocketFrame [frame: {}], ignoring", message.toString());
        }

        //any frame read counts as an answer to the last ping
        _logger.trace("Channel Read interpreted as PONG");
        // Every frame counts as a pong, including close frames and unsupported frames.
        _pongMonitor.setPongReceived(true);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        _logger.error("WebSocket error: {}, closing connection!", cause.getMessage());
        //this only logs the error, it does not tear down the connection
    }

    /**
     * PONG monitor instance
     *
     * @return PONG monitor instance
     */
    public PongMonitor getPongMonitor() {
        return _pongMonitor;
    }
}
