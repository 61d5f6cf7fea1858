/*
 * Runs the example end to end: it starts a PlatformServer with an EdgeHub registered, connects a
 * client built from JSON settings that point at the server's port, and binds an annotated
 * Thermometer thing. Through the hub it then reads, writes and rereads Temperature and invokes
 * Add, printing each result code and first row. The thing gets its starting value before it is
 * bound, the requests wait for connection and binding, and the finally block shuts down the client
 * and then the server, whether or not the steps succeed.
 */
package example;

import com.brilabex.common.RESTAPIConstants.Characteristic;
import com.brilabex.common.RESTAPIConstants.Method;
import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.client.ClientConfiguratorFactory;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.communications.common.contexts.ResponseContext;
import com.brilabex.metadata.annotations.BrilabexPropertyDefinition;
import com.brilabex.metadata.annotations.BrilabexPropertyDefinitions;
import com.brilabex.metadata.annotations.BrilabexServiceDefinition;
import com.brilabex.metadata.annotations.BrilabexServiceParameter;
import com.brilabex.metadata.annotations.BrilabexServiceResult;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.NumberPrimitive;

import org.json.JSONObject;

import standin.EdgeHub;
import standin.PlatformServer;

/**
 * The SDK example: the platform stand-in reads and writes a property of an edge thing and
 * invokes its service.
 */
public class SdkExample {
    /**
     * The same key is given to the hub and put into the client's configuration row.
     */
    static final String APP_KEY = "example-app-key";

    /** An edge thing with one property and one service, both declared by annotations. */
    @BrilabexPropertyDefinitions(properties = {
            @BrilabexPropertyDefinition(name = "Temperature", description = "Current temperature", baseType = "NUMBER") })
    public static class Thermometer extends VirtualThing {
        public Thermometer(String name, ConnectedThingClient client) {
            super(name, "An example thermometer", client);
            // Reads the annotations on this class, which is where the Temperature property and the
            // Add service come from.
            initializeFromAnnotations();
        }

        @BrilabexServiceDefinition(name = "Add", description = "Adds two numbers")
        @BrilabexServiceResult(name = "result", baseType = "NUMBER")
        public Double Add(@BrilabexServiceParameter(name = "a", baseType = "NUMBER") Double a,
                          @BrilabexServiceParameter(name = "b", baseType = "NUMBER") Double b) {
            // Invoked with a=2.0 and b=3.5 from main, this returns 5.5; a null argument would
            // throw on unboxing.
            return a + b;
        }
    }

    /** The client configuration as JSON: one InfoTable row of typed fields. */
    public static JSONObject configJson(int port, String appKey) {
        return new JSONObject("{\"dataShape\":{\"fieldDefinitions\":{"
                + "\"uri\":{\"name\":\"uri\",\"baseType\":\"STRING\"},"
                + "\"appKey\":{\"name\":\"appKey\",\"baseType\":\"STRING\"},"
                + "\"reconnectInterval\":{\"name\":\"reconnectInterval\",\"baseType\":\"INTEGER\"}}},"
                + "\"rows\":[{\"uri\":\"ws://127.0.0.1:" + port + "/Brilabex/WS\",\"appKey\":\"" + appKey + "\",\"reconnectInterval\":1}]}");
    }

    public static void main(String[] args) throws Exception {
        PlatformServer server = new PlatformServer();
        EdgeHub hub = new EdgeHub(APP_KEY);
        hub.register(server);
        // Passes 0 and uses the port the server returns, both in the printed line and in the
        // client's uri.
        int port = server.start(0);
        System.out.println("Platform stand-in on 127.0.0.1:" + port);

        ClientConfigurator config = ClientConfiguratorFactory.from(configJson(port, APP_KEY));
        ConnectedThingClient client = new ConnectedThingClient(config);
        Thermometer thing = new Thermometer("Thermometer1", client);
        // Set before bindThing and start, so this value is in place before the first read.
        thing.setProperty("Temperature", 21.5);
        client.bindThing(thing);
        client.start();
        try {
            if (!client.waitForConnection(10000)) {
                // Throwing here still runs the finally block, so the client and server are shut
                // down.
                throw new IllegalStateException("The client did not connect");
            }
            // Polls isBound up to 50 times, 100 ms apart (about 5 s), and goes on even if the
            // thing is still unbound; the next line prints both states.
            for (int i = 0; i < 50 && !thing.isBound(); i++) {
                Thread.sleep(100);
            }
            System.out.println("Connected: " + client.isConnected() + ", bound: " + thing.isBound());

            print("Read Temperature", hub.request(Method.GET, "Thermometer1", Characteristic.Properties, "Temperature", null));

            ValueCollection write = new ValueCollection();
            // The write body is keyed by the property's name.
            write.put("Temperature", new NumberPrimitive(23.0));
            print("Write Temperature = 23", hub.request(Method.PUT, "Thermometer1", Characteristic.Properties, "Temperature", write));
            print("Read Temperature", hub.request(Method.GET, "Thermometer1", Characteristic.Properties, "Temperature", null));

            ValueCollection params = new ValueCollection();
            // Parameters are matched by the names declared on Add, a and b.
            params.put("a", new NumberPrimitive(2.0));
            params.put("b", new NumberPrimitive(3.5));
            print("Invoke Add(a=2, b=3.5)", hub.request(Method.POST, "Thermometer1", Characteristic.Services, "Add", params));
        } finally {
            client.shutdown();
            server.stop();
        }
    }

    private static void print(String what, ResponseContext answer) throws Exception {
        // When the result is null, only the result code is printed; otherwise the first row is
        // printed as JSON.
        System.out.println(what + " -> " + answer.getResultCode()
                + (answer.getResult() != null ? " " + answer.getResult().getFirstRow().toJSON() : ""));
    }
}
