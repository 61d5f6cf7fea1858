/*
 * Joins a local application connection to a platform websocket and relays data between them. The
 * constructor connects to host and port with AppDataHandler in the pipeline. When that connection
 * is up, the handler opens the websocket, and PlatformDataHandler hands over its channel after the
 * handshake. Writes in both directions wait on a latch of two that the two sides count down, so no
 * data moves until both channels are set or startupTimeout passes. Errors go through
 * setErrorMessage, which notifies the listener and then tries a close that is skipped while
 * connects remain, unless forced.
 */
package com.brilabex.communications.client.things.tunnels;

import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.common.SecurityClaims;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tunnel {
	private enum TunnelEvent {BOUND, OPEN, CLOSE, ERROR}

	private static final Logger logger = LoggerFactory.getLogger(Tunnel.class);
	
	public static final int PING_RATE = 50000;
	public static final int STARTUP_TIMEOUT = 90000;


	private Bootstrap bootstrap;
	private String  proto;
	private String host;
	private String path;
	private int port, startupTimeout, readTimeout, idleTimeout, chunkSize;
	private String  tID;
	private boolean ignoreSSLErrors;
	private Semaphore isDone;
	/**
	 * This is volatile because the bind timeout thread polls it while Netty threads set it.
	 */
	private volatile boolean isAppConnected;
	private String  errorMsg;
	private long startupExpiration;
	/**
	 * This is set once by close and never cleared, so a second close does nothing.
	 */
	private boolean closed = false;
	private URI platformURI;
	/**
	 * It is replaced on each successful write. The getter returns this same object, so callers see
	 * later updates.
	 */
	private AtomicLong lastActive; //millis
	private int connectTimeout; 
	private int numConnects;
	private Channel appChannel;
	private Channel platformChannel;
	/**
	 * One count is for the application channel and one is for the platform channel. Both
	 * writeToPlatform and writeToApp wait for it to reach zero.
	 */
	private CountDownLatch readyCountdown;
	private SecurityClaims securityClaims;
	private TunnelListener tunnelListener;
	
	public Tunnel(String proto, String host, int port, String path, ClientConfigurator platformConfig, String tID, int startupTimeout, int idleTimeout, int readTimeout, int chunkSize, int numConnects) throws Exception {
		this.proto = proto;
		this.host = host;
		this.path = path;
		this.port = port;
		this.tID = tID;
		this.platformURI = platformConfig.toUri();
		this.connectTimeout = platformConfig.getConnectTimeout();
		this.chunkSize = chunkSize;
		this.startupTimeout = startupTimeout;
		this.readTimeout = readTimeout;
		this.idleTimeout = idleTimeout;
		this.securityClaims = platformConfig.getSecurityClaims();
		this.ignoreSSLErrors = platformConfig.ignoreSSLErrors();
		this.numConnects = numConnects;
		this.isDone = new Semaphore(0);
		this.readyCountdown = new CountDownLatch(2);
		// Measured from construction. For example, a startupTimeout of 90000 makes the bind
		// timeout thread give up 90 seconds after the tunnel was created.
		this.startupExpiration = System.currentTimeMillis() + this.startupTimeout;
		this.isAppConnected = false;
		this.appChannel = null;
		this.platformChannel = null;
		 
		
		try {
			if (!this.connect()) {
				// connect has already created an event loop group, so a failed or interrupted
				// connect shuts it down before the exception is thrown.
				this.bootstrap.group().shutdownGracefully();
				throw new TunnelException("Unable to connect to " + host + ":" + port);
			}
			// lastActive is set only after a successful connect, so it holds the connect time
			// until the first write replaces it.
			this.lastActive = new AtomicLong(System.currentTimeMillis());
		}
		catch (InterruptedException e) {
			this.bootstrap.group().shutdownGracefully();
			throw new TunnelException("Connection interrupted", e);
		}
		logger.info("Initialized new " + this);
		// Construction uses up one connect. With numConnects of 1 a later plain close proceeds,
		// but with 2 it is ignored until a forced close.
		this.numConnects--;
	}
	
	public boolean connect() throws InterruptedException {
        // Every call replaces the bootstrap and its group. close and bind use whichever bootstrap
        // was set last.
        this.bootstrap = new Bootstrap();
        this.bootstrap.group(new NioEventLoopGroup());
		this.bootstrap.channel(NioSocketChannel.class);
		
		final AppDataHandler dh = new AppDataHandler(this);
		this.bootstrap.handler(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                ch.pipeline().addLast(dh);
            }
        });

		// Make connection to client
		ChannelFuture connected = this.bootstrap.connect(this.host, this.port);
		// The result is true only if the connect both finishes within connectTimeout milliseconds
		// and succeeds. A timeout and a failure both return false.
		boolean isConn = connected.await(this.connectTimeout,TimeUnit.MILLISECONDS) && connected.isSuccess();
        logger.debug("Connected: " + isConn);
        return isConn;
	}
	
	public URI getPlatformURI() {
		return this.platformURI;
	}
	
	@Override
	public int hashCode() {
		// Equality and hashing depend only on tID, so tunnels with the same id count as the same
		// key.
		return this.tID.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
        boolean equal = true;
        if(this != obj) {
            if(obj == null) {
        	equal = false; }
            else if(getClass() != obj.getClass()) {
        	equal = false; }
            else {
                Tunnel other = (Tunnel) obj;

                if(this.tID == null) {
                	if(other.tID != null) {
                		equal = false; }}
                else if(!this.tID.equals(other.tID)) {
                	equal = false;
                }
            }
        }
        return equal;		
	}
	
	public boolean hasError() {
		return this.errorMsg != null;
	}
	
	public String getErrorMessage() {
		// An empty string is returned when no error has been recorded.
		return (this.errorMsg == null) ? "" : this.errorMsg;
	}
	
	public long getStartupExpiration() {
		return this.startupExpiration;
	}
	
	public boolean isClientConnected() {
		return this.isAppConnected;
	}
	
	public void setErrorMessage(String msg) {
		logger.warn("Tunnel error called: " + msg);
		this.errorMsg = msg;
		notifyListener(TunnelEvent.ERROR);
		// The close is not forced, so it does nothing while connects remain.
		this.close();
	}
	
	public void close() {
		this.close(false);
	}
	
	public synchronized void close(boolean force) {	
		logger.info("Tunnel close called.");		
		// An unforced close is skipped while numConnects is not zero. A forced close still returns
		// if the tunnel is already closed.
		if (this.closed || !force && this.numConnects != 0) {
			logger.debug("NumConnects remaining: " + this.numConnects);
			return;  
		}

		logger.info("Closing tunnel channels");
		this.closed = true;
		if (this.appChannel != null) {
			this.appChannel.close();
		}
		
		if (this.platformChannel != null) {
		    // Status 1000 asks the platform to end the websocket normally, rather than just
		    // dropping the connection.
		    CloseWebSocketFrame closeFrame = new CloseWebSocketFrame(1000, "Client initiated close");
			this.platformChannel.writeAndFlush(closeFrame);
		}
		this.bootstrap.group().shutdownGracefully();
		// isDone starts with no permits, so this release is the only one.
		this.isDone.release();
		notifyListener(TunnelEvent.CLOSE);
	}

	public Future<Void> bind(int port) throws TunnelException, InterruptedException, ExecutionException {
		logger.info("Preparing to create local tunnel server bound to port " + port);
		// This reuses the bootstrap, and so the AppDataHandler pipeline, set up by the last
		// connect.
		final ChannelFuture future = this.bootstrap.bind(new InetSocketAddress(port));
		future.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture cf) throws Exception {

				if (cf.isSuccess()) {
					final Thread thread = new Thread("TimeoutThread") {
						@Override
						public void run() {
							logger.info("TimeoutThread starting");
							// The thread checks once a second until the application is connected.
							// If startupExpiration passes first, it records an error and stops.
							while (!Tunnel.this.isClientConnected()) {
								if (Tunnel.this.getStartupExpiration() < System.currentTimeMillis())  {
									logger.info("TimeoutThread detected expired tunnel.");
									Tunnel.this.setErrorMessage("Timed out while waiting for client connection.");
									break;
								}
								try {Thread.sleep(1000);} catch (InterruptedException ie) {}
							}
						
							logger.info("TimeoutThread exiting");
							return;
						}
					};
					thread.start();
					setAppChannel(cf.channel());
				}
			}
		});
		// This blocks until the bind finishes. A failed bind throws ExecutionException here, and
		// BOUND is then not notified.
		future.get(); 
		notifyListener(TunnelEvent.BOUND);
		return future;
	}
	
	public void setAppChannel(Channel channel) {
		this.appChannel = channel;
		this.isAppConnected = true;
		// countDown below zero has no effect, so extra calls cannot make the latch negative.
		this.readyCountdown.countDown();
	}
	
	public void setPlatformChannel(Channel channel) {
		this.platformChannel = channel;
		this.readyCountdown.countDown();
		notifyListener(TunnelEvent.OPEN);
	}
	
	public void setTunnelListener(TunnelListener listener) {
		this.tunnelListener = listener;
	}
	
	public void writeToPlatform(String message) throws TunnelException {		
		try {
			// This waits until both channels are registered, up to startupTimeout milliseconds,
			// and throws if they are not.
			boolean isConnected = this.readyCountdown.await(this.startupTimeout, TimeUnit.MILLISECONDS);
			if (!isConnected) {
				throw new TunnelException("Could not send data to the platform. Timed out waiting for tunnel to be established.");
			}
			ChannelFuture f = this.platformChannel.writeAndFlush(new TextWebSocketFrame(message));				
			this.lastActive.set(System.currentTimeMillis());
			// Blocking here makes each write finish before the next queued chunk is sent.
			f.get();
			if (f.isSuccess() == false) {
				logger.error("Failed to write to platform", f.cause());
			}
		}
		catch (InterruptedException ie) {
			logger.error("Failed to write to platform", ie);
			throw new TunnelException("Thread interrupted while writing to platform.");
		}
		catch (ExecutionException e) {
			logger.error("Failed to write to platform", e);
			throw new TunnelException("Error occurred while writing to platform.");
		}
	}
	
	public void writeToApp(byte[] msg) throws TunnelException {		
		try {
			// This is the same readiness wait as for platform writes, so application writes also
			// need both channels set.
			boolean isConnected = this.readyCountdown.await(this.startupTimeout, TimeUnit.MILLISECONDS);
			if (!isConnected) {
				throw new TunnelException("Could not send data to the application. Timed out waiting for tunnel to be established.");
			}
			// Data is dropped without error when the app channel is not active and open.
			if (this.appChannel.isActive() && this.appChannel.isOpen()) {
				ByteBuf buf = Unpooled.wrappedBuffer(msg);
				ChannelFuture f = this.appChannel.writeAndFlush(buf);				
				this.lastActive.set(System.currentTimeMillis());
				f.get();
				if (f.isSuccess() == false) {
					logger.error("Failed to write to client", f.cause());
				}
			}
		}
		catch (InterruptedException ie) {
			logger.error("Failed to write to client", ie);
			throw new TunnelException("Thread interrupted while writing to application.");
		}
		catch (ExecutionException e) {
			logger.error("Failed to write to client", e);
			throw new TunnelException("Error occurred while writing to application.");
		}
	}

	private void notifyListener(TunnelEvent event) {
		// Events are silently dropped when no listener has been set.
		if (this.tunnelListener == null) {
			return;
		}		
		
		if (event == TunnelEvent.BOUND) {
			this.tunnelListener.onBound(this);
		}
		else if (event == TunnelEvent.OPEN) {
			this.tunnelListener.onOpen(this);
		}
		else if (event == TunnelEvent.CLOSE) {
			this.tunnelListener.onClose(this);
		}
		else if (event == TunnelEvent.ERROR) {
			this.tunnelListener.onError(this);
		}
	}
	
	public static long crc(byte[] buf) {
		// This computes a checksum over the whole array, and is used only in the handlers' trace
		// logs to match data sent with data received.
		CRC32 crc = new CRC32();
		crc.update(buf);
		return crc.getValue();
	} 

	public String getPath() {
		return this.path;
	}
	
	public String gettID() {
		return this.tID;
	}
	
	public String getProto() {
		return this.proto;
	}
	
	public String getHost() {
		return this.host;
	}
	
	public int getPort() {
		return this.port;
	}
	
	public int getReadTimeout() {
		return this.readTimeout;
	}
	
	public int getIdleTimeout() {
		return this.idleTimeout;
	}
	
	public int getChunkSize() {
		return this.chunkSize;
	}
	
	public SecurityClaims getSecurityClaims() {
		return this.securityClaims;
	}
	
	public boolean isIgnoreSSLErrors() {
		return this.ignoreSSLErrors;
	}
	
	public boolean isClosed() {
		return this.closed;
	}
	
    public URI getURI()   {
    	return this.platformURI; 
    }
	
    public AtomicLong getLastActiveTime() {
    	return this.lastActive;
    }

	public int getNumConnects() {
		return this.numConnects;
	}
	
	public int getStartupTimeout() {
		return this.startupTimeout;
	}
	
	@Override
	public String toString() {
		return "Tunnel [tID=" + this.tID + ", proto=" + this.proto
				+ ", path=" + this.path + ", host=" + this.host + ", port="
				+ this.port + ", startupTimeout=" + this.startupTimeout
				+ ", readTimeout=" + this.readTimeout + ", idleTimeout="
				+ this.idleTimeout + ", chunkSize=" + this.chunkSize
				+ ", ignoreSSLErrors=" + this.ignoreSSLErrors + ", isDone="
				+ this.isDone + ", isAppConnected=" + this.isAppConnected
				+ ", errorMsg=" + this.errorMsg + ", startupExpiration="
				+ this.startupExpiration + ", closed=" + this.closed
				+ ", lastActive=" + this.lastActive + ", connectTimeout="
				+ this.connectTimeout + ", platformURI=" + this.platformURI + ", numConnects="
				+ this.numConnects + "]";
	}
};
