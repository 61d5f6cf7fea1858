/*
 * Stands in for the platform's tunnel WebSocket endpoint /Brilabex/WSTunnelServer/<tid>. It asks a
 * bound thing to start or complete a tunnel, accepts the edge's tunnel WebSocket for a started tid
 * with the right appKey header (others are closed), sends bytes written here as Base64 text frames
 * within the tunnel's chunk size and keeps the bytes the edge sends back for reading.
 */
package standin;

import com.brilabex.common.RESTAPIConstants.Characteristic;
import com.brilabex.common.RESTAPIConstants.Method;
import com.brilabex.communications.common.contexts.ResponseContext;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.JSONPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.util.ReferenceCountUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class EdgeTunnels {
    public static final String PATH = "/Brilabex/WSTunnelServer/";

    private final String appKey;
    private final Map<String, Pipe> pipes = new ConcurrentHashMap<>();
    private int timeout = 10000;

    public EdgeTunnels(String appKey) {
        this.appKey = appKey;
    }

    public PlatformServer register(PlatformServer server) {
        return server.webSocket(PATH, request -> new Session(pipes.get(request.getUri().substring(PATH.length())),
                appKey.equals(request.headers().get("appKey"))));
    }

    /** Asks the edge that bound the thing to open a tunnel to host:port on its side. */
    public ResponseContext start(EdgeHub hub, String thing, String tid, String host, int port, int chunkSize, int idleTimeout) throws Exception {
        pipes.put(tid, new Pipe(chunkSize));
        ValueCollection params = new ValueCollection();
        params.put("tid", new StringPrimitive(tid));
        params.put("type", new StringPrimitive("tcp"));
        params.put("chunksize", new IntegerPrimitive(chunkSize));
        params.put("startup_timeout", new IntegerPrimitive(timeout));
        params.put("idle_timeout", new IntegerPrimitive(idleTimeout));
        params.put("read_timeout", new IntegerPrimitive(10));
        params.put("connection", new JSONPrimitive(new JSONObject().put("host", host).put("port", port).put("num_connects", 1)));
        return hub.request(Method.POST, thing, Characteristic.Services, "StartTunnel", params);
    }

    public ResponseContext complete(EdgeHub hub, String thing, String tid) throws Exception {
        ValueCollection params = new ValueCollection();
        params.put("tid", new StringPrimitive(tid));
        params.put("start_time", new DatetimePrimitive(DateTime.now()));
        params.put("stop_time", new DatetimePrimitive(DateTime.now()));
        params.put("peer_name", new StringPrimitive("standin"));
        params.put("connection", new JSONPrimitive(new JSONObject()));
        return hub.request(Method.POST, thing, Characteristic.Services, "CompleteTunnel", params);
    }

    /** Sends bytes to the edge's end, once its WebSocket is open, in frames of at most chunk size characters. */
    public void write(String tid, byte[] data) throws Exception {
        Pipe pipe = pipes.get(tid);
        if (!pipe.open.await(timeout, TimeUnit.MILLISECONDS)) {
            throw new IllegalStateException("Tunnel " + tid + " is not open");
        }
        int step = pipe.chunkSize / 4 * 3;
        for (int i = 0; i < data.length; i += step) {
            String text = Base64.getEncoder().encodeToString(Arrays.copyOfRange(data, i, Math.min(data.length, i + step)));
            pipe.channel.writeAndFlush(new TextWebSocketFrame(text)).sync();
        }
    }

    /** Waits for count bytes from the edge and takes them. */
    public byte[] read(String tid, int count) throws InterruptedException {
        Pipe pipe = pipes.get(tid);
        long end = System.currentTimeMillis() + timeout;
        synchronized (pipe.received) {
            while (pipe.received.size() < count && System.currentTimeMillis() < end) {
                pipe.received.wait(100);
            }
            byte[] all = pipe.received.toByteArray();
            pipe.received.reset();
            pipe.received.write(all, Math.min(count, all.length), Math.max(0, all.length - count));
            return Arrays.copyOf(all, Math.min(count, all.length));
        }
    }

    /** The longest text frame the edge sent on the tunnel, in characters. */
    public int getLongestFrame(String tid) {
        return pipes.get(tid).longestFrame;
    }

    /** Waits up to ms for the edge's tunnel WebSocket to close. */
    public boolean awaitClosed(String tid, long ms) throws InterruptedException {
        return pipes.get(tid).closed.await(ms, TimeUnit.MILLISECONDS);
    }

    private static class Pipe {
        final int chunkSize;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final CountDownLatch open = new CountDownLatch(1);
        final CountDownLatch closed = new CountDownLatch(1);
        volatile Channel channel;
        volatile int longestFrame;

        Pipe(int chunkSize) {
            this.chunkSize = chunkSize;
        }
    }

    /** The platform's side of one tunnel WebSocket. */
    private static class Session extends ChannelDuplexHandler {
        private final Pipe pipe;
        private final boolean accepted;

        Session(Pipe pipe, boolean keyMatches) {
            this.pipe = pipe;
            this.accepted = pipe != null && keyMatches;
        }

        /** The handshake answer passes here on its way out; frames may follow once it is written. */
        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            if (msg instanceof HttpResponse) {
                promise.addListener(f -> ctx.executor().execute(() -> {
                    if (!accepted) {
                        ctx.writeAndFlush(new CloseWebSocketFrame(1008, "Unknown tunnel or app key")).addListener(ChannelFutureListener.CLOSE);
                    } else {
                        pipe.channel = ctx.channel();
                        pipe.open.countDown();
                    }
                }));
            }
            super.write(ctx, msg, promise);
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object frame) throws Exception {
            try {
                if (frame instanceof TextWebSocketFrame && accepted) {
                    String text = ((TextWebSocketFrame) frame).text();
                    pipe.longestFrame = Math.max(pipe.longestFrame, text.length());
                    byte[] bytes = Base64.getDecoder().decode(text);
                    synchronized (pipe.received) {
                        pipe.received.write(bytes);
                        pipe.received.notifyAll();
                    }
                } else if (frame instanceof PingWebSocketFrame) {
                    ctx.writeAndFlush(new PongWebSocketFrame(((PingWebSocketFrame) frame).content().retain()));
                } else if (frame instanceof CloseWebSocketFrame) {
                    ctx.close();
                }
            } finally {
                ReferenceCountUtil.release(frame);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (accepted) {
                pipe.closed.countDown();
            }
        }
    }
}
