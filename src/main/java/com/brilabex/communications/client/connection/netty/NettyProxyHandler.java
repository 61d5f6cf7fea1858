package com.brilabex.communications.client.connection.netty;

import com.brilabex.communications.client.proxy.ProxyAuthRequiredException;
import com.brilabex.communications.client.proxy.ProxyClient;
import com.brilabex.communications.client.proxy.ProxyConfig;
import com.brilabex.communications.client.proxy.ProxyConnectException;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.ssl.SslHandshakeCompletionEvent;
import io.netty.util.ReferenceCountUtil;

import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles proxy connection/authentication for netty.
 */
public class NettyProxyHandler extends ChannelDuplexHandler {
    private static final Logger LOG = LoggerFactory.getLogger(NettyProxyHandler.class);

    private InetSocketAddress serverAddress;
    private ProxyConfig config;
    private SslHandler sslHandler;
    private ProxyClient client;
    private InetSocketAddress proxyAddress;
    private State state;

    /**
     * Create a new NettyProxyHandler.
     *
     * @param config ProxyConfig for the connection.
     * @param sslHandler SSLHandler to use after this handler for encrypted communications.
     */
    public NettyProxyHandler(ProxyConfig config, SslHandler sslHandler) {
        // The proxy host and port are required because every connect is redirected to the proxy
        // address built from them below.
        if (!config.useProxy()) {
            throw new IllegalArgumentException("Proxy config does not contain a valid host and port.");
        }
        this.config = config;
        this.sslHandler = sslHandler;
        this.client = new ProxyClient(this.config);
        // Built once. connect always dials this address instead of the remote address it is given.
        this.proxyAddress = new InetSocketAddress(this.config.getProxyHost(), this.config.getProxyPort());
        this.state = State.Initialized;
    }

    /**
     * Perform connections.
     */
    @Override
    public void connect(ChannelHandlerContext ctx, SocketAddress remoteAddress, SocketAddress localAddress, ChannelPromise promise) throws Exception {
        LOG.info("Called: connect. {}", remoteAddress);

        // Only an InetSocketAddress can be turned into the host:port target of the CONNECT
        // request.
        if (!(remoteAddress instanceof InetSocketAddress)) {
            throw new ProxyConnectException("Proxy on supports connections to IP addresses.");
        }

        // perform authentication for connection if needed
        if (config.isAuthenticating()) {
            try {
                // A ProxyAuthRequiredException here is caught and only logged, so the connect
                // still goes ahead and the client keeps the auth type it learned for the
                // Proxy-Authorization header.
                client.connect();
            }
            catch (ProxyAuthRequiredException e) {
                LOG.info("Proxy requires authentication. Type: {}", client.getAuthType());
            }
            // the probe's socket is not the channel's; release it
            client.close();
        }

        // Kept for the CONNECT request line, which is sent only once the TCP connection to the
        // proxy is active.
        serverAddress = (InetSocketAddress)remoteAddress;
        // Must be set before connecting so that channelActive sends CONNECT instead of passing the
        // event on.
        state = State.ProxyConnecting;

        // connect with proxy
        ctx.connect(proxyAddress, localAddress, promise);
    }

    /**
     * Called when channel becomes active.
     * Send proxy connect message if the handler is not already connected.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        LOG.info("Called: channelActive. Connected to: {}", ctx.channel().remoteAddress());

        // if the channel is not yet proxy connected then send the proxy connect message
        // the state becomes proxy connected once the SSL handshake through the proxy succeeds,
        // or on the proxy's 200 when there is no SSL
        if (state == State.ProxyConnecting) {
            LOG.info("Sending proxy connect.");
            // channelActive is held back here until the tunnel is up (see channelRead, userEventTriggered).
            sendProxyConnect(ctx);
        }
        else {
            ctx.fireChannelActive();
        }
    }

    /**
     * @see ChannelInboundHandlerAdapter#channelInactive(ChannelHandlerContext)
     */
    @Override
    public final void channelInactive(ChannelHandlerContext ctx) throws Exception {
        LOG.info("Called: channelInactive");

        setState(State.Inactive);

        ctx.fireChannelInactive();
    }

    /**
     * @see ChannelInboundHandlerAdapter#exceptionCaught(ChannelHandlerContext, Throwable)
     */
    @Override
    public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        LOG.info("Called: exceptionCaught. {}", cause);

        ctx.fireExceptionCaught(cause);
    }

    /**
     * Called when a message is read.
     * Handles the proxy's response while still connecting, otherwise passes the message on.
     *
     * @throws Exception If the proxy refuses the connection.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        LOG.info("Called: channelRead. {}", msg);

        if (state == State.ProxyConnecting) {
            try {
                // if this is an http response and the proxy accepted the connection, the SSL handshake (if any) follows
                if (msg instanceof HttpResponse) {
                    // The cast requires the response to arrive as one aggregated FullHttpResponse.
                    // A bare HttpResponse part would throw ClassCastException.
                    FullHttpResponse resp = (FullHttpResponse)msg;
                    if (resp.getStatus().code() == 200) {

                        LOG.info("Connected to proxy: {}. Beginning SSL handshake.", ctx.channel().remoteAddress());

                        // replace the first two handlers so we can continue with encrypted traffic
                        ctx.pipeline().removeFirst();
                        ctx.pipeline().removeFirst();
                        // The addFirst calls run in reverse, so the pipeline head ends up as
                        // client-ssl-handler, http-client-codec, http-aggregator. 64000 is the
                        // aggregator's maximum content length in bytes.
                        ctx.pipeline().addFirst("http-aggregator", new HttpObjectAggregator(64000));
                        ctx.pipeline().addFirst("http-client-codec", new HttpClientCodec());
                        if (sslHandler != null) {
                            ctx.pipeline().addFirst("client-ssl-handler", sslHandler);
                        }
                        else {
                            // plain ws: no SSL handshake follows, so the tunnel is up now
                            setState(State.ProxyConnected);
                            ctx.fireChannelActive();
                        }
                    }
                    else {
                        // Any status other than 200 ends the tunnel. Error state stops this
                        // handler from treating later reads as proxy replies.
                        setState(State.Error);
                        LOG.error("Failed to connect to proxy with status {}.", resp.getStatus().code());
                        throw new ProxyConnectException("Failed to connect to proxy.");
                    }
                }
            }
            finally {
                // While connecting, every message is consumed here and never passed on, so it is
                // released on every path, including the throw above.
                ReferenceCountUtil.release(msg);
            }
        }
        else {
            LOG.info("Message type: {}", msg.getClass());
            ctx.fireChannelRead(msg);
        }
    }

    /**
     * @see ChannelInboundHandlerAdapter#channelReadComplete(ChannelHandlerContext)
     */
    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        LOG.info("Called: channelReadComplete");

        // Until the tunnel is up, read-complete is swallowed and another read is requested, so the
        // proxy reply and the SSL handshake data keep arriving even without auto-read.
        if (state == State.ProxyConnected) {
            ctx.fireChannelReadComplete();
        }
        else {
            ctx.read();
        }
    }

    /**
     * @see ChannelOutboundHandlerAdapter#write(ChannelHandlerContext, Object, ChannelPromise)
     */
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
        LOG.info("Called: write. {}", msg);
        ctx.write(msg, promise);
    }

    /**
     * @see ChannelOutboundHandlerAdapter#flush(ChannelHandlerContext)
     */
    @Override
    public final void flush(ChannelHandlerContext ctx) throws Exception {
        LOG.info("Called: flush.");
        ctx.flush();
    }

    /**
     * Event fired after an ssl handshake is complete
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        LOG.info("Called: userEventTriggered. {}", evt);

        if (evt instanceof SslHandshakeCompletionEvent) {
            SslHandshakeCompletionEvent e = (SslHandshakeCompletionEvent)evt;
            if (e == SslHandshakeCompletionEvent.SUCCESS && state != State.ProxyConnected) {
                // Only the first successful handshake event marks the tunnel connected and fires the
                // deferred channelActive (with TLS 1.3 the SslHandler may report success twice).
                // A failed handshake leaves the state unchanged.
                setState(State.ProxyConnected);
                ctx.fireChannelActive();
            }
        }

        // SSL events are always passed on as well, so later handlers also see the handshake
        // result.
        ctx.fireUserEventTriggered(evt);
    }

    /**
     * Send a proxy connection message.
     *
     * @throws NoSuchAlgorithmException If HTTP auth encoding fails.
     * @throws UnsupportedEncodingException If HTTP auth encoding fails.
     * @throws URISyntaxException If HTTP auth encoding fails.
     */
    private void sendProxyConnect(ChannelHandlerContext ctx) throws NoSuchAlgorithmException, UnsupportedEncodingException, URISyntaxException {
        // get the remote host hostname
        InetSocketAddress raddr = serverAddress;
        String rhost;
        if (raddr.isUnresolved()) {
            // An unresolved address keeps its hostname so the proxy resolves it. Otherwise the
            // literal IP is sent, giving a target such as host:443.
            rhost = raddr.getHostString();
        }
        else {
            rhost = raddr.getAddress().getHostAddress();
            if (raddr.getAddress() instanceof Inet6Address) {
                rhost = "[" + rhost + "]";
            }
        }

        // create connect request
        FullHttpRequest req = new DefaultFullHttpRequest(
            HttpVersion.HTTP_1_1, HttpMethod.CONNECT, rhost + ":" + raddr.getPort(), Unpooled.EMPTY_BUFFER, false);
        HttpHeaders.setHost(req, config.getProxyHost());
        HttpHeaders.addHeader(req, "Proxy-Connection", "keep-alive");
        HttpHeaders.addHeader(req, "Connection", "keep-alive");
        HttpHeaders.addHeader(req, "Pragma", "no-cache");
        HttpHeaders.addHeader(req, "User-Agent", "BrilaBex Java SDK");
        if (config.isAuthenticating()) {
            // The value comes from the client, which may have learned the auth type during
            // connect.
            HttpHeaders.addHeader(req, "Proxy-Authorization", client.getAuthHeaderValue());
        }

        // Written from this handler's context, so the request passes only the handlers between
        // here and the head.
        ctx.writeAndFlush(req);

        // headers are left out as they may carry proxy credentials
        LOG.trace("Created new proxy connect request: {} {}", req.getMethod(), req.getUri());
    }

    /**
     * Set the handler state.
     * @param state New state.
     */
    private void setState(State state) {
        LOG.debug("Changing state from {} to {}", this.state, state);
        this.state = state;
    }

    private enum State {
        Initialized,
        ProxyConnecting,
        ProxyConnected,
        Inactive,
        Error
    }
}
