/*
 * Checks the edge client over wss against a PlatformServer that serves the key and certificate
 * from a PKCS12 file. Each connects call stops any previous client, builds a config from the
 * example JSON, and switches the URI to wss. It then applies the pins given by the caller and
 * reports whether the thing got bound. The tests pair pin values with the ignoreSSLErrors flag to
 * show which combinations are accepted.
 */
package com.brilabex.communications.client.connection.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilabex.common.RESTAPIConstants.Characteristic;
import com.brilabex.common.RESTAPIConstants.Method;
import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.client.ClientConfiguratorFactory;
import com.brilabex.communications.client.ConnectedThingClient;

import example.SdkExample;
import example.SdkExample.Thermometer;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.EdgeHub;
import standin.PlatformServer;

/**
 * The edge client over wss to the stand-in. tls/standin.p12 (password "standin") holds the server key,
 * certificate "CN=localhost, OU=Edge Test, O=Standin Org" issued by the test CA
 * "CN=Standin Test CA, OU=Test Lab, O=Standin CA Org", and that CA's certificate.
 */
public class TlsPinningTest {
    private static final String KEY = "tls-key";
    private static PlatformServer server;
    private static EdgeHub hub;
    private static int port;
    private ConnectedThingClient client;

    /** A server context with the key and certificate of tls/standin.p12. */
    public static SSLContext standinTls() throws Exception {
        // The same password unlocks both the store and the key entry, so both load and init use
        // it.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("src/test/resources/tls/standin.p12"))) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given; the null trust managers and random source make the context
        // use its default providers.
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    @BeforeClass
    public static void startPlatform() throws Exception {
        server = new PlatformServer().tls(standinTls());
        hub = new EdgeHub(KEY);
        hub.register(server);
        port = server.start(0);
    }

    @AfterClass
    public static void stopPlatform() {
        server.stop();
    }

    @After
    public void stopClient() throws Exception {
        if (client != null && !client.isShutdown()) {
            client.shutdown();
        }
    }

    /** Connects over wss with the settings given and tells whether the thing got bound. */
    private boolean connects(String name, boolean ignoreSSLErrors, Consumer<ClientConfigurator> pins) throws Exception {
        // Any running client is stopped first, so each attempt starts clean and the @After hook
        // sees only the last client.
        stopClient();
        ClientConfigurator config = ClientConfiguratorFactory.from(SdkExample.configJson(port, KEY));
        // The example JSON gives a ws URI, so it is replaced after parsing with wss on the same
        // port and hub path.
        config.setUri("wss://127.0.0.1:" + port + EdgeHub.WS_PATH);
        config.ignoreSSLErrors(ignoreSSLErrors);
        pins.accept(config);
        client = new ConnectedThingClient(config);
        Thermometer thing = new Thermometer(name, client);
        thing.setProperty("Temperature", 18.0);
        client.bindThing(thing);
        client.start();
        // A refused handshake shows up here as no connection within 2 s, and the method returns
        // false without waiting for a binding.
        if (!client.waitForConnection(2000)) {
            return false;
        }
        for (int i = 0; i < 50 && !hub.isBound(name); i++) {
            Thread.sleep(100);
        }
        return hub.isBound(name);
    }

    @Test
    public void matchingPinsAreAcceptedAndAMismatchRefused() throws Exception {
        // All six pin values match the subject and issuer named in the class comment, so the
        // connection must succeed.
        assertTrue(connects("Pinned1", true, c -> {
            c.setSubjectCN("localhost");
            c.setSubjectO("Standin Org");
            c.setSubjectOU("Edge Test");
            c.setIssuerCN("Standin Test CA");
            c.setIssuerO("Standin CA Org");
            c.setIssuerOU("Test Lab");
        }));
        assertEquals(18.0, hub.request(Method.GET, "Pinned1", Characteristic.Properties, "Temperature", null)
                .getResult().getFirstRow().getValue("Temperature"));
        // Changing a single field, either on the subject or on the issuer, is enough to refuse the
        // connection.
        assertFalse(connects("Pinned2", true, c -> c.setSubjectOU("Other Unit")));
        assertFalse(connects("Pinned3", true, c -> c.setIssuerCN("Other CA")));
    }

    @Test
    public void withoutIgnoreSSLErrorsTheChainMustBeTrustedToo() throws Exception {
        // With ignoreSSLErrors off, the chain must be trusted as well, so even a matching CN is
        // refused. With it on and no pins set, the connection is accepted.
        assertFalse(connects("Strict1", false, c -> c.setSubjectCN("localhost")));
        assertFalse(connects("Strict2", false, c -> { }));
        assertTrue(connects("Lax1", true, c -> { }));
    }
}
