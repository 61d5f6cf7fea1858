/*
 * Builds Netty-based WebSocket client connections. The private constructor, reached only through
 * Builder.build(), sets up one shared Bootstrap with a NIO event loop, an optional dispatching
 * executor and certificate field requirements. Each createConnection call clones that bootstrap,
 * attaches a ChannelPipelineInitializer that assembles the SSL, HTTP, proxy, WebSocket, idle and
 * connection handlers, connects, then blocks on a HandshakeCompletionNotifier until the handshake
 * is signalled or the connect timeout passes. close() shuts the dispatching executor down first
 * and then the I/O event loop, waiting for each to finish.
 */
package com.brilabex.communications.client.connection.netty;

import com.brilabex.communications.client.connection.IClientConnection;
import com.brilabex.communications.client.connection.IClientConnectionFactory;
import com.brilabex.communications.client.proxy.ProxyConfig;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.Future;

import java.net.URI;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory object to construct an implementation of IClientConnection for the
 * Netty-based client.
 * 
 */
public final class NettyClientConnectionFactory implements IClientConnectionFactory {

	/**************************************************************************
	 * PRIVATE FIELDS
	 */

	private static final Logger _logger = LoggerFactory.getLogger(NettyClientConnectionFactory.class);

	/**
	 * Factory Fields
	 */

	private static AtomicInteger _lastNioThreadFactoryID = new AtomicInteger();
	private static AtomicInteger _lastDispatcherThreadFactoryID = new AtomicInteger();

	/**
	 * Connect timeout in milliseconds. It serves both as Netty's CONNECT_TIMEOUT_MILLIS option and
	 * as the limit createConnection waits for the handshake notifier.
	 */
	private int _connectTimeout = 10000;

	/**
	 * Ping timeout in milliseconds, handed to each connection handler in createConnection.
	 */
	private int _pingTimeout = 10000;

	/**
	 * Maximum message size in bytes. It sets both the handshaker's maximum frame payload and the
	 * limit of the WebSocket frame aggregator.
	 */
	private int _maxMessageSize = 8192;

	/**
	 * Shared template bootstrap, built once in the constructor. createConnection clones it per
	 * connection, so the event loop group and channel options are shared while each clone gets its
	 * own handler.
	 */
	private Bootstrap _bootstrap = null;

	private DefaultEventExecutorGroup _dispatchingExecutor = null;

	/** Store the subject and issuer fields we need to validate */
	protected Map<String, String> x509Requirements = null;

	/** Define a set of trust managers that ignore certificate errors */
	TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			_logger.info("TRUST-ALL X509TrustManager.getAcceptedIssuers called");
			X509Certificate[] tmp = new X509Certificate[0];
			return tmp;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certs, String authType) {
			_logger.info("TRUST-ALL X509TrustManager.checkClientTrusted called[cert: {}, authType: {}]",
					certs[0].toString(), authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) {
			Object[] logParams = new Object[] { certs[0].getIssuerX500Principal().toString(),
					certs[0].getSubjectX500Principal().toString(), authType };
			_logger.info(
					"TRUST-ALL X509TrustManager.checkServerTrusted called [issuer: {}, subject: {}, authType: {}]",
					logParams);
		}
	} };

	/**
	 * Proxy Configuration
	 */

	private String proxyHostName;
	private Integer proxyPort;
	private String proxyUsername;
	private String proxyPassword;

	private NettyClientConnectionFactory(Builder builder) {
		_bootstrap = new Bootstrap();

		proxyHostName = builder._proxyHostName;
		proxyPort = builder._proxyPort;
		proxyUsername = builder._proxyUsername;
		proxyPassword = builder._proxyPassword;

		// Override Defaults
		setPingTimeout(builder.getPingTimeout());
		setConnectTimeout(builder.getConnectTimeout());
		setMaxMessageSize(builder.getMaxMessageSize());

		// One NIO event loop group serves every connection this factory creates. Its thread count
		// comes from the builder, which defaults to 1.
		NioEventLoopGroup nioWorkerGroup = new NioEventLoopGroup(builder.getIoThreadCount(), new NettyNioThreadFactory());
		getBootstrap().group(nioWorkerGroup);
		getBootstrap().channel(NioSocketChannel.class);

		// With the builder default of 0 dispatching threads, no executor is created, the group
		// stays null, and the connection handler later runs on the NIO thread itself.
		if (builder.getDispatchingThreadCount() > 0) {
			DefaultEventExecutorGroup dispatchingExecutor = new DefaultEventExecutorGroup(
					builder.getDispatchingThreadCount(), null);
			setDispatchingExecutorGroup(dispatchingExecutor);
		}

		getBootstrap().option(ChannelOption.CONNECT_TIMEOUT_MILLIS, getConnectTimeout());
		// Channels draw their buffers from Netty's pooled allocator.
		getBootstrap().option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);

		// setup the x509 requirements for server certificate validation
		if (builder.hasX509Requirements()) {
			// Initialize the x509 validation map
			x509Requirements = new LinkedHashMap<String, String>();
			// Store what we use for validation
			if (builder.subjectCN != null)
				x509Requirements.put("subjectCN", builder.subjectCN);

			// Only the fields the builder set are stored. A field left null never appears as a
			// key, so the map holds between one and six of the keys subjectCN, subjectO,
			// subjectOU, issuerCN, issuerO and issuerOU, in that insertion order.
			if (builder.subjectO != null)
				x509Requirements.put("subjectO", builder.subjectO);

			if (builder.subjectOU != null)
				x509Requirements.put("subjectOU", builder.subjectOU);

			if (builder.issuerCN != null)
				x509Requirements.put("issuerCN", builder.issuerCN);

			if (builder.issuerO != null)
				x509Requirements.put("issuerO", builder.issuerO);

			if (builder.issuerOU != null)
				x509Requirements.put("issuerOU", builder.issuerOU);

		}
		else {
			// A null map is how hasX509Requirements() and the pipeline initializer tell that no
			// certificate field checks apply.
			x509Requirements = null;
		}

	}

	protected void setConnectTimeout(int value) {
		_connectTimeout = value;
	}

	public int getConnectTimeout() {
		return _connectTimeout;
	}

	protected void setPingTimeout(int value) {
		_pingTimeout = value;
	}

	public int getPingTimeout() {
		return _pingTimeout;
	}

	protected void setMaxMessageSize(int value) {
		_maxMessageSize = value;
	}

	protected int getMaxMessageSize() {
		return _maxMessageSize;
	}

	protected Bootstrap getBootstrap() {
		return _bootstrap;
	}

	protected void setBootstrap(Bootstrap value) {
		_bootstrap = value;
	}

	protected void setDispatchingExecutorGroup(DefaultEventExecutorGroup value) {
		_dispatchingExecutor = value;
	}

	protected DefaultEventExecutorGroup getDispatchingExecutorGroup() {
		return _dispatchingExecutor;
	}

	/**
	 * True only when the constructor made a dispatching group, which it does when the builder's
	 * thread count is above zero.
	 */
	protected boolean dispatchingIsEnabled() {
		return (getDispatchingExecutorGroup() != null);
	}

	/**
	 * Store the subject and issuer fields to validate the server certificate
	 * against.
	 *
	 * @param x509Requirements
	 *            - map of required certificate fields (e.g. subjectCN, issuerO)
	 *            to their expected values, or null for no requirements
	 */
	public void setX509Requirements(Map<String, String> x509Requirements) {
		// Replaces whatever the builder set up. Passing null turns off field checks for
		// connections created after this call, because each ChannelPipelineInitializer captures
		// the map reference when it is built.
		this.x509Requirements = x509Requirements;
	}

	@Override
	public IClientConnection createConnection(String id, URI serverUri, Integer idlePingRate, boolean ignoreSSLErrors)
			throws Exception {
		// Channel future stays null until connect is called, so the catch block can tell whether a
		// channel exists to close.
		ChannelFuture channelFuture = null;
		NettyClientConnection connection = new NettyClientConnection(id);
		HandshakeCompletionNotifier notifier = new HandshakeCompletionNotifier();
		// The notifier is shared between this method, which waits on it, and the connection
		// handler it is handed to.
		BrilabexClientConnectionHandler connectionHandler = new BrilabexClientConnectionHandler(connection, notifier);

		connectionHandler.setPingTimeout(getPingTimeout());
		// A missing proxy port becomes 0 in the ProxyConfig.
		int proxyPortParsed = 0;
		if (proxyPort != null) {
			proxyPortParsed = proxyPort.intValue();
		}
		int serverPort = serverUri.getPort();
		if (serverPort == -1) {
			serverPort = serverUri.getScheme().toLowerCase().startsWith("wss") ? 443 : 80;
		}
		ProxyConfig proxyConfig = new ProxyConfig(serverUri.getHost(), serverPort, proxyHostName, proxyPortParsed,
				proxyUsername, proxyPassword);
		try {
			// Cloning keeps the shared template free of per-connection handlers, so concurrent
			// createConnection calls do not overwrite each other's pipeline initializer.
			Bootstrap bootstrap = getBootstrap().clone();
			ChannelPipelineInitializer pipelineInitializer = new ChannelPipelineInitializer(bootstrap, serverUri,
					connectionHandler, getMaxMessageSize(), idlePingRate, getPingTimeout(), ignoreSSLErrors,
					getDispatchingExecutorGroup(), proxyConfig, x509Requirements);
			bootstrap.handler(pipelineInitializer);

			// connect is asynchronous. The handshake wait on the next line is what actually
			// blocks, and it throws TimeoutException if no signal arrives within
			// getConnectTimeout() ms.
			channelFuture = bootstrap.connect(serverUri.getHost(), serverPort);

			// await the successful or unsuccessful connection completion
			notifier.await(getConnectTimeout(), TimeUnit.MILLISECONDS);

			// The channel is stored on the connection only after the wait returns normally. A
			// timeout or interrupt skips this and lands in the catch block.
			Channel channel = channelFuture.channel();
			connection.setWebSocket(channel);
		}
		catch (Exception x) {
			_logger.error("Exception occurred while connecting to server", x);
			// Cleanup runs through the handler first and then on the raw TCP channel, because the
			// channel may still be open when the handshake wait timed out.
			connectionHandler.closeConnection();

			Channel channel = (channelFuture != null) ? channelFuture.channel() : null;
			if (channel != null) {
				_logger.info("forcing underlying tcp channel closed [is open: {}, is active: {}]", channel.isOpen(),
						channel.isActive());
				channel.close();
			}
			// The original exception is rethrown after cleanup, so the caller sees the connect or
			// timeout failure itself.
			throw x;
		}
		return connection;
	}

	/**
	 * The dispatching executor is stopped before the NIO group. sync() blocks until each has
	 * terminated and rethrows any failure of its shutdown.
	 */
	@Override
	public void close() throws InterruptedException {
		if (_logger.isInfoEnabled()) {
			_logger.info("{} - STOPPING", this.getClass().getSimpleName());
		}
		if (dispatchingIsEnabled()) {
			Future<?> executorFuture = getDispatchingExecutorGroup().shutdownGracefully();
			executorFuture.sync();
		}
		// Bootstrap.group() returns the NIO group the constructor set, so this ends every
		// connection made by this factory.
		Future<?> clientGroupFuture = getBootstrap().group().shutdownGracefully();
		clientGroupFuture.sync();
		if (_logger.isInfoEnabled()) {
			_logger.info("{} - OFF", this.getClass().getSimpleName());
		}
	}

	/**
	 * has x509 requirements
	 * 
	 * @return true if any of the X509 properties are set
	 */
	public boolean hasX509Requirements() {
		// Tests only whether the map is non-null. A map set through setX509Requirements counts
		// even when it is empty.
		return (x509Requirements != null);
	}

	/**************************************************************************
	 * PRIVATE CLASSES
	 */

	class NettyDispatcherThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setName(
					"NettyClient-Dispatcher-" + Integer.toString(_lastDispatcherThreadFactoryID.incrementAndGet()));
			thread.setDaemon(true);
			return thread;
		}
	}

	/**
	 * Names each I/O thread with a number from a counter shared by all factories in the JVM,
	 * giving NettyClient-NIO-1, -2 and so on. Daemon threads do not keep the JVM alive.
	 */
	protected class NettyNioThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setName("NettyClient-NIO-" + Integer.toString(_lastNioThreadFactoryID.incrementAndGet()));
			thread.setDaemon(true);
			return thread;
		}
	}

	/**
	 * Notifies any thread waiting on this object for the completion of the
	 * websocket handshake.
	 */
	class HandshakeCompletionNotifier {
		/**
		 * The signalled flag records a signal that arrives before await is entered. Without it,
		 * such a signal would be lost and await would wait out the full timeout.
		 */
		private boolean signalled = false;
		private Condition completed = null;
		private ReentrantLock lock = null;
		/**
		 * Upper bound, in seconds, on acquiring the internal lock in both await and signal.
		 */
		private int maxCompleteTime = 30; // in seconds

		public HandshakeCompletionNotifier() {
			lock = new ReentrantLock();
			completed = lock.newCondition();
		}

		/**
		 * Returns normally if signal() already ran or arrives within the timeout. Otherwise it
		 * throws TimeoutException. Condition.await releases the lock while waiting, which lets
		 * signal() acquire it.
		 */
		public void await(long timeout, TimeUnit unit) throws TimeoutException, InterruptedException {
			lock();
			try {
				boolean complete = true;

				if (!signalled) {
					if (!completed.await(timeout, unit)) {
						complete = false;
					}
				}

				if (!complete) {
					throw new TimeoutException("timeout waiting for websocket handshake to complete");
				}
			}
			catch (InterruptedException e) {
				// Rethrown with a message naming the handshake wait. The interrupt status is not
				// restored here.
				throw new InterruptedException("interrupt received while waiting for websocket handshake to complete");
			}
			finally {
				unlock();
			}
		}

		/**
		 * Sets the flag and wakes a waiter under the same lock, so either order of await and
		 * signal ends with the waiter released.
		 */
		public void signal() throws TimeoutException, InterruptedException {
			lock();
			try {
				signalled = true;
				completed.signal();
			}
			finally {
				unlock();
			}
		}

		/**
		 * Uses a timed tryLock rather than lock(), so a stuck holder produces a TimeoutException
		 * after maxCompleteTime seconds instead of blocking forever.
		 */
		private void lock() throws TimeoutException, InterruptedException {
			if (!lock.tryLock(maxCompleteTime, TimeUnit.SECONDS)) {
				String errorMsg = String.format("WebSocket Handshake did not complete in [%d seconds]",
						maxCompleteTime);
				throw new TimeoutException(errorMsg);
			}
		}

		private void unlock() {
			lock.unlock();
		}
	}

	/**
	 * A channel pipeline initializer that adds tailored handlers that will be
	 * activated when the channel is instantiated as a result of a successful
	 * connect call.
	 * 
	 */
	private class ChannelPipelineInitializer extends ChannelInitializer<SocketChannel> {
		/**************************************************************************
		 * PRIVATE FIELDS
		 */

		private Bootstrap _bootstrap = null;
		private ProxyConfig _proxyConfig = null;
		private BrilabexClientConnectionHandler _connectionHandler = null;
		private boolean _useSSL = false;
		private boolean _ignoreSSLErrors = false;
		private URI _serverUri = null;
		private int _idlePingRate = 480;
		private int _pingTimeout = 10000;
		private int _maxMessageSize = 8192;
		private DefaultEventExecutorGroup _dispatchingExecutor = null;
		/**
		 * Taken from the connection handler in the constructor and given to the WebSocket protocol
		 * handler in initChannel.
		 */
		private PongMonitor _pongMonitor;
		/** Store the subject and issuer fields we need to validate */
		private final Map<String, String> _x509Requirements;

		/**************************************************************************
		 * PUBLIC METHODS
		 */

		public ChannelPipelineInitializer(Bootstrap bootstrap, URI serverUri,
				BrilabexClientConnectionHandler clientHandler, int maxMessageSize, int idlePingRate, int pingTimeout,
				boolean ignoreSSLErrors, DefaultEventExecutorGroup dispatchingExecutor, ProxyConfig proxyConfig,
				Map<String, String> x509Requirements) {
			_bootstrap = bootstrap;
			_serverUri = serverUri;
			// Idle ping rate is in seconds. initChannel adds the idle handler only when it is
			// above zero.
			_idlePingRate = idlePingRate;
			_maxMessageSize = maxMessageSize;
			_connectionHandler = clientHandler;
			_dispatchingExecutor = dispatchingExecutor;
			_ignoreSSLErrors = ignoreSSLErrors;
			_proxyConfig = proxyConfig;
			_pongMonitor = clientHandler.getPongMonitor();
			_x509Requirements= x509Requirements;

			// SSL is chosen only by the URI scheme. Any scheme starting with "wss",
			// case-insensitively, enables it.
			if (getServerUri().getScheme().toLowerCase().startsWith("wss")) {
				useSSL(true);
			}
		}

		public ProxyConfig getProxyConfig() {
			return _proxyConfig;
		}

		protected BrilabexClientConnectionHandler getConnectionHandler() {
			return _connectionHandler;
		}

		protected boolean useSSL() {
			return _useSSL;
		}

		protected void useSSL(boolean value) {
			_useSSL = value;
		}

		protected boolean ignoreSSLErrors() {
			return _ignoreSSLErrors;
		}

		protected void ignoreSSLErrors(boolean value) {
			_ignoreSSLErrors = value;
		}

		protected URI getServerUri() {
			return _serverUri;
		}

		protected void setServerUri(URI value) {
			_serverUri = value;
		}

		protected void setIdlePingRate(int value) {
			_idlePingRate = value;
		}

		protected int getIdlePingRate() {
			return _idlePingRate;
		}

		protected void setPingTimeout(int value) {
			_pingTimeout = value;
		}

		protected int getPingTimeout() {
			return _pingTimeout;
		}

		protected void setMaxMessageSize(int value) {
			_maxMessageSize = value;
		}

		protected int getMaxMessageSize() {
			return _maxMessageSize;
		}

		protected void setDispatchingExecutorGroup(DefaultEventExecutorGroup value) {
			_dispatchingExecutor = value;
		}

		protected DefaultEventExecutorGroup getDispatchingExecutorGroup() {
			return _dispatchingExecutor;
		}

		protected boolean dispatchingIsEnabled() {
			return (getDispatchingExecutorGroup() != null);
		}

		/**
		 * Initiate handler objects when channel is instantiated.
		 */
		@Override
		public void initChannel(SocketChannel channel) throws Exception {
			// Runs once per channel when Netty registers it. Handlers are appended in order, so
			// inbound data passes SSL, then HTTP decoding and aggregation, then the proxy, then
			// the WebSocket protocol, frame aggregation and idle handling, and reaches the
			// connection handler last.
			boolean handleCloseFrames = false;

			ChannelPipeline pipeline = channel.pipeline();
			
			// Creates a version 13 handshaker with no subprotocol, extensions disallowed, no
			// custom headers, and a maximum frame payload equal to the factory's maximum message
			// size.
			WebSocketClientHandshaker handshaker = WebSocketClientHandshakerFactory.newHandshaker(getServerUri(),
					WebSocketVersion.V13, null, false, null, getMaxMessageSize());

			BrilabexWebSocketClientProtocolHandler websocketHandler = new BrilabexWebSocketClientProtocolHandler(
					handshaker, handleCloseFrames, _pongMonitor);

			// Create the SSL Handler
			SslHandler sslHandler = null;
			if (useSSL()) {
				_logger.debug("initializing a secure websocket connection [ignore ssl errors: {}]", ignoreSSLErrors());
				SSLEngine sslEngine;
				// Picks among four SSL setups. Ignoring errors with field requirements wraps
				// trustAllCerts in the validating manager, and ignoring errors without
				// requirements uses trustAllCerts alone. Verifying with requirements wraps the
				// default context in the validating manager. Verifying without requirements uses
				// the default context with HTTPS hostname checks.
				if (ignoreSSLErrors()) {
					/*
					 * Create a pipeline to ignore errors
					 */
					SSLContext sslContext = SSLContext.getInstance("SSL");
					// Calls the enclosing factory's hasX509Requirements(), which reads the
					// factory's current map rather than the _x509Requirements this initializer
					// captured.
					if (hasX509Requirements()) {
						/*
						 * Use the netty validating trust manager which "validates" certificate elements
						 * (primarily the subject/hostname values) but disregards the fact the CA model
						 * is able to establish the chain of trust
						 */
						sslContext.init(null,
								new TrustManager[] { new NettyValidatingX509TrustManager(trustAllCerts, _x509Requirements) },
								new SecureRandom());
					}
					else {
						sslContext.init(null, trustAllCerts, new SecureRandom());
					}
					sslEngine = sslContext.createSSLEngine();
				}
				else {
					if (hasX509Requirements()) {
						/*
						 * Use the netty validating trust manager which "validates" certificate elements
						 * (primarily the subject/hostname values) AND the chain of trust (based on the
						 * default trust store)
						 */
						SSLContext sslContext = SSLContext.getInstance("SSL");
						sslContext.init(null,
								new TrustManager[] { new NettyValidatingX509TrustManager(SSLContext.getDefault(), _x509Requirements) },
								new SecureRandom());
						sslEngine = sslContext.createSSLEngine();
					}
					else {
						/*
						 * Uses Java default trust manager to establish chain of trust (signed
						 * certificates based on CA infrastructure and default trust store)
						 */
						sslEngine = SSLContext.getDefault().createSSLEngine(getServerUri().getHost(),
								getServerUri().getPort());
						// Setting the "HTTPS" endpoint identification algorithm makes the engine
						// check the server certificate against the host given to createSSLEngine.
						SSLParameters sslParameters = sslEngine.getSSLParameters();
						sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
						sslEngine.setSSLParameters(sslParameters);
					}
				}
				// Client mode makes this side start the TLS handshake.
				sslEngine.setUseClientMode(true);
				sslHandler = new SslHandler(sslEngine);
				sslHandler.setHandshakeTimeoutMillis(6000000);
			}
			/*
			 * If we use SSL but not a proxy add the client ssl handler to the beginning of
			 * the pipeline. Otherwise, the SSL handler is handed to the proxy handler.
			 */
			if (useSSL() && !_proxyConfig.useProxy()) {
				// With a proxy, the SSL handler is not placed here. It goes to NettyProxyHandler
				// instead, so the HTTP traffic to the proxy starts out unencrypted.
				pipeline.addFirst("client-ssl-handler", sslHandler);
			}

			pipeline.addLast("http-client-codec", new HttpClientCodec());

			// Aggregates the HTTP handshake response into a single message of at most 64000 bytes.
			pipeline.addLast("http-aggregator", new HttpObjectAggregator(64000));

			/*
			 * If we need to use a proxy, add its handler after the http client codec and
			 * aggregator but before the websocket handlers. It is given the SSL handler,
			 * if any.
			 */
			if (_proxyConfig.useProxy()) {
				// Placed after the HTTP codec and aggregator so that it sees full HTTP messages,
				// and before the WebSocket handler so that the proxy is dealt with before the
				// upgrade.
				pipeline.addLast("http-proxy-handler", new NettyProxyHandler(getProxyConfig(), sslHandler));
			}

			pipeline.addLast("websocket-client-protocol-handler", websocketHandler);

			// Reassembles fragmented WebSocket frames into one message of up to
			// getMaxMessageSize() bytes.
			pipeline.addLast("websocket-aggregator", new WebSocketFrameAggregator(getMaxMessageSize()));

			// Reader and writer idle times are 0, which disables them. Only the all-idle event
			// fires, after getIdlePingRate() seconds with neither reads nor writes, for example
			// 480 s with the builder default.
			if (getIdlePingRate() > 0) {
				pipeline.addLast("client-idle-handler",
						new IdleStateHandler(0, 0, getIdlePingRate(), TimeUnit.SECONDS));
			}

			// With a dispatching group, the connection handler's events run on that group's
			// threads rather than the NIO thread, and Netty generates the handler name.
			if (dispatchingIsEnabled()) {
				pipeline.addLast(getDispatchingExecutorGroup(), getConnectionHandler());
			}
			else {
				pipeline.addLast("client-connection-handler", getConnectionHandler());
			}

		}
	}

	/**
	 * Collects settings for build(). Every numeric setter ignores null and keeps the current
	 * value, so passing null leaves the default shown below in place.
	 */
	public static class Builder {
		private String issuerCN;
		private String issuerO;
		private String issuerOU;
		private String subjectCN;
		private String subjectO;
		private String subjectOU;
		/**************************************************************************
		 * DEFAULTS
		 */
		private int _idlePingRate = 480;
		private int _connectTimeout = 10000;
		private int _pingTimeout = 10000;
		private int _maxMessageSize = 8192;
		/**
		 * Becomes the NIO event loop thread count.
		 */
		private int _ioThreadCount = 1;
		/**
		 * Zero means no dispatching executor, so the connection handler runs on the I/O thread.
		 */
		private int _dispatchingThreadCount = 0;
		private boolean _useOIO = false;

		// proxy configuration
		private String _proxyHostName = null;
		private Integer _proxyPort = null;
		private String _proxyUsername = null;
		private String _proxyPassword = null;

		public Builder() {
		}

		public int getIdlePingRate() {
			return _idlePingRate;
		}

		public int getMaxMessageSize() {
			return _maxMessageSize;
		}

		public int getConnectTimeout() {
			return _connectTimeout;
		}

		public int getPingTimeout() {
			return _pingTimeout;
		}

		public int getIoThreadCount() {
			return _ioThreadCount;
		}

		public int getDispatchingThreadCount() {
			return _dispatchingThreadCount;
		}

		public boolean useOIO() {
			return _useOIO;
		}

		public Builder setIdlePingRate(Integer value) {
			if (value != null)
				_idlePingRate = value;
			return this;
		}

		public Builder setConnectTimeout(Integer value) {
			if (value != null)
				_connectTimeout = value;
			return this;
		}

		/**
		 * True when at least one of the six certificate fields is non-null and non-empty. Only
		 * then does the constructor build the requirement map.
		 */
		protected boolean hasX509Requirements() {
			return ((subjectCN != null) && !subjectCN.isEmpty()) || ((subjectO != null) && !subjectO.isEmpty())
					|| ((subjectOU != null) && !subjectOU.isEmpty()) || ((issuerCN != null) && !issuerCN.isEmpty())
					|| ((issuerO != null) && !issuerO.isEmpty()) || ((issuerOU != null) && !issuerOU.isEmpty());
		}

		/**
		 * Each require* method stores one expected certificate field. When any is non-empty, the
		 * constructor copies every non-null field into the factory's requirement map.
		 */
		public Builder requireSubjectCN(String subjectCN) {
			this.subjectCN = subjectCN;
			return this;
		}

		public Builder requireSubjectO(String subjectO) {
			this.subjectO = subjectO;
			return this;
		}

		public Builder requireSubjectOU(String subjectOU) {
			this.subjectOU = subjectOU;
			return this;
		}

		public Builder requireIssuerCN(String issuerCN) {
			this.issuerCN = issuerCN;
			return this;
		}

		public Builder requireIssuerO(String issuerO) {
			this.issuerO = issuerO;
			return this;
		}

		public Builder requireIssuerOU(String issuerOU) {
			this.issuerOU = issuerOU;
			return this;
		}

		public Builder setPingTimeout(Integer value) {
			if (value != null)
				_pingTimeout = value;
			return this;
		}

		public Builder setMaxMessageSize(Integer value) {
			if (value != null)
				_maxMessageSize = value;
			return this;
		}

		public Builder setIoThreadCount(Integer value) {
			if (value != null)
				_ioThreadCount = value;
			return this;
		}

		public Builder setDispatchingThreadCount(Integer value) {
			if (value != null)
				_dispatchingThreadCount = value;
			return this;
		}

		public Builder useOIO(Boolean value) {
			if (value != null)
				_useOIO = value;
			return this;
		}

		/**
		 * Sets only host and port. Any username and password from an earlier call to the
		 * four-argument form stay as they were.
		 */
		public Builder useHttpProxy(String hostName, Integer port) {
			_proxyHostName = hostName;
			_proxyPort = port;
			return this;
		}

		public Builder useHttpProxy(String hostName, Integer port, String username, String password) {
			_proxyHostName = hostName;
			_proxyPort = port;
			_proxyUsername = username;
			_proxyPassword = password;
			return this;
		}

		/**
		 * Each call builds a new factory with its own NIO group and, when enabled, its own
		 * dispatching executor, so each factory needs its own close().
		 */
		public NettyClientConnectionFactory build() {
			return new NettyClientConnectionFactory(this);
		}
	}

}
