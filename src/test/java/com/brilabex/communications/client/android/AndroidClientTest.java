/*
 * Tests the Android client setup and the Autobahn WebSocket connection against a shared
 * PlatformServer and EdgeHub. Two config sources are checked: a JSON stream and a ValueCollection,
 * including their defaults. The server also serves a /Silent WebSocket whose handler answers one
 * ping per connection and then ignores frames. The ping tests use it to show that a missing pong
 * drops the link, while a peer that keeps answering keeps it open. A last test sends on a
 * connection to a port where nothing listens and expects a prompt failure.
 */
package com.brilabex.communications.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.brilabex.common.RESTAPIConstants.Characteristic;
import com.brilabex.common.RESTAPIConstants.Method;
import com.brilabex.communications.client.AndroidClientConfiguratorFactory;
import com.brilabex.communications.client.AndroidConnectedThingClient;
import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.client.connection.IClientConnection;
import com.brilabex.communications.client.connection.autobahn.AutobahnClientConnectionFactory;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import example.SdkExample.Thermometer;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.EdgeHub;
import standin.PlatformServer;

/** The Android edge client over the Autobahn connection, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidClientTest {
    private static final String KEY = "android-key";
    private static final PlatformServer server = new PlatformServer();
    /**
     * This latch is released by the /Silent handler when its channel goes inactive, so a test can
     * wait for the server to see the close.
     */
    private static final CountDownLatch silentClosed = new CountDownLatch(1);
    private static EdgeHub hub;
    private static int port;

    @BeforeClass
    public static void startPlatform() throws Exception {
        hub = new EdgeHub(KEY);
        hub.register(server);
        // answers the first ping only, then stays silent
        server.webSocket("/Silent", request -> new SimpleChannelInboundHandler<WebSocketFrame>() {
            // The lambda builds a new handler for each request, so this flag is kept per
            // connection and each link gets exactly one pong.
            private boolean answered;

            @Override
            protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) {
                // Frames other than pings, and any ping after the first, are dropped without a
                // reply.
                if (frame instanceof PingWebSocketFrame && !answered) {
                    answered = true;
                    ctx.writeAndFlush(new PongWebSocketFrame(Unpooled.EMPTY_BUFFER));
                }
            }

            @Override
            public void channelInactive(ChannelHandlerContext ctx) {
                silentClosed.countDown();
            }
        });
        port = server.start(0);
    }

    @AfterClass
    public static void stopPlatform() {
        server.stop();
    }

    private String androidJson(String extra) {
        // This builds the single-row form AndroidClientConfiguratorFactory reads, with pingRate 2
        // and pingTimeout 1000. The extra argument is appended inside the row object, so it must
        // begin with a comma.
        return "{\"rows\":[{\"uri\":\"ws://127.0.0.1:" + port + "/Brilabex/WS\",\"appKey\":\"" + KEY
                + "\",\"reconnectInterval\":1,\"pingRate\":2,\"pingTimeout\":1000" + extra + "}]}";
    }

    private IClientConnection connection(String path) throws Exception {
        // This connects straight through the Autobahn factory, without a thing client, using a
        // 1000 ms ping timeout to the given path on the local server.
        return new AutobahnClientConnectionFactory.Builder().setPingTimeout(1000).build()
                .createConnection("c1", new URI("ws://127.0.0.1:" + port + path), 2, false);
    }

    private static boolean waitFor(IClientConnection connection, boolean connected, long millis) throws InterruptedException {
        // This checks every 50 ms until isConnected equals the wanted state. It returns false once
        // the deadline passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (connection.isConnected() == connected) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void configuresFromTheAndroidJsonForm() throws Exception {
        ClientConfigurator config = AndroidClientConfiguratorFactory.from(new ByteArrayInputStream(
                androidJson(",\"tunnelsEnabled\":true,\"proxy\":{\"proxy_host\":\"127.0.0.1\",\"proxy_port\":3128}").getBytes(StandardCharsets.UTF_8)));
        assertEquals("ws://127.0.0.1:" + port + "/Brilabex/WS", config.getUri());
        assertEquals(KEY, config.getSecurityClaims().getClaims().get("appKey"));
        assertEquals(2, config.getIdlePingRate());
        assertEquals(1000, config.getPingTimeout());
        // The JSON gives no connect timeout, so 10000 is the default the factory fills in.
        assertEquals(10000, (int) config.getConnectTimeout());
        assertTrue(config.isTunnelsEnabled());
        assertEquals("127.0.0.1", config.getProxyHost());
        assertEquals(3128, config.getProxyPort());
    }

    @Test
    public void configuresFromAValueCollection() throws Exception {
        ValueCollection values = new ValueCollection();
        values.put("uri", new StringPrimitive("ws://127.0.0.1:1/Brilabex/WS"));
        values.put("pingRate", new NumberPrimitive(30.9));
        values.put("tunnelsEnabled", new BooleanPrimitive(true));
        ClientConfigurator config = AndroidClientConfiguratorFactory.from(values);
        assertEquals("ws://127.0.0.1:1/Brilabex/WS", config.getUri());
        // The pingRate 30.9 ends up as 30, so the fraction is dropped. With no pingTimeout given,
        // it defaults to 10000.
        assertEquals(30, config.getIdlePingRate());
        assertTrue(config.isTunnelsEnabled());
        assertEquals(10000, config.getPingTimeout());
    }

    @Test
    public void platformReadsAPropertyAndCallsAServiceOfTheAndroidClient() throws Exception {
        ClientConfigurator config = AndroidClientConfiguratorFactory.from(new ByteArrayInputStream(androidJson("").getBytes(StandardCharsets.UTF_8)));
        AndroidConnectedThingClient client = new AndroidConnectedThingClient(config);
        Thermometer thing = new Thermometer("Phone1", client);
        thing.setProperty("Temperature", 20.0);
        client.bindThing(thing);
        client.start();
        try {
            assertTrue(client.waitForConnection(10000));
            // This waits up to 50 × 100 ms = 5 s for the hub to record the binding before the
            // platform reads from the thing.
            for (int i = 0; i < 50 && !hub.isBound("Phone1"); i++) {
                Thread.sleep(100);
            }
            assertEquals(20.0, hub.request(Method.GET, "Phone1", Characteristic.Properties, "Temperature", null).getResult().getFirstRow().getValue("Temperature"));
            ValueCollection params = new ValueCollection();
            params.put("a", new NumberPrimitive(2.0));
            params.put("b", new NumberPrimitive(3.5));
            // The Add service returns 2.0 + 3.5 = 5.5 in the result column.
            assertEquals(5.5, hub.request(Method.POST, "Phone1", Characteristic.Services, "Add", params).getResult().getFirstRow().getValue("result"));
        } finally {
            // The finally block shuts the client down even when an assertion fails, so its
            // connection does not carry into later tests.
            client.shutdown();
        }
        assertFalse(client.isConnected());
    }

    @Test
    public void pingsKeepTheLinkWhileThePeerAnswers() throws Exception {
        IClientConnection connection = connection(EdgeHub.WS_PATH);
        assertTrue(waitFor(connection, true, 5000));
        Thread.sleep(3500); // two pings, each checked after the 1 s ping timeout
        assertTrue(connection.isConnected());
        connection.close();
    }

    @Test
    public void aMissingPongClosesTheLink() throws Exception {
        IClientConnection connection = connection("/Silent");
        assertTrue(waitFor(connection, true, 5000));
        // The link is still up after the first ping, because the handler answered it.
        Thread.sleep(1500); // the first ping was answered
        assertTrue(connection.isConnected());
        assertTrue(silentClosed.await(5000, TimeUnit.MILLISECONDS)); // the second was not
        assertFalse(connection.isConnected());
    }

    @Test
    public void aRefusedConnectReleasesWaitingSenders() throws Exception {
        int closed;
        // Opening a server socket on port 0 and closing it right away yields a port where nothing
        // listens, so the connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        IClientConnection connection = new AutobahnClientConnectionFactory.Builder().build()
                .createConnection("c2", new URI("ws://127.0.0.1:" + closed + "/Brilabex/WS"), 60, false);
        long start = System.currentTimeMillis();
        try {
            // Sending on a connection that never opened must throw an exception whose message
            // contains "not open", not wait for the link.
            connection.sendBinaryMessage(new byte[] { 1 });
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("not open"));
        }
        // The sender must be released in under 5 s, which is far less than the 60 passed when the
        // connection was created.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertFalse(connection.isConnected());
    }
}
