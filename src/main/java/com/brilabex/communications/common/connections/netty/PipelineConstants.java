/*
 * Holds the names used to register client and server handlers in Netty channel pipelines, plus
 * default thread-count, request-size and I/O-mode settings in a nested class.
 */
package com.brilabex.communications.common.connections.netty;

public final class PipelineConstants {
  /**
   * Each name must be unique within one pipeline, because Netty rejects adding a second handler
   * under an existing name.
   */
  public static final String ClientConnectionHandler = "client-connection-handler";
  public static final String ClientIdleHandler = "client-idle-handler";
  public static final String ClientSslHandler = "client-ssl-handler";
  public static final String HttpAggregator = "http-aggregator";
  public static final String HttpClientCodec = "http-client-codec";
  public static final String HttpServerCodec = "http-server-codec";
  public static final String ProxyHandler = "http-proxy-handler";
  public static final String ServerConnectionHandler = "server-connection-handler";
  public static final String BrilabexMessageCodec = "brilabex-message-codec";
  public static final String WebSocketAggregator = "websocket-aggregator";
  public static final String WebSocketClientProtocolHandler = "websocket-client-protocol-handler";
  public static final String WebSocketServerProtocolHandler = "websocket-server-protocol-handler";

  /**
   * The private constructor stops instantiation, so the constants are only used statically.
   */
  private PipelineConstants() { }

  public class DefaultValues {
    public static final int DispatchingThreadCount = 0;
    public static final int IoThreadCount = 1;
    public static final int MaxHttpRequestSize = 64000;
    public static final boolean UseOIO = false;
  }
}
