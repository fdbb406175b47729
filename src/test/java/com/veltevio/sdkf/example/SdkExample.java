/*
 * Runs under Robolectric, driving session storage and the URL-connection HTTP stack end to end and
 * printing each result to standard output. Sessions are inserted, listed, updated, listed, deleted
 * and listed again through SessionDao, and then the helper is closed. A JDK HttpServer on a free
 * loopback port serves an echo path and a path that answers 503. UrlConnectionStack posts the same
 * JSON body to each, printing the echoed response and any NetworkException raised.
 */
package com.veltevio.sdkf.example;

import com.sun.net.httpserver.HttpServer;
import com.veltevio.sdkf.database.DatabaseHelper;
import com.veltevio.sdkf.database.SessionDao;
import com.veltevio.sdkf.http.HttpResponse;
import com.veltevio.sdkf.http.NetworkException;
import com.veltevio.sdkf.model.Session;
import com.veltevio.sdkf.network.UrlConnectionStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Shows the library at work: run with `mvn -B test -Dtest=SdkExample`. It prints and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // 1. Session storage in the SDK's database
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SessionDao dao = new SessionDao(helper);
        // insert returns the session with its new id, which update and delete later use to find
        // the row.
        Session first = dao.insert(session("session-1", "{\"user\":\"ann\"}"));
        Session second = dao.insert(session("session-2", "{\"user\":\"bob\"}"));
        print("after insert", dao);
        first.setJson("{\"user\":\"ann\",\"step\":2}");
        dao.update(first);
        print("after update", dao);
        dao.delete(second);
        print("after delete", dao);
        // The DAO is not used after this, so the database can be closed before the HTTP part.
        helper.close();

        // 2. The HTTP stack against a local stand-in for the back end
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The length is set to the exact body size, so the echo is sent with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/unavailable", exchange -> {
            // A length of -1 means no response body, so the client gets status 503 and nothing
            // else.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Map<String, String> headers = Collections.singletonMap("Content-Type", "application/json");
        byte[] json = "{\"event\":\"start\"}".getBytes(StandardCharsets.UTF_8);
        UrlConnectionStack stack = new UrlConnectionStack();
        try {
            HttpResponse response = stack.performRequest(base + "/echo", headers, json);
            System.out.println("POST /echo: " + response.getStatusCode() + " " + response.getBody());
            try {
                stack.performRequest(base + "/unavailable", headers, json);
            } catch (NetworkException e) {
                // Prints the exception and the message of the underlying failure it wraps.
                System.out.println("POST /unavailable: " + e + " (cause: " + e.getCause().getMessage() + ")");
            }
        } finally {
            // stop(0) shuts the server down without waiting, also when a request threw.
            server.stop(0);
        }
    }

    private static Session session(String sessionId, String json) {
        Session s = new Session();
        s.setSessionId(sessionId);
        s.setJson(json);
        s.setType(1);
        // Uses the current wall-clock time, so createdAt differs from run to run.
        s.setCreatedAt(System.currentTimeMillis());
        return s;
    }

    private static void print(String step, SessionDao dao) {
        System.out.println(step + ":");
        for (Session s : dao.findAll()) {
            System.out.println("  #" + s.getId() + " " + s.getSessionId() + " " + s.getJson());
        }
    }
}
