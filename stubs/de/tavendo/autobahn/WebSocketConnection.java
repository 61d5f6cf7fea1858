/*
 * Stands in for de.tavendo.autobahn.WebSocketConnection of the Autobahn WebSocket client for Android,
 * which no registry serves: the members AutobahnClientConnection calls, with the socket work done by
 * netty's WebSocket client. As in the library, connect returns at once and the observer is called on
 * the looper of the thread that called connect.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.net.URI;

public class WebSocketConnection implements WebSocket {
    private static final EventLoopGroup GROUP = new NioEventLoopGroup(0, new DefaultThreadFactory("websocket", true));

    private final boolean ignoreSSLErrors;
    private volatile Channel channel;
    private volatile boolean connected;
    private volatile boolean closing;
    private WebSocketConnectionObserver observer;
    private Handler looper;
    private String closeReason;

    /** ignoreSSLErrors: a wss peer's certificate is not checked. */
    public WebSocketConnection(boolean ignoreSSLErrors) {
        this.ignoreSSLErrors = ignoreSSLErrors;
    }

    /**
     * Any scheme other than wss is dialled as plain ws in this stub, and a call while already
     * connected is not refused; the library's connect throws a WebSocketException for a scheme
     * other than ws or wss and when a connection is already open.
     */
    public void connect(URI uri, WebSocketConnectionObserver observer, WebSocketOptions options) throws Exception {
        this.observer = observer;
        this.looper = new Handler(Looper.myLooper());
        boolean secure = "wss".equalsIgnoreCase(uri.getScheme());
        int port = uri.getPort() != -1 ? uri.getPort() : secure ? 443 : 80;
        SslContext ssl = secure ? SslContextBuilder.forClient().trustManager(ignoreSSLErrors ? InsecureTrustManagerFactory.INSTANCE : null).build() : null;
        WebSocketClientHandshaker handshaker = WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, false, null, options.getMaxMessagePayloadSize());
        channel = new Bootstrap().group(GROUP).channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, options.getSocketConnectTimeout())
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        if (ssl != null) {
                            ch.pipeline().addLast(ssl.newHandler(ch.alloc(), uri.getHost(), port));
                        }
                        ch.pipeline().addLast(new HttpClientCodec(), new HttpObjectAggregator(8192), new Frames(handshaker, options.getMaxMessagePayloadSize()));
                    }
                }).connect(uri.getHost(), port).addListener((ChannelFutureListener) f -> {
                    if (!f.isSuccess()) {
                        looper.post(() -> observer.onClose(WebSocketCloseNotification.CANNOT_CONNECT, String.valueOf(f.cause())));
                    }
                }).channel();
    }

    /** Sends a close frame and closes the socket; the observer's onClose follows. */
    public void disconnect() {
        closing = true;
        connected = false;
        Channel ch = channel;
        if (ch != null) {
            ch.writeAndFlush(new CloseWebSocketFrame(1000, "")).addListener(ChannelFutureListener.CLOSE);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendBinaryMessage(byte[] payload) {
        send(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(payload)));
    }

    public void sendPingMessage() {
        send(new PingWebSocketFrame());
    }

    private void send(WebSocketFrame frame) {
        Channel ch = channel;
        if (ch != null) {
            ch.writeAndFlush(frame);
        }
    }

    private static byte[] bytes(ByteBuf content) {
        byte[] bytes = new byte[content.readableBytes()];
        content.getBytes(content.readerIndex(), bytes);
        return bytes;
    }

    /** The handshake, then each frame from the peer to the observer. */
    private class Frames extends SimpleChannelInboundHandler<Object> {
        private final WebSocketClientHandshaker handshaker;
        private final int maxPayload;

        Frames(WebSocketClientHandshaker handshaker, int maxPayload) {
            this.handshaker = handshaker;
            this.maxPayload = maxPayload;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            handshaker.handshake(ctx.channel());
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            if (!handshaker.isHandshakeComplete()) {
                handshaker.finishHandshake(ctx.channel(), (FullHttpResponse) msg);
                ctx.pipeline().addBefore(ctx.name(), null, new WebSocketFrameAggregator(maxPayload));
                connected = !closing;
                looper.post(observer::onOpen);
            } else if (msg instanceof BinaryWebSocketFrame) {
                byte[] payload = bytes(((WebSocketFrame) msg).content());
                looper.post(() -> observer.onBinaryMessage(payload));
            } else if (msg instanceof TextWebSocketFrame) {
                String text = ((TextWebSocketFrame) msg).text();
                looper.post(() -> observer.onTextMessage(text));
            } else if (msg instanceof PingWebSocketFrame) {
                byte[] payload = bytes(((WebSocketFrame) msg).content());
                ctx.writeAndFlush(new PongWebSocketFrame(Unpooled.wrappedBuffer(payload)));
                looper.post(() -> observer.onPing(payload));
            } else if (msg instanceof PongWebSocketFrame) {
                looper.post(observer::onPong);
            } else if (msg instanceof CloseWebSocketFrame) {
                closing = true;
                ctx.writeAndFlush(((CloseWebSocketFrame) msg).retain()).addListener(ChannelFutureListener.CLOSE);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            connected = false;
            WebSocketCloseNotification code = !handshaker.isHandshakeComplete() ? WebSocketCloseNotification.CANNOT_CONNECT
                    : closing ? WebSocketCloseNotification.NORMAL : WebSocketCloseNotification.CONNECTION_LOST;
            String reason = closeReason;
            looper.post(() -> observer.onClose(code, reason));
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            closeReason = String.valueOf(cause);
            ctx.close();
        }
    }
}
