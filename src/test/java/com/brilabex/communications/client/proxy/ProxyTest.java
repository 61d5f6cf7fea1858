/*
 * Runs the edge client through real tinyproxy processes that the test starts on loopback ports.
 * There are two instances, one open and one requiring Basic authentication, each allowing CONNECT
 * only to the ports of a plain and a TLS PlatformServer. Both servers share one EdgeHub, so a
 * binding through either can be checked on the hub. Each proxy writes its config and log into a
 * temporary directory, which the tests read to see what the proxy forwarded. The processes are
 * destroyed after the class runs.
 */
package com.brilabex.communications.client.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brilabex.common.RESTAPIConstants.Characteristic;
import com.brilabex.common.RESTAPIConstants.Method;
import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.client.ClientConfiguratorFactory;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.client.connection.netty.TlsPinningTest;

import example.SdkExample.Thermometer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.EdgeHub;
import standin.PlatformServer;

/**
 * The edge client reaches the stand-in through Debian's tinyproxy, which the test starts on a free
 * loopback port with a config of its own: one proxy open, one asking for Basic authentication. Both
 * allow CONNECT only to the stand-ins' ports.
 */
public class ProxyTest {
    private static final String KEY = "proxy-key";
    private static PlatformServer plain, tls;
    private static EdgeHub hub;
    private static Process openProxy, authProxy;
    private static int openPort, authPort;
    private static Path logs;
    private ConnectedThingClient client;

    private static int freePort() throws Exception {
        // The socket is bound on loopback to an ephemeral port and closed before the proxy starts,
        // so the port is free but not held open.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static Process tinyproxy(String name, int port, String extra) throws Exception {
        Path conf = logs.resolve(name + ".conf");
        Files.writeString(conf, "Port " + port + "\nListen 127.0.0.1\nTimeout 30\nAllow 127.0.0.1\nLogLevel Info\n"
                + "ConnectPort " + plain.getPort() + "\nConnectPort " + tls.getPort() + "\n" + extra);
        // The -d flag runs tinyproxy in the foreground, so the Process stays alive and can be
        // destroyed later. Its output goes to name.log, which tests and errors read back.
        Process process = new ProcessBuilder("tinyproxy", "-d", "-c", conf.toString())
                .redirectErrorStream(true).redirectOutput(logs.resolve(name + ".log").toFile()).start();
        // This probes the port up to 100 × 50 ms = 5 s, and a successful TCP connect means the
        // proxy is listening.
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return process;
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }
        // If the proxy never started, the exception includes its log so the cause shows up in the
        // test output.
        throw new IllegalStateException("tinyproxy did not start: " + Files.readString(logs.resolve(name + ".log")));
    }

    @BeforeClass
    public static void start() throws Exception {
        hub = new EdgeHub(KEY);
        // register returns the server it was given, so both servers share the hub and are started
        // right after.
        plain = hub.register(new PlatformServer());
        tls = hub.register(new PlatformServer().tls(TlsPinningTest.standinTls()));
        plain.start(0);
        tls.start(0);
        // The proxies' configs and logs need these server ports, so the servers must be started
        // before tinyproxy is launched.
        logs = Files.createTempDirectory("tinyproxy");
        openPort = freePort();
        openProxy = tinyproxy("open", openPort, "");
        authPort = freePort();
        authProxy = tinyproxy("auth", authPort, "BasicAuth edge s3cret\n");
    }

    @AfterClass
    public static void stop() throws Exception {
        // A proxy that failed to start is still null here and is skipped, and waitFor makes sure
        // the process has exited before the servers stop.
        for (Process p : new Process[] { openProxy, authProxy }) {
            if (p != null) {
                p.destroy();
                p.waitFor();
            }
        }
        plain.stop();
        tls.stop();
    }

    @After
    public void stopClient() throws Exception {
        if (client != null && !client.isShutdown()) {
            client.shutdown();
        }
    }

    /** Configures from JSON with the proxy object, connects and tells whether the thing got bound. */
    private boolean connects(String name, String uri, JSONObject proxy) throws Exception {
        stopClient();
        // The config is a one-row table whose dataShape declares each field's base type, with
        // proxy as a JSON field; the empty row is filled in below.
        JSONObject json = new JSONObject("{\"dataShape\":{\"fieldDefinitions\":{"
                + "\"uri\":{\"name\":\"uri\",\"baseType\":\"STRING\"},\"appKey\":{\"name\":\"appKey\",\"baseType\":\"STRING\"},"
                + "\"ignoreSSLErrors\":{\"name\":\"ignoreSSLErrors\",\"baseType\":\"BOOLEAN\"},"
                + "\"reconnectInterval\":{\"name\":\"reconnectInterval\",\"baseType\":\"INTEGER\"},"
                + "\"proxy\":{\"name\":\"proxy\",\"baseType\":\"JSON\"}}},\"rows\":[{}]}");
        // ignoreSSLErrors is always true here, so the wss case depends only on the proxy working,
        // not on trusting the server's certificate.
        json.getJSONArray("rows").getJSONObject(0).put("uri", uri).put("appKey", KEY).put("ignoreSSLErrors", true)
                .put("reconnectInterval", 1).put("proxy", proxy);
        ClientConfigurator config = ClientConfiguratorFactory.from(json);
        client = new ConnectedThingClient(config);
        Thermometer thing = new Thermometer(name, client);
        thing.setProperty("Temperature", 7.0);
        client.bindThing(thing);
        client.start();
        if (!client.waitForConnection(2000)) {
            return false;
        }
        for (int i = 0; i < 50 && !hub.isBound(name); i++) {
            Thread.sleep(100);
        }
        return hub.isBound(name);
    }

    private static JSONObject proxy(int port, String user, String pass) {
        JSONObject proxy = new JSONObject().put("proxy_host", "127.0.0.1").put("proxy_port", port);
        // A null user leaves out both credential keys, which is what the open proxy gets.
        return user == null ? proxy : proxy.put("proxy_user", user).put("proxy_pass", pass);
    }

    @Test
    public void reachesThePlatformThroughTheProxy() throws Exception {
        assertTrue(connects("Proxied1", "ws://127.0.0.1:" + plain.getPort() + EdgeHub.WS_PATH, proxy(openPort, null, null)));
        assertEquals(7.0, hub.request(Method.GET, "Proxied1", Characteristic.Properties, "Temperature", null)
                .getResult().getFirstRow().getValue("Temperature"));
        // The open proxy's log must show a CONNECT to the plain server's port, which proves the
        // traffic went through the proxy rather than straight to the server.
        assertTrue(Files.readString(logs.resolve("open.log")).contains("CONNECT 127.0.0.1:" + plain.getPort()));
    }

    @Test
    public void authenticatesWithBasicWhenTheProxyAsks() throws Exception {
        String wss = "wss://127.0.0.1:" + tls.getPort() + EdgeHub.WS_PATH;
        assertTrue(connects("Authed1", wss, proxy(authPort, "edge", "s3cret")));
        assertEquals(7.0, hub.request(Method.GET, "Authed1", Characteristic.Properties, "Temperature", null)
                .getResult().getFirstRow().getValue("Temperature"));
        // The same user with the wrong password must fail to connect.
        assertFalse(connects("Authed2", wss, proxy(authPort, "edge", "wrong")));
    }

    @Test
    public void aRefusedConnectGivesProxyConnectException() throws Exception {
        try {
            // A fresh free port is not in the proxy's ConnectPort list, so the proxy refuses the
            // CONNECT and the message carries status 403.
            new ProxyClient(new ProxyConfig("127.0.0.1", freePort(), "127.0.0.1", openPort)).connect();
            fail("CONNECT to a port the proxy does not allow went through");
        } catch (ProxyConnectException expected) {
            assertTrue(expected.getMessage().contains("403"));
        }
    }
}
