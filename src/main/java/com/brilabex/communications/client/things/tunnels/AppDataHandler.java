/*
 * Handles the local application side of a tunnel. When the application connection becomes active,
 * it opens a websocket to the platform URI and registers the application channel with the Tunnel.
 * Inbound bytes are cut into chunks of at most getChunkSize bytes, and each chunk is queued on one
 * single-thread executor that encodes it and calls writeToPlatform. Closing or failing this
 * channel closes the tunnel.
 */
package com.brilabex.communications.client.things.tunnels;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppDataHandler extends SimpleChannelInboundHandler<ByteBuf> {
    private static final Logger logger = LoggerFactory.getLogger(AppDataHandler.class);
    private Tunnel tunnel;
    /**
     * A single thread keeps chunks in arrival order. It also keeps writeToPlatform, which can
     * block for up to startupTimeout on the tunnel's ready latch and then on the write future, off
     * the Netty event loop.
     */
    private ExecutorService writeExecutor;

    public AppDataHandler(Tunnel tunnel) {
        super();
        this.tunnel = tunnel;
        this.writeExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		logger.info("Connection from application app established. Attempting to open websocket to platform.");

        Bootstrap bootstrap = new Bootstrap();
		WebsocketInitializer initer = new WebsocketInitializer(this.tunnel);
        bootstrap.channel(NioSocketChannel.class).handler(initer);
        // Each activation gets its own event loop group, which the close listener below shuts down
        // once the platform channel closes.
        bootstrap.group(new NioEventLoopGroup());
        int platformPort = this.tunnel.getURI().getPort();
        if (platformPort == -1) {
            platformPort = this.tunnel.getURI().getScheme().toLowerCase().startsWith("wss") ? 443 : 80;
        }
        ChannelFuture connected = bootstrap.connect(this.tunnel.getURI().getHost(), platformPort);
        connected.channel().closeFuture().addListener(f -> bootstrap.group().shutdownGracefully());
        // Waits at most startupTimeout milliseconds for the platform connect. The application
        // channel is registered after this wait either way.
        connected.await(this.tunnel.getStartupTimeout(), TimeUnit.MILLISECONDS);
        
		// Counts down one of the tunnel's two ready slots and marks the application as connected.
		this.tunnel.setAppChannel(ctx.channel());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        logger.info("Connection to client app has closed. Closing tunnel.");
        this.tunnel.close();
        // shutdownNow interrupts a running write and drops any chunks still queued.
        writeExecutor.shutdownNow();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        logger.error("An error occurred in the tunnel: " + cause.getMessage() , cause);
        // This records the error, notifies the listener and then attempts a non-forced close of
        // the tunnel.
        this.tunnel.setErrorMessage("An error occurred in the tunnel: " + cause.getMessage());
    }

    /**
     * Message processing from the App (client). Messages are streamed to the TWX platform.
     */
    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, ByteBuf buf) throws Exception {
        // Break up into chunks
    	byte[] bytes;
        // Only a strictly larger remainder is split. With a chunk size of 1000, 2500 readable
        // bytes give chunks of 1000, 1000 and 500, while exactly 1000 bytes give one chunk.
        while (buf.readableBytes() > this.tunnel.getChunkSize()) {
            bytes = new byte[this.tunnel.getChunkSize()];
            buf.readBytes(bytes);
            WriteTask task = new WriteTask(bytes);
            writeExecutor.execute(task);
        }
        // Process last chunk
        bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        WriteTask task = new WriteTask(bytes);
        writeExecutor.execute(task);
    }
    
    /**
     * Task for handling writes.
     *
     */
    public class WriteTask implements Runnable {
        /**
         * Each task owns its own copied array, because the ByteBuf is released once channelRead0
         * returns.
         */
        final byte[] buf;

        /**
         * Constructor
         * @param buf - data to process
         */
        public WriteTask(byte[] buf) {
            this.buf = buf;
        }

        /**
         * Execute task to send data to the TWX platform
         */
        @Override
        public void run() {
            // The bytes are turned into text because writeToPlatform sends them as a websocket
            // text frame.
            String text = Base64.encodeBytes(this.buf);
            if (logger.isTraceEnabled()) logger.trace("Writing " + buf.length + " bytes (" + text.length() + " chars) to application. " + "CRC32: " + Tunnel.crc(buf) + "\n    Base64 encoded message: " + text);
            try {
                AppDataHandler.this.tunnel.writeToPlatform(text);
            } catch (Exception e) {
            	logger.error("Failed to write to platform", e);
                // Any write failure records an error, which also triggers a close attempt.
                AppDataHandler.this.tunnel.setErrorMessage("Write to tunnel endpoint failed.");
            }
        }
    }
}
