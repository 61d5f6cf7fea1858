/*
 * Handles the platform websocket side of a tunnel. After the client handshake completes, it gives
 * its channel to the Tunnel, which counts down the second ready slot. Text frames from the
 * platform are queued in order on a single-thread executor, and each task decodes the text to
 * bytes and calls writeToApp. A close frame, a channel going inactive or any exception closes the
 * tunnel, directly or through setErrorMessage.
 */
package com.brilabex.communications.client.things.tunnels;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformDataHandler extends SimpleChannelInboundHandler<WebSocketFrame> {
    private static final Logger logger = LoggerFactory.getLogger(PlatformDataHandler.class);
	private Tunnel tunnel;
    /**
     * This is set only by the handshake event, and isReady exposes it.
     */
    private boolean isReady;
    private ExecutorService writeExecutor;
    
    public PlatformDataHandler(Tunnel tunnel) {
    	super();
    	this.tunnel = tunnel;
    	this.isReady = false;
        // A single thread preserves frame order and keeps writeToApp's blocking waits off the
        // event loop.
        this.writeExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Channel channel = ctx.channel();
        logger.debug("Platform websocket channel is connected. open: " + channel.isOpen());
        // The call to super passes the event on to later handlers in the pipeline.
        super.channelActive(ctx);
    }
    
    /**
     * Messages from the TWX Platform. These messages were streamed from the client app. 
     * These messages need to be decoded and written to the client app.
     */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) throws Exception {
        // Only text and close frames are acted on. Binary, ping and pong frames that reach this
        // handler fall through without effect.
        if (frame instanceof TextWebSocketFrame) {
            TextWebSocketFrame textFrame = (TextWebSocketFrame) frame;
            // The text is copied into a String before the frame is released, which happens when
            // channelRead0 returns.
            String message = textFrame.text();
    		WriteTask task = new WriteTask(message);
    		writeExecutor.execute(task);
        } else if (frame instanceof CloseWebSocketFrame) {
            // Tunnel close. Do final clean up and exit.
            logger.info("Close request received from server. Closing tunnel.");
            // No further frames from this channel are queued after a close frame is handled.
            tunnel.close();
            return;
        }
    }
    
    /**
     * Callback for platform channel disconnects. Currently works to close the client app.
     */
    @Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		logger.info("Platform channel has been closed. Closing tunnel.");
		this.tunnel.close();		
		// Pending decode and write tasks are dropped, and a running one is interrupted.
		this.writeExecutor.shutdownNow();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		logger.error("An error occurred in the tunnel: " + cause.getMessage() , cause);
		// setErrorMessage notifies the ERROR listener and then tries to close the tunnel.
		this.tunnel.setErrorMessage("An error occurred in the tunnel: " + cause.getMessage());
	}
    
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object event) throws Exception {
		// The channel is handed to the tunnel only after the websocket handshake completes, so no
		// frames are written before it. Other events stop here, because this method does not pass
		// them on.
		if (event == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
			this.isReady = true;
			// This counts down the tunnel's ready latch and fires the OPEN notification.
			this.tunnel.setPlatformChannel(ctx.channel());
			logger.info("Connection to platform established.");
		}
	}
    
    public boolean isReady() {
    	return this.isReady;
    }

    /**
     * Task for handling writes to client.
     *
     */
    public class WriteTask implements Runnable {
        /**
         * This holds the frame text as received, still encoded.
         */
        final String message;

        /**
         * Constructor
         * @param message - data to send decode and send to client
         */
        public WriteTask(String message) {
            this.message = message;
        }

        /**
         * Generate task to write to client
         */
        @Override
        public void run() {
            try {
                // Decoding is done on the executor thread, so a bad message fails only this task.
                // That failure is reported as the IOException case below.
                byte[] bytes = Base64.decode(message);
                if (logger.isTraceEnabled()) logger.trace("Writing " + bytes.length + " bytes (" + message.length() + " chars) to Platform. " + "CRC32: " + Tunnel.crc(bytes) + "\n    Base64 encoded message: " + message);
                PlatformDataHandler.this.tunnel.writeToApp(bytes);
            } catch (IOException e) {
                logger.error("Could not decode message from server.", e);
                // A decode failure records a fixed message and leads to a close attempt.
                PlatformDataHandler.this.tunnel.setErrorMessage("Could not decode data from server.");
            } catch (TunnelException e) {
                logger.error("Exception while writing to client.", e);
                PlatformDataHandler.this.tunnel.setErrorMessage(e.getMessage());
            } catch (Exception e) {
                logger.error("Exception while writing to client.", e);
                // Any other failure uses the exception's own message, which may be null.
                PlatformDataHandler.this.tunnel.setErrorMessage(e.getMessage());
            }
        }
    }
}
