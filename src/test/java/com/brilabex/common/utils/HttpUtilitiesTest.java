package com.brilabex.common.utils;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** Runs every helper against a loopback server that echoes "METHOD body" and the headers it saw. */
public class HttpUtilitiesTest {

    static HttpServer server;
    static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", HttpUtilitiesTest::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    static void handle(HttpExchange ex) throws java.io.IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String accept = String.valueOf(ex.getRequestHeaders().getFirst("Accept"));
        String out;
        if (path.equals("/empty")) {
            ex.sendResponseHeaders(204, -1);
            ex.close();
            return;
        } else if (path.equals("/cookie")) {
            ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            out = "ok";
        } else if (accept.contains("json")) {
            out = new JSONObject().put("method", method).put("body", body).put("x", String.valueOf(ex.getRequestHeaders().getFirst("X-Test"))).toString();
        } else if (accept.contains("xml")) {
            out = "<r method=\"" + method + "\">" + body.replaceAll("<\\?.*?\\?>", "") + "</r>";
        } else {
            out = method + " " + body + " " + ex.getRequestHeaders().getFirst("Content-Type");
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    @Test
    public void textGetPostPutDelete() throws Exception {
        assertEquals("GET  null", HttpUtilities.LoadText(base + "/t", null, null, null, false, false, 5.0, null, null, null, null, null, null, null));
        assertEquals("POST héllo text/plain; charset=UTF-8",
                HttpUtilities.PostText(base + "/t", "héllo", null, null, null, null, false, false, 5.0, null, null, null, null, null, null, null));
        assertEquals("PUT a text/csv; charset=UTF-8",
                HttpUtilities.PutText(base + "/t", "a", "text/csv", "u", "p", null, false, false, 5.0, null, null, null, null, null, null, null));
        HttpUtilities.Delete(base + "/t", null, null, null, false, false, 5.0, null, null, null, null, null, null, null);
    }

    @Test
    public void jsonRequestsAndNoContent() throws Exception {
        JSONObject headers = new JSONObject().put("X-Test", 7);
        JSONObject got = HttpUtilities.LoadJSON(base + "/j", null, null, null, headers, false, false, 5.0);
        assertEquals("GET", got.getString("method"));
        assertEquals("7", got.getString("x"));
        JSONObject posted = HttpUtilities.PostJSON(base + "/j", new JSONObject().put("k", 1), null, null, null, false, false, 5.0);
        assertEquals(1, new JSONObject(posted.getString("body")).getInt("k"));
        assertEquals("PUT", HttpUtilities.PutJSON(base + "/j", new JSONObject(), null, null, null, false, false, 5.0).getString("method"));
        assertEquals(0, HttpUtilities.PostJSON(base + "/empty", null, null, null, null, false, false, 5.0).length());
    }

    @Test
    public void xmlRequests() throws Exception {
        Document doc = HttpUtilities.LoadXML(base + "/x", null, null, null, false, false, 5.0, null, null, null, null, null, null, null);
        assertEquals("GET", doc.getDocumentElement().getAttribute("method"));
        Document sent = XMLUtilities.createDocument("<v>1</v>");
        Document posted = HttpUtilities.PostXML(base + "/x", sent, null, null, null, false, false, 5.0, null, null, null, null, null, null, null);
        assertEquals("1", XMLUtilities.getChildElementValueByTagName(posted.getDocumentElement(), "v"));
        assertEquals("PUT", HttpUtilities.PutXML(base + "/x", sent, null, null, null, false, false, 5.0, null, null, null, null, null, null, null)
                .getDocumentElement().getAttribute("method"));
        assertNull(HttpUtilities.LoadXML(base + "/empty", null, null, null, false, false, 5.0, null, null, null, null, null, null, null).getDocumentElement());
    }

    @Test
    public void binaryAndCookies() throws Exception {
        byte[] body = {1, 2, 3};
        assertEquals("POST \u0001\u0002\u0003 null", new String(HttpUtilities.PostBinary(base + "/b", body, null, null, null, false, 5.0, null, null, null, null, null, null, null), StandardCharsets.UTF_8));
        assertEquals("POST \u0001\u0002\u0003 image/png; charset=UTF-8", new String(HttpUtilities.PostImage(base + "/b", body, "image/png", null, null, null, false, 5.0, null, null, null, null, null, null, null), StandardCharsets.UTF_8));
        assertEquals("PUT \u0001\u0002\u0003 null", new String(HttpUtilities.PutBinary(base + "/b", body, null, null, null, false, 5.0, null, null, null, null, null, null, null), StandardCharsets.UTF_8));
        assertEquals("GET  null", new String(HttpUtilities.LoadBinary(base + "/b", null, null, null, false, 5.0, null, null, null, null, null, null, null), StandardCharsets.UTF_8));
        assertEquals("sid=abc", HttpUtilities.GetCookies(base + "/cookie", null, null, null, false, 5.0, null, null, null, null, null, null, null));
        assertEquals("sid=abc;ok", HttpUtilities.LoadText(base + "/cookie", null, null, null, false, true, 5.0, null, null, null, null, null, null, null));
        assertEquals("sid=abc", HttpUtilities.LoadJSON(base + "/cookie", null, null, null, null, false, true, 5.0)
                .getString(HttpUtilities.COOKIES_PROPERTY));
    }
}
