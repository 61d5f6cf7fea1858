/*
 * Starts a PlatformServer with an EdgeHub and EdgeTunnels, a loopback echo server, and one edge
 * client named Gate1 with tunnels enabled. Tests open tunnels, each named by its own id, from the
 * platform side to the echo server, push bytes through and read them back. The echoClosed
 * semaphore gains a permit each time an echo connection ends. Tests drain it first and then wait
 * for a permit to prove the edge closed the target socket.
 */
package com.brilabex.communications.client.things.tunnels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilabex.common.RESTAPIConstants.StatusCode;
import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.client.ClientConfiguratorFactory;
import com.brilabex.communications.client.ConnectedThingClient;

import example.SdkExample;
import example.SdkExample.Thermometer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.EdgeHub;
import standin.EdgeTunnels;
import standin.PlatformServer;

/** Tunnels from the platform stand-in through the edge to a local echo server. */
public class TunnelTest {
    private static final String KEY = "test-key";
    private static PlatformServer server;
    private static EdgeHub hub;
    private static EdgeTunnels tunnels;
    private static ServerSocket echo;
    /**
     * Starts at zero permits. Echo threads from any connection release it, so earlier tests can
     * leave permits behind.
     */
    private static final Semaphore echoClosed = new Semaphore(0);
    private static int port;
    private static ConnectedThingClient client;

    @BeforeClass
    public static void start() throws Exception {
        server = new PlatformServer();
        hub = new EdgeHub(KEY);
        tunnels = new EdgeTunnels(KEY);
        hub.register(tunnels.register(server)); // first: "/Brilabex/WS" is a prefix of the tunnel path
        port = server.start(0);
        // Backlog of 50 on the loopback address, with the port chosen by the OS.
        echo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            // The loop ends when stop closes the socket: accept then throws and the thread
            // returns.
            while (!echo.isClosed()) {
                try {
                    Socket socket = echo.accept();
                    new Thread(() -> {
                        // transferTo copies until the tunnel side closes, echoing every byte in
                        // order; try-with-resources then closes the socket.
                        try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
                            in.transferTo(out);
                        } catch (Exception e) {
                            // the tunnel dropped the connection
                        }
                        // Placed after the try, so the permit is released whether the copy ended
                        // normally or with an exception.
                        echoClosed.release();
                    }).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        // Daemon, so the blocked accept cannot keep the JVM alive.
        accept.setDaemon(true);
        accept.start();
        client = connect("Gate1", true);
    }

    @AfterClass
    public static void stop() throws Exception {
        client.shutdown();
        echo.close();
        server.stop();
    }

    private static ConnectedThingClient connect(String thing, boolean tunnelsEnabled) throws Exception {
        ClientConfigurator config = ClientConfiguratorFactory.from(SdkExample.configJson(port, KEY));
        // This flag is the only difference between Gate1 and Plain1.
        config.tunnelsEnabled(tunnelsEnabled);
        ConnectedThingClient edge = new ConnectedThingClient(config);
        edge.bindThing(new Thermometer(thing, edge));
        edge.start();
        assertTrue(edge.waitForConnection(10000));
        // Up to 50 polls of 100 ms for the binding, with no failure if it never appears.
        for (int i = 0; i < 50 && !hub.isBound(thing); i++) {
            Thread.sleep(100);
        }
        return edge;
    }

    @Test
    public void carriesBytesToTheLocalTargetAndBackUntilCompleted() throws Exception {
        echoClosed.drainPermits();
        // The last argument is 300000 here and 500 in reapsAnIdleTunnel, where the tunnel closes
        // without complete being called.
        assertEquals(StatusCode.STATUS_SUCCESS, tunnels.start(hub, "Gate1", "t1", "127.0.0.1", echo.getLocalPort(), 1024, 300000).getResultCode());
        byte[] data = new byte[5000];
        new Random(1).nextBytes(data);
        tunnels.write("t1", data);
        assertArrayEquals(data, tunnels.read("t1", data.length));
        // (1024 + 2) / 3 * 4 rounds 1024 up to whole groups of three bytes, four characters each:
        // 342 groups give a bound of 1368.
        assertTrue(tunnels.getLongestFrame("t1") <= (1024 + 2) / 3 * 4);
        assertEquals(StatusCode.STATUS_SUCCESS, tunnels.complete(hub, "Gate1", "t1").getResultCode());
        // complete must close the tunnel on the platform side within 5 s, and the echo connection
        // within another 5 s.
        assertTrue(tunnels.awaitClosed("t1", 5000));
        assertTrue(echoClosed.tryAcquire(5, TimeUnit.SECONDS));
    }

    @Test
    public void reapsAnIdleTunnel() throws Exception {
        echoClosed.drainPermits();
        // The return value is unchecked. After one echo round trip no more traffic is sent, so the
        // tunnel must close by itself within 10 s.
        tunnels.start(hub, "Gate1", "t2", "127.0.0.1", echo.getLocalPort(), 1024, 500);
        tunnels.write("t2", new byte[] { 1, 2, 3 });
        assertArrayEquals(new byte[] { 1, 2, 3 }, tunnels.read("t2", 3));
        assertTrue(tunnels.awaitClosed("t2", 10000));
        assertTrue(echoClosed.tryAcquire(5, TimeUnit.SECONDS));
        // After the reap, a new tunnel on the same thing must start in under 5 s.
        long started = System.currentTimeMillis();
        tunnels.start(hub, "Gate1", "t3", "127.0.0.1", echo.getLocalPort(), 1024, 300000);
        assertTrue(System.currentTimeMillis() - started < 5000);
        tunnels.complete(hub, "Gate1", "t3");
    }

    @Test
    public void refusesATargetThatIsNotListening() throws Exception {
        // Binding and then closing a socket leaves a loopback port with nothing listening, so
        // start reports STATUS_INTERNAL_ERROR.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        assertEquals(StatusCode.STATUS_INTERNAL_ERROR, tunnels.start(hub, "Gate1", "t4", "127.0.0.1", closed.getLocalPort(), 1024, 300000).getResultCode());
    }

    @Test
    public void refusesTunnelsWhenNotEnabled() throws Exception {
        ConnectedThingClient plain = connect("Plain1", false);
        // Shutdown sits in finally, so the second client does not outlive a failed assertion.
        try {
            assertEquals(StatusCode.STATUS_NOT_IMPLEMENTED, tunnels.start(hub, "Plain1", "t5", "127.0.0.1", echo.getLocalPort(), 1024, 500).getResultCode());
        } finally {
            plain.shutdown();
        }
    }
}
