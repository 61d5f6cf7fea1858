/*
 * Integration tests that run an in-process platform server with an edge hub and drive client
 * features against it: configuring from an InfoTable, pushing subscribed properties by rule,
 * writing remote properties, data shapes in metadata, gateway binding, duty cycling, a transport
 * built on the JDK WebSocket client, and reconnecting after a dropped link. The server, hub and
 * the gateway client that binds Device1 are shared, started once in startPlatform and stopped in
 * stopPlatform. Tests that need their own client build it from config() and shut it down in
 * finally.
 */
package com.brilabex.communications.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilabex.common.RESTAPIConstants.Characteristic;
import com.brilabex.common.RESTAPIConstants.Method;
import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.communications.client.connection.IClientConnection;
import com.brilabex.communications.client.connection.IClientConnectionFactory;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;
import com.brilabex.communications.common.messaging.BrilabexMessage;
import com.brilabex.communications.common.messaging.BrilabexMessageFactory;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.collections.FieldDefinitionCollection;
import com.brilabex.relationships.RelationshipTypes.BrilabexEntityTypes;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.JSONPrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;
import com.brilabex.types.primitives.structs.VTQ;
import com.brilabex.types.properties.collections.PendingPropertyUpdatesByThing;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.EdgeHub;
import standin.PlatformServer;

/**
 * The client jobs ConnectedThingClientTest leaves out, against the platform stand-in. One gateway
 * client, configured in code, is shared; duty cycling and the custom transport start their own.
 */
public class ClientJobsTest {
    /**
     * The hub is built with this key and config() sends the same one, so every client here uses
     * it.
     */
    private static final String KEY = "jobs-key";
    private static PlatformServer server;
    private static EdgeHub hub;
    private static int port;
    private static ConnectedThingClient gateway;
    private static VirtualThing device;

    @BeforeClass
    public static void startPlatform() throws Exception {
        server = new PlatformServer();
        hub = new EdgeHub(KEY);
        hub.register(server);
        // Port 0 lets the server pick a free port; config() reads the result, so it must be set
        // before any client is configured.
        port = server.start(0);
        ClientConfigurator config = config();
        config.setName("Gateway1");
        // Marks the client as the SDK type, which bindsThingsUnderTheGateway later reads back from
        // the hub as the gateway type.
        config.setAsSDKType();
        gateway = new ConnectedThingClient(config);
        // Binds Device1 under Gateway1 and returns only once the hub reports it bound, so every
        // test can use device at once.
        device = start(gateway, "Device1");
    }

    @AfterClass
    public static void stopPlatform() throws Exception {
        gateway.shutdown();
        server.stop();
    }

    private static ClientConfigurator config() {
        ClientConfigurator config = new ClientConfigurator();
        config.setUri("ws://127.0.0.1:" + port + "/Brilabex/WS");
        config.setAppKey(KEY);
        config.setReconnectInterval(1);
        return config;
    }

    /** Binds a thing with properties defined in code, starts the client and waits for the binding. */
    private static VirtualThing start(ConnectedThingClient client, String name) throws Exception {
        // Temperature is a number while Alarm and Open are booleans; the push-rule test relies on
        // these types.
        VirtualThing thing = new VirtualThing(name, "device", client);
        thing.defineProperty("Temperature", "", BaseTypes.NUMBER, null);
        thing.defineProperty("Alarm", "", BaseTypes.BOOLEAN, null);
        thing.defineProperty("Open", "", BaseTypes.BOOLEAN, null);
        client.bindThing(thing);
        client.start();
        // A connected socket is not enough, since binding is confirmed separately, so the hub is
        // polled until it lists the thing.
        assertTrue(client.waitForConnection(10000));
        waitFor(() -> hub.isBound(name));
        return thing;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms up to 100 times, about five seconds, then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Object call(String thing, String service) throws Exception {
        // Invokes a service through the hub and returns the result column of its first row.
        return hub.request(Method.POST, thing, Characteristic.Services, service, null).getResult().getFirstRow().getValue("result");
    }

    @Test
    public void configuresFromAnInfoTable() throws Exception {
        InfoTable table = new InfoTable();
        table.addField(new FieldDefinition("uri", BaseTypes.STRING));
        table.addField(new FieldDefinition("appKey", BaseTypes.STRING));
        table.addField(new FieldDefinition("dutyCycleConnectedPercentage", BaseTypes.INTEGER));
        table.addField(new FieldDefinition("tunnelsEnabled", BaseTypes.BOOLEAN));
        table.addField(new FieldDefinition("proxy", BaseTypes.JSON));
        ValueCollection row = new ValueCollection();
        // The configurator is only filled from the table here; no client is started with it.
        row.put("uri", new StringPrimitive("ws://127.0.0.1:9/Brilabex/WS"));
        row.put("appKey", new StringPrimitive("k"));
        row.put("dutyCycleConnectedPercentage", new IntegerPrimitive(40));
        row.put("tunnelsEnabled", new BooleanPrimitive(true));
        // The proxy field is a JSON value whose proxy_host and proxy_port keys become the
        // configurator's proxy settings.
        row.put("proxy", new JSONPrimitive(new JSONObject("{\"proxy_host\":\"127.0.0.2\",\"proxy_port\":3129}")));
        table.addRow(row);
        ClientConfigurator config = config();
        ClientConfiguratorFactory.initialize(table, config);
        assertEquals("ws://127.0.0.1:9/Brilabex/WS", config.getUri());
        // The appKey column ends up as a security claim rather than a plain setting.
        assertEquals("k", config.getSecurityClaims().getClaims().get("appKey"));
        assertEquals(40, config.getDutyCycleConnectedPercentage());
        assertTrue(config.isTunnelsEnabled());
        assertEquals("127.0.0.2", config.getProxyHost());
        assertEquals(3129, config.getProxyPort());
        // After initialize the reconnect interval equals the default, even though config() set it
        // beforehand.
        assertEquals(ClientConfigurator.Defaults.ReconnectInterval, config.getReconnectInterval());
    }

    @Test
    public void pushesByRuleAndWritesDirectly() throws Exception {
        // ALWAYS pushes every change, ON only a boolean that is true and OFF only one that is
        // false, so the first round sends Temperature alone and the second sends Alarm and Open.
        hub.subscribeProperty("Device1", "Temperature", "ALWAYS", 0);
        hub.subscribeProperty("Device1", "Alarm", "ON", 0);
        hub.subscribeProperty("Device1", "Open", "OFF", 0);
        hub.request(Method.POST, "Device1", Characteristic.Services, "NotifyPropertyUpdate", null);
        device.setProperty("Temperature", 5.0);
        device.setProperty("Alarm", false);
        device.setProperty("Open", true);
        device.updateSubscribedProperties(5000);
        // pushed is read again after the second push without a new fetch, so the test expects the
        // hub's live collection for Device1.
        ValueCollection pushed = hub.getProperties("Device1");
        assertEquals(Set.of("Temperature"), pushed.keySet());
        device.setProperty("Alarm", true);
        device.setProperty("Open", false);
        device.updateSubscribedProperties(5000);
        assertEquals(true, pushed.getValue("Alarm"));
        assertEquals(false, pushed.getValue("Open"));

        // Writes a property of Store2, a thing no client binds, directly through the gateway with
        // 5000 as the timeout.
        gateway.writePropertyVTQ(BrilabexEntityTypes.Things, "Store2", "Level", new VTQ(new NumberPrimitive(4.0)), 5000);
        assertEquals(4.0, hub.getProperties("Store2").getValue("Level"));
        PendingPropertyUpdatesByThing pending = new PendingPropertyUpdatesByThing();
        // Queues the device's current Temperature, 5.0, under Store2, so the batched write copies
        // it to another thing; afterwards Store2 has nothing pending.
        pending.queuePropertyUpdate("Store2", device.getProperty("Temperature"));
        gateway.writePropertiesVTQ(BrilabexEntityTypes.Things, pending, 5000);
        assertEquals(5.0, hub.getProperties("Store2").getValue("Temperature"));
        assertFalse(pending.hasPendingPropertyUpdates("Store2"));
    }

    @Test
    public void describesDataShapesInMetadata() throws Exception {
        FieldDefinitionCollection reading = new FieldDefinitionCollection();
        reading.addFieldDefinition(new FieldDefinition("level", BaseTypes.NUMBER));
        // A shape defined on the gateway client and one defined on the thing both appear in the
        // thing's metadata once an event refers to them.
        gateway.defineDataShapeDefinition("Reading", reading);
        FieldDefinitionCollection note = new FieldDefinitionCollection();
        note.addFieldDefinition(new FieldDefinition("text", BaseTypes.STRING));
        device.defineDataShapeDefinition("Note", note);
        device.defineEvent("Alarmed", "", "Reading", null);
        device.defineEvent("Noted", "", "Note", null);
        JSONObject shapes = ((JSONObject) call("Device1", "GetMetadata")).getJSONObject("dataShapeDefinitions");
        assertTrue(shapes.getJSONObject("Reading").toString().contains("\"level\""));
        assertTrue(shapes.getJSONObject("Note").toString().contains("\"text\""));
    }

    @Test
    public void bindsThingsUnderTheGateway() throws Exception {
        assertTrue(hub.isBound("Gateway1"));
        assertEquals("Gateway1", hub.getBind("Device1").getGatewayName());
        assertEquals(ClientConfigurator.ClientTypes.SDK, hub.getBind("Device1").getGatewayType());
        InfoTable things = hub.request(Method.POST, "Gateway1", Characteristic.Services, "GetRegisteredThings", null).getResult();
        assertEquals(2L, (long) things.getRowCount());
        assertEquals(1, call("Gateway1", "GetSoftwareVersion"));
    }

    @Test
    public void dutyCyclesTheConnection() throws Exception {
        ClientConfigurator config = config();
        // The client stays connected for half of each period, so the wait below sees it drop the
        // link and Duty1 become unbound.
        config.setDutyCyclePeriod(3);
        config.setDutyCycleConnectedPercentage(50);
        ConnectedThingClient client = new ConnectedThingClient(config);
        try {
            start(client, "Duty1");
            waitFor(() -> !client.isConnected() && !hub.isBound("Duty1"));
            client.invokeService(BrilabexEntityTypes.Things, "Store", "Ping", new ValueCollection(), true, 5000);
            waitFor(() -> hub.isBound("Duty1"));
        } finally {
            client.shutdown();
        }
        config.setDutyCycleConnectedPercentage(0);
        new ConnectedThingClient(config); // 0 % connected time is accepted
    }

    @Test
    public void connectsThroughACustomTransport() throws Exception {
        // The factory counts the connections it opens, so the test can check that one connection
        // carried the whole exchange.
        JdkConnectionFactory factory = new JdkConnectionFactory();
        ConnectedThingClient client = new ConnectedThingClient(config(), factory);
        try {
            start(client, "Custom1").setProperty("Temperature", 7.0);
            // Reading the property back through the hub shows that messages flowed both ways over
            // the JDK socket.
            ValueCollection row = hub.request(Method.GET, "Custom1", Characteristic.Properties, "Temperature", null).getResult().getFirstRow();
            assertEquals(7.0, row.getValue("Temperature"));
            assertEquals(1, factory.created);
        } finally {
            client.shutdown();
        }
    }

    @Test
    public void reconnectsALostLinkButNotAfterShutdown() throws Exception {
        // close drops the current link and then blocks for two seconds, keeping shutdown inside it
        // long enough for any further reconnect to show up in the count.
        JdkConnectionFactory factory = new JdkConnectionFactory() {
            @Override
            public void close() throws InterruptedException {
                last.close();// as netty's factory, closing drops the link; the monitor polls meanwhile
                Thread.sleep(2000);
            }
        };
        ConnectedThingClient client = new ConnectedThingClient(config(), factory);
        start(client, "Lost1");
        // Closing the socket from the test side plays the lost link; the client must open a second
        // connection on its own.
        factory.last.close();
        waitFor(() -> factory.created == 2 && client.isConnected());
        client.shutdown();
        // Still 2: shutting down, even with close held open, opened no further connection.
        assertEquals(2, factory.created);
    }

    /** A transport of the test's own: the JDK's WebSocket client in place of netty. */
    public static class JdkConnectionFactory implements IClientConnectionFactory {
        /**
         * One JDK HttpClient builds every WebSocket this factory opens.
         */
        final HttpClient http = HttpClient.newHttpClient();
        /**
         * Volatile so the test thread sees increments made by whichever thread creates
         * connections.
         */
        volatile int created;
        JdkConnection last;

        @Override
        public IClientConnection createConnection(String id, URI uri, Integer pingRate, boolean ignoreSSLErrors) throws Exception {
            created++;
            JdkConnection connection = new JdkConnection(id);
            // The connection is its own listener, so incoming frames reach its onBinary; the build
            // waits up to 10 seconds for the handshake.
            connection.socket = http.newWebSocketBuilder().buildAsync(uri, connection).get(10, TimeUnit.SECONDS);
            // Kept so a test can close the current link from outside.
            return last = connection;
        }

        @Override
        public void close() throws InterruptedException {
        }
    }

    static class JdkConnection implements IClientConnection, WebSocket.Listener {
        /**
         * Gathers the parts of one binary message until the last part arrives.
         */
        private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        private String id;
        private CommunicationEndpoint endpoint;
        private volatile WebSocket socket;

        JdkConnection(String id) {
            this.id = id;
        }

        public void setId(String value) { id = value; }
        public String getId() { return id; }
        public void setCommunicationEndpoint(CommunicationEndpoint value) { endpoint = value; }
        public boolean isConnected() { return socket != null && !socket.isOutputClosed(); }
        public void sendBinaryMessage(FastByteArrayOutputStream bytes) { sendBinaryMessage(bytes.toByteArray()); }
        /**
         * synchronized together with join keeps one send in flight at a time, as the JDK WebSocket
         * rejects a new send before the previous one completes.
         */
        public synchronized void sendBinaryMessage(byte[] data) { socket.sendBinary(ByteBuffer.wrap(data), true).join(); }
        public void sendTextMessage(String message) { throw new UnsupportedOperationException(); }
        public void ping() { socket.sendPing(ByteBuffer.allocate(0)); }
        public void close() { socket.sendClose(WebSocket.NORMAL_CLOSURE, "done"); }
        public void messageReceived(BrilabexMessage message) throws Exception { endpoint.messageReceived(message); }

        /**
         * Unregisters from the endpoint on close or error; a failure is wrapped as unchecked
         * because the listener callbacks declare no checked exceptions.
         */
        public void closeReceived() {
            try {
                endpoint.unregisterConnection(this);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            // A message may arrive in several parts, so bytes are appended until last is true,
            // then the whole buffer is decoded and handed to the endpoint, and reset empties it
            // even if decoding fails.
            frame.write(bytes, 0, bytes.length);
            if (last) {
                try {
                    messageReceived(BrilabexMessageFactory.fromBinary(frame.toByteArray()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                } finally {
                    frame.reset();
                }
            }
            // Asks for the next message, since the JDK WebSocket delivers no more until request is
            // called.
            ws.request(1);
            // A null stage tells the JDK WebSocket that the data may be reclaimed at once.
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            closeReceived();
            return null;
        }

        @Override
        public void onError(WebSocket ws, Throwable error) {
            closeReceived();
        }
    }
}
