/*
 * Checks EdgeHub as a server-side module: its settings, binding observers, endpoint lookup by id,
 * count of active websockets and request timeout. It uses one client connected through
 * ClientJobsTest.JdkConnectionFactory. The Thermometer's property read sleeps for a second, which
 * makes a GET time out. Unbinding and shutdown must then show up in the observer log and the
 * registry.
 */
package com.brilabex.communications.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brilabex.common.RESTAPIConstants.Characteristic;
import com.brilabex.common.RESTAPIConstants.Method;
import com.brilabex.communications.client.ClientConfiguratorFactory;
import com.brilabex.communications.client.ClientJobsTest;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;
import com.brilabex.communications.common.endpoints.IEndpointBindingRegistryObserver;
import com.brilabex.metadata.PropertyDefinition;

import example.SdkExample;
import example.SdkExample.Thermometer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

import standin.EdgeHub;
import standin.PlatformServer;

/** The SDK's server-side helpers (module base, binding registry, configuration builder) as the stand-in uses them. */
public class ServerHelpersTest {
    private static final String KEY = "server-key";

    @Test
    public void moduleTracksEndpointsBindingsAndSettings() throws Exception {
        EdgeHub.Settings settings = new EdgeHub.Settings();
        // Setting and then clearing the timeout to null shows that null is accepted; the hub is
        // built with the cleared settings.
        settings.setConnectTimeout(500);
        settings.setConnectTimeout(null);
        EdgeHub hub = new EdgeHub(KEY, settings);
        List<String> seen = new CopyOnWriteArrayList<>();
        // Callbacks append to a copy-on-write list because they need not run on the test thread.
        hub.registerObserver(new IEndpointBindingRegistryObserver() {
            public void endpointBindingAdded(String binding, CommunicationEndpoint endpoint) { seen.add("+" + binding); }
            public void endpointBindingRemoved(String binding) { seen.add("-" + binding); }
        });
        PlatformServer server = new PlatformServer();
        hub.register(server);
        ConnectedThingClient client = new ConnectedThingClient(ClientConfiguratorFactory.from(SdkExample.configJson(server.start(0), KEY)),
                new ClientJobsTest.JdkConnectionFactory());
        try {
            Thermometer thing = new Thermometer("Srv1", client) {
                @Override
                public void processPropertyRead(PropertyDefinition property) throws Exception {
                    // This 1000 ms sleep is what the GET below must time out on; the test passes
                    // only if the hub stops waiting sooner.
                    Thread.sleep(1000);
                }
            };
            client.bindThing(thing);
            client.start();
            assertTrue(client.waitForConnection(10000));
            for (int i = 0; i < 50 && !hub.isBound("Srv1"); i++) {
                Thread.sleep(50);
            }
            CommunicationEndpoint edge = hub.getEndpointBindingRegistry().findEndpointForBinding("Srv1");
            // The endpoint found through its binding must be the very object the id lookup
            // returns.
            assertSame(edge, hub.lookupEndpoint(edge.getId()));
            assertEquals(1, hub.getActiveWebsockets());
            assertThrows(TimeoutException.class, () -> hub.request(Method.GET, "Srv1", Characteristic.Properties, "Temperature", null));

            client.unbindThing(thing);
            // Exactly one add and one remove, in that order.
            assertEquals(List.of("+Srv1", "-Srv1"), seen);
            client.shutdown();
            // Polls up to 50 times at 50 ms for the websocket count to reach zero before checking
            // that the endpoint is gone.
            for (int i = 0; i < 50 && hub.getActiveWebsockets() > 0; i++) {
                Thread.sleep(50);
            }
            assertThrows(Exception.class, () -> hub.lookupEndpoint(edge.getId()));
            assertFalse(hub.getEndpointBindingRegistry().hasBindingsForEndpoint(edge));
        } finally {
            // Skips shutdown when the test already reached its own, so the client is not shut down
            // twice.
            if (!client.isShutdown()) {
                client.shutdown();
            }
            server.stop();
        }
    }
}
