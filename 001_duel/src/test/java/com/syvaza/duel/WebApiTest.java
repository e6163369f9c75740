/*
 * Runs the web API on free ports and reaches it with an HTTP client and a WebSocket client. It
 * checks route bodies, token and method checks, WebSocket events for match start, announcements
 * and match end, and link-code redemption. Each test calls start first so both ports are known to
 * send and to the socket.
 */
package com.syvaza.duel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebApiTest {
    /**
     * Start overrides only the ports, so this token has to match the bundled config's API token.
     */
    private static final String TOKEN = "Bearer change-this-token";
    private final HttpClient http = HttpClient.newHttpClient();
    private int port;
    private int wsPort;

    private TestServer start(Path root) throws Exception {
        // Binding port 0 lets the system choose free ports. The sockets close at once so the
        // server can bind those port numbers.
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
            port = a.getLocalPort();
            wsPort = b.getLocalPort();
        }
        return new TestServer(root, "web-api.enabled", true, "web-api.port", port, "web-api.websocket-port", wsPort);
    }

    /**
     * A null body sends an empty request body, and a null auth leaves the Authorization header
     * out.
     */
    private HttpResponse<String> send(String method, String path, String auth, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (auth != null) {
            request.header("Authorization", auth);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void routesAnswerAndTheWebSocketGetsMatchAndAnnouncementEvents(@TempDir Path root) throws Exception {
        TestServer t = start(root);
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        // Messages come in on the client's own thread and are queued, so the test can poll each
        // with a five-second timeout.
        WebSocketClient ws = new WebSocketClient(URI.create("ws://127.0.0.1:" + wsPort)) {
            @Override public void onOpen(ServerHandshake handshake) {}
            @Override public void onMessage(String message) { events.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) {}
            @Override public void onError(Exception ex) {}
        };
        assertTrue(ws.connectBlocking(5, TimeUnit.SECONDS));
        t.run("join Alice", "join Bob", "Alice /duel Bob sword 1", "Bob /duel accept Alice");
        assertTrue(events.poll(5, TimeUnit.SECONDS).contains("\"type\":\"match_start\""));
        // Each route must answer 200 with the given fragment. The limit of 1 on sword_elo gives
        // the single entry at the starting Elo of 1000.
        Map<String, String> routes = Map.of("/", "/api/leaderboards", "/api/status", "\"online\":2",
                "/api/leaderboards?category=sword_elo&limit=1", "\"value\":1000", "/api/player/Alice", "\"player\":\"Alice\"",
                "/api/stats", "\"matches\":1", "/api/matches", "\"player2\":\"Bob\"", "/api/parties", "{\"parties\":[]}");
        for (var route : routes.entrySet()) {
            HttpResponse<String> response = send("GET", route.getKey(), null, null);
            assertTrue(response.statusCode() == 200 && response.body().contains(route.getValue()), route.getKey() + " " + response.body());
        }
        // A token-authorized announcement is pushed to the socket as an announcement event and
        // also reaches players in chat.
        assertEquals(200, send("POST", "/api/admin/announce", TOKEN, "{\"message\":\"Hello web\"}").statusCode());
        assertTrue(events.poll(5, TimeUnit.SECONDS).contains("\"announcement\",\"data\":{\"message\":\"Hello web\"}"));
        // The wait covers the match start; the kill ends it with the first player as winner.
        assertTrue(TestServer.has(t.run("wait 110", "kill Bob Alice"), "[Bob] Hello web"));
        assertTrue(events.poll(5, TimeUnit.SECONDS).contains("\"match_end\",\"data\":{\"winner\":\"Alice\""));
        ws.closeBlocking();
        t.close();
    }

    @Test
    void linkCodeIsRedeemedWithTheTokenUntilItExpires(@TempDir Path root) throws Exception {
        TestServer t = start(root);
        List<String> out = t.run("join Bob", "Bob /link");
        out.addAll(t.settle());
        String line = out.stream().filter(l -> l.contains("link code: ")).findFirst().orElseThrow();
        // The code is taken as the six characters after "code: ".
        String code = line.substring(line.indexOf("code: ") + 6, line.indexOf("code: ") + 12);
        UUID bob = t.player("Bob").getUniqueId();
        // Saving a code whose expiry is one millisecond in the past makes it already expired, so
        // redeeming it returns only success false.
        t.plugin().getStorage().saveLinkCode(bob, "OLD234", System.currentTimeMillis() - 1).join();
        assertTrue(send("POST", "/api/link", TOKEN, "{\"code\":\"" + code + "\"}").body()
                .contains("\"success\":true,\"uuid\":\"" + bob + "\",\"name\":\"Bob\""));
        assertEquals("{\"success\":false}", send("POST", "/api/link", TOKEN, "{\"code\":\"OLD234\"}").body());
        t.close();
    }

    @Test
    void apiRefusesMissingTokenWrongMethodAndUnknownPaths(@TempDir Path root) throws Exception {
        TestServer t = start(root);
        String body = "{\"code\":\"X\",\"message\":\"x\"}";
        // A wrong or missing token gives 401, and the wrong method on a known route gives 405.
        assertEquals(401, send("POST", "/api/link", "Bearer wrong", body).statusCode());
        assertEquals(401, send("POST", "/api/admin/announce", null, body).statusCode());
        assertEquals(405, send("GET", "/api/link", TOKEN, null).statusCode());
        assertEquals(405, send("POST", "/api/player/Alice", null, body).statusCode());
        assertEquals(404, send("GET", "/api/nothing", null, null).statusCode());
        // An admin path asked with GET, token or not, answers 404, the same as an unknown path.
        assertEquals(404, send("GET", "/api/admin/announce", TOKEN, null).statusCode());
        t.close();
    }
}
