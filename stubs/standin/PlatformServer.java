/*
 * Stand-in for the IoT platform. The platform is a server that commands other machines, so it is not
 * rebuilt: this is one small netty server on a loopback port that lets the app and the SDK run.
 * HTTP routes and WebSocket routes are registered by path prefix; the services behind them live in
 * the other classes of this package.
 */
package standin;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.DefaultEventExecutorGroup;

import java.net.InetSocketAddress;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class PlatformServer {

    /** Answers one HTTP request. */
    public interface HttpRoute {
        FullHttpResponse handle(FullHttpRequest request) throws Exception;
    }

    // reverse order: a longer prefix is tried before a shorter one it starts with
    private final Map<String, HttpRoute> httpRoutes = new TreeMap<>(Comparator.reverseOrder());
    private final Map<String, Function<FullHttpRequest, ChannelHandler>> webSocketRoutes = new TreeMap<>(Comparator.reverseOrder());
    private EventLoopGroup group;
    /** Routes run here, off the I/O threads, so a route may wait on a WebSocket peer. */
    private DefaultEventExecutorGroup routeExecutor;
    private Channel channel;
    private SSLContext tls;

    public PlatformServer http(String pathPrefix, HttpRoute route) {
        httpRoutes.put(pathPrefix, route);
        return this;
    }

    /** After the handshake, the handler made from the upgrade request receives the WebSocket frames. */
    public PlatformServer webSocket(String pathPrefix, Function<FullHttpRequest, ChannelHandler> handlerFactory) {
        webSocketRoutes.put(pathPrefix, handlerFactory);
        return this;
    }

    /** Serves every connection over TLS (https, wss) with the context's key; call before start. */
    public PlatformServer tls(SSLContext context) {
        tls = context;
        return this;
    }

    /** Binds 127.0.0.1; port 0 takes a free port. Returns the port bound. */
    public int start(int port) throws InterruptedException {
        group = new NioEventLoopGroup(2);
        routeExecutor = new DefaultEventExecutorGroup(4);
        channel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        if (tls != null) {
                            SSLEngine engine = tls.createSSLEngine();
                            engine.setUseClientMode(false);
                            ch.pipeline().addLast(new SslHandler(engine));
                        }
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20));
                        ch.pipeline().addLast(routeExecutor, new Router());
                    }
                }).bind("127.0.0.1", port).sync().channel();
        return getPort();
    }

    public int getPort() {
        return ((InetSocketAddress) channel.localAddress()).getPort();
    }

    public void stop() {
        if (channel != null) channel.close().syncUninterruptibly();
        if (group != null) group.shutdownGracefully().syncUninterruptibly();
        if (routeExecutor != null) routeExecutor.shutdownGracefully().syncUninterruptibly();
    }

    public static FullHttpResponse response(HttpResponseStatus status, String contentType, String body) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.copiedBuffer(body, CharsetUtil.UTF_8));
        response.headers().set(HttpHeaders.Names.CONTENT_TYPE, contentType);
        response.headers().set(HttpHeaders.Names.CONTENT_LENGTH, response.content().readableBytes());
        return response;
    }

    private class Router extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
            String path = request.getUri();
            if ("websocket".equalsIgnoreCase(request.headers().get(HttpHeaders.Names.UPGRADE))) {
                for (Map.Entry<String, Function<FullHttpRequest, ChannelHandler>> e : webSocketRoutes.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        WebSocketServerHandshaker handshaker = new WebSocketServerHandshakerFactory(
                                "ws://" + request.headers().get(HttpHeaders.Names.HOST) + path, null, true, 1 << 20)
                                .newHandshaker(request);
                        if (handshaker == null) {
                            WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                            return;
                        }
                        ChannelHandler handler = e.getValue().apply(request);
                        // the frame handler runs on the I/O thread and is in place before the
                        // peer can send its first frame
                        ctx.pipeline().remove(this);
                        ctx.channel().pipeline().addLast("ws", handler);
                        handshaker.handshake(ctx.channel(), request).sync();
                        return;
                    }
                }
            }
            FullHttpResponse response = null;
            for (Map.Entry<String, HttpRoute> e : httpRoutes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    response = e.getValue().handle(request);
                    break;
                }
            }
            if (response == null) {
                response = response(HttpResponseStatus.NOT_FOUND, "text/plain; charset=UTF-8", "not found: " + path);
            }
            boolean keepAlive = HttpHeaders.isKeepAlive(request);
            if (keepAlive) response.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
            if (keepAlive) ctx.writeAndFlush(response);
            else ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.writeAndFlush(response(HttpResponseStatus.INTERNAL_SERVER_ERROR, "text/plain; charset=UTF-8",
                    String.valueOf(cause))).addListener(ChannelFutureListener.CLOSE);
        }
    }
}
