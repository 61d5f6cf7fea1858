/*
 * Adapts a Netty websocket Channel to the client connection interface. Outbound byte payloads are
 * wrapped without copying into binary websocket frames and flushed under a timed reentrant lock.
 * Inbound messages are passed on to the attached CommunicationEndpoint, and a received close shuts
 * the channel and unregisters this connection from that endpoint. The channel and endpoint are set
 * after construction: isConnected stays false until an active channel is set, and it stays false
 * for good once close sets the pending flag. waitForChannelCompletion lets callers block on a
 * ChannelFuture and turns a future that is not done, cancelled or failed into an IOException.
 */
package com.brilabex.communications.client.connection.netty;

import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.communications.client.connection.IClientConnection;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;
import com.brilabex.communications.common.messaging.BrilabexMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NettyClientConnection
        implements IClientConnection
{
    // Logger
    private static final Logger _logger = LoggerFactory.getLogger(NettyClientConnection.class);

    /**
     * Constants
     */
    public class Constants
    {
        /**
         * WebSocket normal-closure status code, sent in the close frame built by close.
         */
        public static final int StatusCode_CloseNormal = 1000;
    }

    /**
     * Set by close just before the close frame is written, so isConnected reports false from then
     * on even while the channel is still active, and a second close sends no further frame.
     */
    private boolean _closePending = false;
    private String _id = null;
    private Channel _websocket = null;
    private CommunicationEndpoint _communicationEndpoint = null;
    /**
     * Seconds that lock() waits for the send lock; a send stuck behind another sender for more
     * than 120 seconds fails with TimeoutException.
     */
    private int _lockWaitTime = 120;
    /**
     * Lets only one thread at a time build and write a frame. Because writeAndFlush returns
     * without waiting, the lock covers only handing the frame to the channel, not its delivery.
     */
    private ReentrantLock _sendLock = new ReentrantLock();

    /**
     * Package-private, so only code in this package creates connections; the id can still be
     * replaced later through setId.
     */
    NettyClientConnection(String connectionId)
    {
        setId(connectionId);
    }

    /*
     * (non-Javadoc)
     * @see com.brilabex.communications.client.connection.IClientConnection#setId(java.lang.String)
     */
    @Override
    public void setId(String value)
    {
        this._id = value;
    }

    /*
     * (non-Javadoc)
     * @see com.brilabex.communications.client.connection.IClientConnection#getId()
     */
    @Override
    public String getId()
    {
        return this._id;
    }

    /**
     * Get the web socket connection.
     *
     * @return The web socket connection instance.
     */
    protected Channel getWebSocket()
    {
        return this._websocket;
    }

    /**
     * Set the web socket connection.
     *
     * @param value The web socket connection instance or <c>null</c>.
     */
    public void setWebSocket(Channel value)
    {
        this._websocket = value;
    }

    /**
     * Get the communication endpoint associated with this connection
     *
     * @return The communication endpoint or <c>null</c> to prevent notifications
     **/
    protected CommunicationEndpoint getCommunicationEndpoint()
    {
        return this._communicationEndpoint;
    }

    /*
     * (non-Javadoc)
     * @see com.brilabex.communications.client.connection.IClientConnection#setCommunicationEndpoint(com.brilabex.communications.common.endpoints.CommunicationEndpoint)
     */
    @Override
    public void setCommunicationEndpoint(CommunicationEndpoint value)
    {
        this._communicationEndpoint = value;
    }

    /**
     * Checks whether the send lock is currently held.
     *
     * @return true if a send is in progress
     */
    public boolean isBusy()
    {
        // isLocked is true for any holder, including the calling thread, and the answer may change
        // as soon as it is returned.
        return _sendLock.isLocked();
    }

    /**
     * This method will lock the ReentrantLock when being called to be used during on write. If
     * unable to obtain lock after the wait time, will throw TimeoutException.
     *
     * @throws TimeoutException when is unable to obtain lock after the wait time.
     * @throws InterruptedException when interrupted while waiting for the lock.
     */
    private void lock()
            throws TimeoutException, InterruptedException
    {
        // Waits at most _lockWaitTime seconds; if interrupted while waiting, InterruptedException
        // propagates and no lock is held.
        if (!_sendLock.tryLock(_lockWaitTime, TimeUnit.SECONDS))
        {
            String errorMsg = String.format(
                    "CommunicationChannel CONTENTION, failed to acquire lock after [%d seconds]",
                    _lockWaitTime);
            throw new TimeoutException(errorMsg);
        }
    }

    private void unlock()
    {
        // Must only follow a successful lock(); both send methods call it in finally, so a failing
        // write still releases the lock.
        _sendLock.unlock();
    }

    @Override
    public void close()
    {
        // An unset, inactive or already-closing connection sends nothing.
        if (this.isConnected())
        {
            this._closePending = true;
            CloseWebSocketFrame closeFrame = new CloseWebSocketFrame(
                    Constants.StatusCode_CloseNormal,
                    "BrilabexClient is done");
            // The returned future is not kept, so a failure to send the close frame is not
            // reported here; the channel itself is closed later in closeReceived.
            this.getWebSocket().writeAndFlush(closeFrame);
        }
    }

    @Override
    public void messageReceived(BrilabexMessage message)
            throws Exception
    {
        // With no endpoint attached, the message is logged at warn level and dropped rather than
        // thrown.
        if (this.getCommunicationEndpoint() != null)
        {
            if (_logger.isTraceEnabled())
            {
                _logger.trace(
                        "[websocket id: {}] NettyClientConnection passing message to CommunicationEndpoint: {}",
                        this.getId(), message);
            }
            this.getCommunicationEndpoint().messageReceived(message);
        }
        else
        {
            _logger.warn("***ALERT*** no CommunicationEndpoint is set to receive message: {}",
                    message);
        }
    }

    @Override
    public void closeReceived()
    {
        try
        {
            // Closing the channel and unregistering are independent steps: a missing channel only
            // logs a warning and unregistering still runs.
            if (this.getWebSocket() != null)
            {
                _logger.info("[websocket id: {}] Closing underlying websocket channel", this.getId());
                this.getWebSocket().close();
            }
            else
            {
                _logger.warn("[websocket id: {}] Websocket channel is NULL!", this.getId());
            }

            if (this.getCommunicationEndpoint() != null)
            {
                try
                {
                    _logger.info(
                            "[websocket id: {}] Unregistering NettyClientConnection from ClientEndpoint",
                            this.getId());
                    // Its own catch logs only the exception message, so a failed unregister does
                    // not reach the outer handler.
                    this.getCommunicationEndpoint().unregisterConnection(this);
                }
                catch (Exception e)
                {
                    _logger.error(
                            "[websocket id: {}] error unregistering NettyClientConnection from Client Endpoint: {}",
                            this.getId(), e.getMessage());
                }
            }
            else
            {
                _logger.warn(
                        "[websocket id: {}] Could not unregister NettyClientConnection from ClientEndpoint because endpoint is NULL!",
                        this.getId());
            }
        }
        catch (Exception x)
        {
            // log the exception
            _logger.error("[websocket id: {}] Error occurred handling closeReceived: ", this.getId(),
                    x);
        }
    }

    @Override
    public boolean isConnected()
    {
        boolean connected = false;
        // All three must hold: no pending close, a channel set, and that channel active.
        if (!(this._closePending) && (this.getWebSocket() != null))
        {
            if (this.getWebSocket().isActive())
            {
                connected = true;
            }
        }

        return connected;
    }

    @Override
    public void sendTextMessage(String message)
            throws Exception
    {
        throw new Exception("sendTextMessage NOT IMPLEMENTED");
    }

    @Override
    public void sendBinaryMessage(byte[] message)
            throws Exception
    {
        this.lock();
        try
        {
            // wrappedBuffer shares the caller's array instead of copying it, and the write
            // finishes asynchronously, so the array must not be changed until the frame is sent.
            ByteBuf buffer = Unpooled.wrappedBuffer(message);
            BinaryWebSocketFrame binaryMessage = new BinaryWebSocketFrame(buffer);
            this.getWebSocket().writeAndFlush(binaryMessage);
        }
        finally
        {
            this.unlock();
        }
    }

    @Override
    public void sendBinaryMessage(FastByteArrayOutputStream stream)
            throws Exception
    {
        this.lock();
        try
        {
            // Wraps only offset 0 up to getSize() of the array from getByteArray; for example, a
            // 1024-byte array with getSize() of 300 yields a 300-byte frame.
            ByteBuf buffer = Unpooled.wrappedBuffer(stream.getByteArray(), 0, stream.getSize());
            BinaryWebSocketFrame binaryMessage = new BinaryWebSocketFrame(buffer);
            this.getWebSocket().writeAndFlush(binaryMessage);
        }
        finally
        {
            this.unlock();
        }
    }

    @Override
    public void ping()
            throws Exception
    {
        throw new Exception("ping NOT IMPLEMENTED");
    }

    public void waitForChannelCompletion(ChannelFuture future, String operationMessage)
            throws IOException
    {
        // Blocks until the future completes and is not cut short by interruption; the checks that
        // follow then pick the error message.
        future.awaitUninterruptibly();

        if (!future.isDone())
        {
            String errorMsg = String.format("Netty IO Operation is not done [operation: %s]",
                    operationMessage);
            throw new IOException(errorMsg);
        }

        // Checked before isSuccess, because a cancelled future also reports no success; this order
        // gives cancellation its own message.
        if (future.isCancelled())
        {
            String errorMsg = String.format("Netty IO Operation has been cancelled [operation: %s]",
                    operationMessage);
            throw new IOException(errorMsg);
        }

        if (!future.isSuccess())
        {
            String errorMsg = String.format("Netty IO Operation failed [operation: %s]",
                    operationMessage);
            // Chains the future's cause so callers see why the Netty operation failed.
            throw new IOException(errorMsg, future.cause());
        }
    }
}
