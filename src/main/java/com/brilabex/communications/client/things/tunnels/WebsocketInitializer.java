/*
 * Sets up the Netty pipeline of each client channel that carries one tunnel's data over a
 * WebSocket. The constructor copies the tunnel's endpoint, chunk size, credentials and SSL
 * setting, and builds the WebSocket URI from the tunnel path and id. It also creates one data
 * handler, which initChannel adds to every channel it prepares. initChannel adds credential
 * headers to the handshake and TLS for wss URIs, then the HTTP, WebSocket and aggregation
 * handlers, ending with the data handler.
 */
package com.brilabex.communications.client.things.tunnels;

import com.brilabex.communications.common.SecurityClaims;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebsocketInitializer extends ChannelInitializer<SocketChannel> {
	private final static Logger logger = LoggerFactory.getLogger(WebsocketInitializer.class);
	TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        }  
	};
    private String protocol;
    private String host;
    private int port;
    private int chunksize;
    private SecurityClaims securityClaims;
    private boolean ignoreSSLErrors;
    private String path;
    private URI uri;
    /**
     * Created once per initializer, so every channel this initializer sets up gets the same
     * handler instance.
     */
    private PlatformDataHandler platformHandler;
 
    public WebsocketInitializer(Tunnel tunnel) throws URISyntaxException {
    	 
        this.protocol = tunnel.getURI().getScheme();
        this.host = tunnel.getURI().getHost();
        // java.net.URI returns -1 when the tunnel URI has no explicit port, and the URI built
        // below then carries no port either.
        this.port = tunnel.getURI().getPort();
        this.chunksize = tunnel.getChunkSize();
        this.securityClaims = tunnel.getSecurityClaims();
        this.ignoreSSLErrors = tunnel.isIgnoreSSLErrors();
        // The tunnel id becomes the last path segment; for example, a tunnel path /p and tid abc
        // give /p/abc.
        this.path = tunnel.getPath() + "/" + tunnel.gettID();
        
        // Build out the URI
        this.uri = new URI(this.protocol, null, this.host, this.port, this.path, null, null);
        logger.info("Building WebsocketInitializer with URI: " + this.uri);
        this.platformHandler = new PlatformDataHandler(tunnel);
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
    	logger.info("Initializing channel for " + this.protocol + "://" + this.host + ":" + this.port + "/" + this.path);
        ChannelPipeline pipeline = ch.pipeline();
        HttpHeaders headers = new DefaultHttpHeaders();
        
        // An appKey claim wins. userid and password are sent only when there is no appKey and both
        // are present; otherwise the handshake goes without credential headers.
        if(this.securityClaims.getClaims().containsKey("appKey")){
        	headers.add( "appKey", this.securityClaims.getClaims().get("appKey") );
        }
        else if(this.securityClaims.getClaims().containsKey("userid") && this.securityClaims.getClaims().containsKey("password")){
        	headers.add( "userid", this.securityClaims.getClaims().get("userid") );
        	headers.add( "password", this.securityClaims.getClaims().get("password") );
        }

        //Build the handshaker
        WebSocketClientHandshaker handshaker = WebSocketClientHandshakerFactory.newHandshaker(
                this.uri, WebSocketVersion.V13, null, false, headers, this.chunksize);
        
        //Build the protocol handler with the handshaker
        WebSocketClientProtocolHandler websocketHandler = new WebSocketClientProtocolHandler(handshaker, true);
 
        //First element in the pipeline is the handler for SSL if required
        if(this.uri.getScheme().toLowerCase().startsWith("wss")){
        	SSLEngine sslEngine;
        	if(this.ignoreSSLErrors) {
        		SSLContext sslContext = SSLContext.getInstance("SSL");
        		sslContext.init(null, trustAllCerts, new SecureRandom());
        		sslEngine = sslContext.createSSLEngine();
        	}
        	else {
        		// Passing host and port gives the engine the peer's name, and the HTTPS endpoint
        		// identification set below makes the TLS handshake fail if the server certificate
        		// does not match that host.
        		sslEngine = SSLContext.getDefault().createSSLEngine(this.host, this.port);
        		SSLParameters sslParameters = sslEngine.getSSLParameters();
        		sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
        		sslEngine.setSSLParameters(sslParameters);
        	}
        	// Client mode has to be set before the TLS handshake starts, and it applies to
        	// whichever engine was built above.
        	sslEngine.setUseClientMode(true);
            // Added first in the pipeline so inbound bytes are decrypted before the HTTP codec
            // reads them, and outbound bytes are encrypted last.
            pipeline.addLast("client-ssl-handler", new SslHandler(sslEngine));
        }

        //Then add the other handlers
        pipeline.addLast("http-client-codec", new HttpClientCodec()); 
		// Caps the aggregated HTTP handshake response at chunksize bytes; the handshaker was given
		// the same figure as its maximum frame payload.
		pipeline.addLast("http-aggregator", new HttpObjectAggregator(this.chunksize));
        // Built with handleCloseFrames set to true, so it performs the WebSocket handshake and
        // closes the channel on a close frame instead of passing that frame on.
        pipeline.addLast("websocket-protocol-handler", websocketHandler);
        // Joins fragmented continuation frames into one frame of at most chunksize bytes, so with
        // the default chunksize of 16384 no reassembled message passed on is larger than that.
        pipeline.addLast("websocket-aggregator", new WebSocketFrameAggregator(this.chunksize));
        // Last in the pipeline, so it sees only complete WebSocket frames that arrive after the
        // handshake.
        pipeline.addLast("data-handler", this.platformHandler);
        
        logger.info("Finished initializing channel for " + this.protocol + "://" + this.host + ":" + this.port + "/" + this.path);
    }
 
}
