/*
 * Starts a PlatformServer with an EdgeHub and a loopback HTTP echo server once per class. Each
 * test connects a client that binds a Thermometer, then has the hub POST content-loader service
 * calls to that thing and compares the results with what the echo server received. The echo
 * handler records each request in the shared seen list, so tests can check both the returned value
 * and the request the edge actually sent. Each test connects its own client, which stopClient
 * shuts down afterwards, while the servers live for the whole class.
 */
package com.brilabex.communications.client.things.contentloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilabex.common.RESTAPIConstants.Characteristic;
import com.brilabex.common.RESTAPIConstants.Method;
import com.brilabex.common.RESTAPIConstants.StatusCode;
import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.client.ClientConfiguratorFactory;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.common.contexts.ResponseContext;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.BlobPrimitive;
import com.brilabex.types.primitives.JSONPrimitive;
import com.brilabex.types.primitives.StringPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import example.SdkExample;
import example.SdkExample.Thermometer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import standin.EdgeHub;
import standin.PlatformServer;

/** The platform has the edge load web content from a loopback HTTP server. */
public class ContentLoaderTest {
    /**
     * The same key is given to the EdgeHub and to the client configuration built in connect.
     */
    private static final String KEY = "loader-key";
    private static PlatformServer platform;
    private static EdgeHub hub;
    private static HttpServer web;
    private static String base;
    /**
     * Written by the HTTP server's handler threads and read by the test thread, hence a
     * copy-on-write list. It is never cleared, so tests compare sizes or read the last entry
     * instead of indexing from zero.
     */
    private static final List<String> seen = new CopyOnWriteArrayList<>();
    private ConnectedThingClient client;

    /** Echoes method, path, Authorization, X-Test and body, as JSON, XML or text after Accept. */
    private static void echo(HttpExchange ex) throws java.io.IOException {
        // An empty body becomes "", so the recorded line for a GET ends with a trailing space, as
        // the expected strings show.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // String.valueOf turns a missing Accept header into "null", which contains neither "json"
        // nor "xml", so the reply falls through to plain text.
        String accept = String.valueOf(ex.getRequestHeaders().getFirst("Accept"));
        // A missing header is written as the word null, which is why the PutBinary expectation has
        // "null" in the Authorization slot.
        String line = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + auth + " "
                + ex.getRequestHeaders().getFirst("X-Test") + " " + body;
        seen.add(line);
        String out = accept.contains("json") ? new JSONObject().put("echo", line).toString()
                : accept.contains("xml") ? "<echo>" + line + "</echo>" : line;
        // The cookie goes out on every response, so GetCookies has something to return; the test
        // expects only "session=abc", without the Path attribute.
        ex.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        // The length passed is the UTF-8 byte count, not the character count.
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        platform = new PlatformServer();
        hub = new EdgeHub(KEY);
        hub.register(platform);
        platform.start(0);
        // Port 0 lets the OS pick a free port; base is built from the port that was actually
        // bound.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", ContentLoaderTest::echo);
        web.start();
        base = "http://127.0.0.1:" + web.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        web.stop(0);
        platform.stop();
    }

    @After
    public void stopClient() throws Exception {
        // client stays null if a test fails before connect, and the isShutdown check avoids
        // shutting it down twice.
        if (client != null && !client.isShutdown()) {
            client.shutdown();
        }
    }

    private void connect(String name, boolean contentLoader) throws Exception {
        // Tests differ only in the content loader flag; the port and key come from the shared
        // platform.
        ClientConfigurator config = ClientConfiguratorFactory.from(SdkExample.configJson(platform.getPort(), KEY));
        config.contentLoaderEnabled(contentLoader);
        client = new ConnectedThingClient(config);
        client.bindThing(new Thermometer(name, client));
        client.start();
        // Waits up to 10000 ms for the connection, then polls up to 50 times at 100 ms (about 5 s)
        // for the hub to report the thing bound, without failing if it never does.
        assertTrue(client.waitForConnection(10000));
        for (int i = 0; i < 50 && !hub.isBound(name); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Every call sends the same username, password and X-Test header; only the URL path and the
     * optional content vary.
     */
    private static ResponseContext call(String thing, String service, String path, Object content) throws Exception {
        ValueCollection params = new ValueCollection();
        params.put("url", new StringPrimitive(base + path));
        params.put("username", new StringPrimitive("u"));
        params.put("password", new StringPrimitive("p"));
        params.put("headers", new JSONPrimitive(new JSONObject().put("X-Test", "yes")));
        if (content != null) {
            // JSONObject content is sent as JSON and byte[] as a blob. Any other value is cast to
            // String, so another type would throw ClassCastException.
            params.put("content", content instanceof JSONObject ? new JSONPrimitive((JSONObject) content)
                    : content instanceof byte[] ? new BlobPrimitive((byte[]) content) : new StringPrimitive((String) content));
        }
        return hub.request(Method.POST, thing, Characteristic.Services, service, params);
    }

    private static Object result(String service, String path, Object content) throws Exception {
        // Always targets Loader1 and fails with the service's result message when the code is not
        // success. It returns the result column of the first row, or null for an empty table.
        ResponseContext answer = call("Loader1", service, path, content);
        assertEquals(answer.getResultMessage(), StatusCode.STATUS_SUCCESS, answer.getResultCode());
        return answer.getResult().getRowCount() == 0 ? null : answer.getResult().getFirstRow().getValue("result");
    }

    @Test
    public void edgeLoadsContentForThePlatform() throws Exception {
        connect("Loader1", true);
        // The expected text is the echo line: method, path, Authorization value, X-Test value and
        // an empty body.
        assertEquals("GET /text Basic dTpw yes ", result("GetText", "/text", null));
        assertEquals("GET /json Basic dTpw yes ", ((JSONObject) result("GetJSON", "/json", null)).getString("echo"));
        assertEquals("GET /xml Basic dTpw yes ", ((Document) result("GetXML", "/xml", null)).getDocumentElement().getTextContent());
        assertEquals("session=abc", result("GetCookies", "/c", null));
        assertEquals("POST /post Basic dTpw yes hi", result("PostText", "/post", "hi"));
        assertEquals("PUT /put Basic dTpw yes {\"k\":1}", ((JSONObject) result("PutJSON", "/put", new JSONObject().put("k", 1))).getString("echo"));
        // The returned blob is decoded as UTF-8 before comparing; here the expected Authorization
        // slot is null.
        assertEquals("PUT /bin null yes ab", new String((byte[]) result("PutBinary", "/bin", "ab".getBytes()), StandardCharsets.UTF_8));
        // Delete's return value is not checked; its request is verified instead through the last
        // entry in seen.
        result("Delete", "/gone", null);
        assertEquals("DELETE /gone Basic dTpw yes ", seen.get(seen.size() - 1));
    }

    @Test
    public void aClientWithoutTheContentLoaderRefuses() throws Exception {
        connect("NoLoader1", false);
        // Taken before the call, so the final check proves the echo server was never contacted.
        int before = seen.size();
        ResponseContext answer = call("NoLoader1", "GetText", "/text", null);
        assertEquals(StatusCode.STATUS_NOT_IMPLEMENTED, answer.getResultCode());
        // The refusal message includes the thing's name.
        assertEquals("NoLoader1 does not support content loading.", answer.getResultMessage());
        assertEquals(before, seen.size());
    }
}
