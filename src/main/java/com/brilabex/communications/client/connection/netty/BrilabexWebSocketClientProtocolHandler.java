package com.brilabex.communications.client.connection.netty;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.util.List;

/**
 * Netty's client protocol handler drops pong frames; this one first marks them on the
 * PongMonitor so the ping check sees the answer.
 */
public class BrilabexWebSocketClientProtocolHandler extends WebSocketClientProtocolHandler {
    private final PongMonitor pongMonitor;

    public BrilabexWebSocketClientProtocolHandler(WebSocketClientHandshaker handshaker, boolean handleCloseFrames, PongMonitor pongMonitor) {
        super(handshaker, handleCloseFrames);
        this.pongMonitor = pongMonitor;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, WebSocketFrame frame, List<Object> out) throws Exception {
        if (frame instanceof PongWebSocketFrame) {
            pongMonitor.setPongReceived(true);
        }
        super.decode(ctx, frame, out);
    }
}
