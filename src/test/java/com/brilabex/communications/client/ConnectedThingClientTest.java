/*
 * Runs the edge client against a PlatformServer with an EdgeHub registered on it, one test per
 * job. The server and hub are started once per class and shared, and each test builds a fresh
 * client through connect or connectAndBind. Requests from the platform side go through
 * hub.request, and the hub records what the edge sends so tests can inspect the last call. The
 * @After hook shuts down whatever client the test left running, so one test's connection never
 * outlives it.
 */
package com.brilabex.communications.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brilabex.common.RESTAPIConstants.Characteristic;
import com.brilabex.common.RESTAPIConstants.Method;
import com.brilabex.common.RESTAPIConstants.StatusCode;
import com.brilabex.communications.common.contexts.ResponseContext;
import com.brilabex.relationships.RelationshipTypes.BrilabexEntityTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import example.SdkExample;
import example.SdkExample.Thermometer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.EdgeHub;
import standin.PlatformServer;

/** The edge client against the platform stand-in, one test per job. */
public class ConnectedThingClientTest {
    /**
     * The hub is built with this app key, so a client only connects when its config carries the
     * same value.
     */
    private static final String KEY = "test-key";
    private static PlatformServer server;
    private static EdgeHub hub;
    /**
     * This is the port returned by server.start(0), and every client config in these tests is
     * built from it.
     */
    private static int port;
    private ConnectedThingClient client;

    /**
     * The hub is registered on the server before start, so the hub's endpoints are in place when
     * the first client connects.
     */
    @BeforeClass
    public static void startPlatform() throws Exception {
        server = new PlatformServer();
        hub = new EdgeHub(KEY);
        hub.register(server);
        port = server.start(0);
    }

    @AfterClass
    public static void stopPlatform() {
        server.stop();
    }

    /**
     * Tests that already called shutdown are skipped through isShutdown, so shutdown is never
     * called twice on the same client.
     */
    @After
    public void stopClient() throws Exception {
        if (client != null && !client.isShutdown()) {
            client.shutdown();
        }
    }

    /** Connects a client with the key and binds a thermometer with the given name. */
    private Thermometer connect(String key, String name) throws Exception {
        // The client field is overwritten here, so a test that connects twice must shut the first
        // client down itself, or only the last client is stopped by stopClient.
        client = new ConnectedThingClient(ClientConfiguratorFactory.from(SdkExample.configJson(port, key)));
        Thermometer thing = new Thermometer(name, client);
        // The value is set before bindThing and start, so the platform's first read already sees
        // 20.0.
        thing.setProperty("Temperature", 20.0);
        client.bindThing(thing);
        client.start();
        return thing;
    }

    private Thermometer connectAndBind(String name) throws Exception {
        Thermometer thing = connect(KEY, name);
        assertTrue(client.waitForConnection(10000));
        // This polls up to 50 × 100 ms = 5 s for the edge side to report the binding, then asserts
        // that the hub agrees.
        for (int i = 0; i < 50 && !thing.isBound(); i++) {
            Thread.sleep(100);
        }
        assertTrue(hub.isBound(name));
        return thing;
    }

    private static ValueCollection values(String name, Object value) {
        ValueCollection values = new ValueCollection();
        // Only a String or a Double is accepted: a String becomes a StringPrimitive and any other
        // value is cast to Double, so an Integer such as 3 throws ClassCastException.
        values.put(name, value instanceof String ? new StringPrimitive((String) value) : new NumberPrimitive((Double) value));
        return values;
    }

    @Test
    public void configuresFromJson() throws Exception {
        ClientConfigurator config = ClientConfiguratorFactory.from(SdkExample.configJson(1234, KEY));
        assertEquals("ws://127.0.0.1:1234/Brilabex/WS", config.getUri());
        assertEquals(KEY, config.getSecurityClaims().getClaims().get("appKey"));
        assertEquals(1, config.getReconnectInterval());
        assertEquals(45, config.getIdlePingRate());
    }

    @Test
    public void connectsWithTheAppKeyAndIsRefusedWithAnother() throws Exception {
        connect("wrong-key", "Refused1");
        // With the wrong key, the connection must not come up within 2 s, and the thing must not
        // be bound.
        assertFalse(client.waitForConnection(2000));
        assertFalse(hub.isBound("Refused1"));
        // Shutting down here is required because connectAndBind replaces the client field.
        client.shutdown();

        connectAndBind("Accepted1");
        assertTrue(client.isConnected());
        client.shutdown();
        assertFalse(client.isConnected());
    }

    @Test
    public void platformReadsAndWritesProperties() throws Exception {
        Thermometer thing = connectAndBind("Props1");
        ResponseContext read = hub.request(Method.GET, "Props1", Characteristic.Properties, "Temperature", null);
        assertEquals(StatusCode.STATUS_SUCCESS, read.getResultCode());
        // The 20.0 read back is the value connect set before binding.
        assertEquals(20.0, read.getResult().getFirstRow().getValue("Temperature"));

        // A PUT through the hub must change the value held on the edge thing, not only on the
        // platform side.
        assertEquals(StatusCode.STATUS_SUCCESS, hub.request(Method.PUT, "Props1", Characteristic.Properties, "Temperature", values("Temperature", 30.0)).getResultCode());
        assertEquals(30.0, thing.getCurrentPropertyValue("Temperature").getValue());

        // Three error cases follow: an unknown property gives NOT_FOUND, a GET on the Services
        // characteristic gives BAD_REQUEST, and any request to a disabled thing gives
        // SERVICE_UNAVAILABLE.
        assertEquals(StatusCode.STATUS_NOT_FOUND, hub.request(Method.GET, "Props1", Characteristic.Properties, "Pressure", null).getResultCode());
        assertEquals(StatusCode.STATUS_BAD_REQUEST, hub.request(Method.GET, "Props1", Characteristic.Services, "Add", null).getResultCode());
        thing.setEnabled(false);
        assertEquals(StatusCode.STATUS_SERVICE_UNAVAILABLE, hub.request(Method.GET, "Props1", Characteristic.Properties, "Temperature", null).getResultCode());
    }

    @Test
    public void platformInvokesServices() throws Exception {
        connectAndBind("Svc1");
        ValueCollection params = values("a", 2.0);
        params.put("b", new NumberPrimitive(3.5));
        ResponseContext sum = hub.request(Method.POST, "Svc1", Characteristic.Services, "Add", params);
        // The Add service sums its inputs, so a = 2.0 and b = 3.5 give 5.5 in the result row.
        assertEquals(5.5, sum.getResult().getFirstRow().getValue("result"));
        assertNotNull(hub.request(Method.POST, "Svc1", Characteristic.Services, "GetMetadata", null).getResult());
        assertEquals(StatusCode.STATUS_NOT_FOUND, hub.request(Method.POST, "Svc1", Characteristic.Services, "Missing", null).getResultCode());
    }

    @Test
    public void edgeCallsPlatformServicesAndProperties() throws Exception {
        connectAndBind("Caller1");
        // Store is a thing held on the hub, so this write and the read that follows are a round
        // trip from edge to platform and back.
        client.writeProperty(BrilabexEntityTypes.Things, "Store", "Mode", new StringPrimitive("auto"), 5000);
        assertEquals("auto", client.readProperty(BrilabexEntityTypes.Things, "Store", "Mode", 5000).getFirstRow().getStringValue("Mode"));
        InfoTable named = client.readNamedProperties(BrilabexEntityTypes.Things, "Store", Arrays.asList("Mode"), 5000);
        assertEquals("auto", named.getFirstRow().getStringValue("Mode"));
        assertNull(client.invokeService(BrilabexEntityTypes.Things, "Store", "Reset", values("why", "test"), 5000));
        // The hub appends each call it receives, so the last entry is the Reset invocation that
        // was just made.
        EdgeHub.Call last = hub.getCalls().get(hub.getCalls().size() - 1);
        assertEquals("Reset", last.target);
        assertEquals("test", last.params.getStringValue("why"));
    }

    @Test
    public void splitsAndJoinsMessagesOver8K() throws Exception {
        connectAndBind("Big1");
        // The 20000 characters are more than twice 8K, so both the write and the read must be
        // split into several frames and joined again.
        String big = "x".repeat(20000);
        client.writeProperty(BrilabexEntityTypes.Things, "Store", "Big", new StringPrimitive(big), 5000);
        assertEquals(big, hub.getProperties("Store").getStringValue("Big"));
        assertEquals(big, client.readProperty(BrilabexEntityTypes.Things, "Store", "Big", 5000).getFirstRow().getStringValue("Big"));
    }

    @Test
    public void notifiesFilteredPropertyChangeListeners() throws Exception {
        // With a null client nothing is connected, and only the local listener dispatch is
        // exercised.
        Thermometer thing = new Thermometer("Local1", null);
        List<Object> seen = new ArrayList<>();
        thing.addPropertyChangeListener(evt -> seen.add(evt.getPrimitiveValue().getValue()), new String[] { "Temperature" });
        thing.addPropertyChangeListener(evt -> seen.add("other"), new String[] { "Pressure" });
        thing.setProperty("Temperature", 12.0);
        // Only the listener filtered on Temperature fires; the one filtered on Pressure adds
        // nothing, so "other" never appears in the list.
        assertEquals(Arrays.asList((Object) 12.0), seen);
    }

    @Test
    public void pushesSubscribedPropertyChanges() throws Exception {
        Thermometer thing = connectAndBind("Push1");
        hub.subscribeProperty("Push1", "Temperature", "VALUE", 1.0);
        // NotifyPropertyUpdate is invoked after the subscription is made and before any update is
        // pushed, and the test depends on that order.
        hub.request(Method.POST, "Push1", Characteristic.Services, "NotifyPropertyUpdate", null);
        thing.setProperty("Temperature", 25.0);
        thing.updateSubscribedProperties(5000);
        assertEquals(25.0, hub.getProperties("Push1").getValue("Temperature"));
        thing.setProperty("Temperature", 25.5);
        thing.updateSubscribedProperties(5000);
        // The second change is only 0.5 (from 25.0 to 25.5), so it is not pushed with the
        // subscription made above, and the hub still holds 25.0.
        assertEquals(25.0, hub.getProperties("Push1").getValue("Temperature"));
    }

    @Test
    public void queuesAndFiresEvents() throws Exception {
        Thermometer thing = connectAndBind("Events1");
        hub.subscribeEvent("Events1", "Alarm");
        hub.request(Method.POST, "Events1", Characteristic.Services, "NotifyPropertyUpdate", null);
        thing.queueEvent("Alarm", DateTime.now(), values("level", 3.0));
        // No subscription exists for "Ignored", so only the Alarm event reaches the pushed table,
        // and the row count is 1.
        thing.queueEvent("Ignored", DateTime.now(), values("level", 1.0));
        thing.updateSubscribedEvents(5000);
        EdgeHub.Call pushed = hub.getCalls().get(hub.getCalls().size() - 1);
        assertEquals("ProcessRemoteEvents", pushed.target);
        assertEquals(1L, (long) ((InfoTable) pushed.params.getValue("values")).getRowCount());

        // fireEvent sends the event directly rather than through the queue, so the hub records it
        // with the Events characteristic and the original parameters.
        client.fireEvent(BrilabexEntityTypes.Things, "Events1", "Alarm", values("level", 5.0), 5000);
        EdgeHub.Call fired = hub.getCalls().get(hub.getCalls().size() - 1);
        assertEquals(Characteristic.Events, fired.characteristic);
        assertEquals(5.0, fired.params.getValue("level"));
    }
}
