/*
 * Robolectric tests that run UrlConnectionStack against a JDK HttpServer, started on a free
 * loopback port before each test and stopped after it. They check that a POST carries the given
 * header and body and that a response over 1024 bytes with no Content-Length is read whole. They
 * also check that a null body goes out as an empty POST, that an error status costs exactly three
 * attempts before a NetworkException, and that DeprecatedHttpStack refuses a call with an
 * unchecked exception.
 */
package com.veltevio.sdkf.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.veltevio.sdkf.http.HttpResponse;
import com.veltevio.sdkf.http.NetworkException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UrlConnectionStackTest {

    /**
     * Sent with every request; /echo writes its value back so a test can see that it arrived.
     */
    private static final Map<String, String> HEADERS = Collections.singletonMap("X-Token", "abc");

    private HttpServer server;
    /**
     * AtomicInteger because the server runs its handlers on its own thread, not on the test
     * thread.
     */
    private final AtomicInteger failedRequests = new AtomicInteger();
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes method, header and body, padded past 1024 bytes, with no Content-Length.
        server.createContext("/echo", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token")
                    + " " + request + " " + "x".repeat(3000);
            // A length of 0 makes HttpServer use chunked encoding, so the client never sees a
            // Content-Length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/fail", exchange -> {
            failedRequests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsHeadersAndBodyAndReadsLongResponse() throws Exception {
        HttpResponse response = new UrlConnectionStack().performRequest(
                base + "/echo", HEADERS, "{\"k\":1}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, response.getStatusCode());
        // The expected body is method, header value, request body and 3000 padding characters,
        // joined by single spaces.
        assertEquals("POST abc {\"k\":1} " + "x".repeat(3000), response.getBody());
    }

    @Test
    public void nullBodyIsSentAsEmptyPost() throws Exception {
        HttpResponse response = new UrlConnectionStack().performRequest(base + "/echo", HEADERS, null);
        // Two spaces in a row: the empty request body sits between the header value and the
        // padding, and the method is still POST.
        assertEquals("POST abc  " + "x".repeat(3000), response.getBody());
    }

    @Test
    public void errorStatusIsRetriedThreeTimesThenThrown() {
        assertThrows(NetworkException.class, () -> new UrlConnectionStack().performRequest(
                base + "/fail", HEADERS, new byte[0]));
        // Three hits on /fail show that the stack made three attempts before it gave up.
        assertEquals(3, failedRequests.get());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void deprecatedStackRefusesWithUncheckedException() {
        assertThrows(UnsupportedOperationException.class,
                () -> new DeprecatedHttpStack().performRequest(base + "/echo", HEADERS, new byte[0]));
    }
}
