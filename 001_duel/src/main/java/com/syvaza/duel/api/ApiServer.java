/*
 * Serves a JSON HTTP API and a bundled HTML page for the duel plugin, plus a WebSocket channel
 * that pushes events to web clients. start reads the web-api config, registers one handler per
 * path prefix on the JDK HttpServer, and only then tries to open the WebSocket hub on its own
 * port. Handlers read live Bukkit, match and party state or block on storage futures with join,
 * and answer through sendJson or sendError. The broadcast methods wrap events as type/data
 * envelopes for every tracked socket, and stop shuts down whichever servers were created.
 */
package com.syvaza.duel.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.match.DuelMatch;
import com.syvaza.duel.party.Party;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.storage.Storage;
import com.syvaza.duel.util.TaskUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Owns both servers; httpServer and wsHub stay null until start creates them, and stop and
 * broadcast check for null before using them.
 */
public class ApiServer {

    private final SYVAZADuel plugin;
    private final Gson gson = new Gson();
    private HttpServer httpServer;
    private WsHub wsHub;

    public ApiServer(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // The API is on unless the flag is explicitly false.
        if (!plugin.getConfig().getBoolean("web-api.enabled", true)) return;
        try {
            int port = plugin.getConfig().getInt("web-api.port", 8080);
            httpServer = HttpServer.create(new InetSocketAddress(
                    plugin.getConfig().getString("web-api.host", "0.0.0.0"), port), 0);
            // The JDK server routes each request to the context with the longest matching prefix,
            // so "/" only catches paths the more specific contexts below do not claim.
            httpServer.createContext("/", this::handleRoot);
            httpServer.createContext("/api/status", this::handleStatus);
            httpServer.createContext("/api/leaderboards", this::handleLeaderboards);
            httpServer.createContext("/api/player", this::handlePlayerRoute);
            httpServer.createContext("/api/stats", this::handleStats);
            httpServer.createContext("/api/matches", this::handleMatches);
            httpServer.createContext("/api/parties", this::handleParties);
            httpServer.createContext("/api/link", this::handleLink);
            httpServer.createContext("/api/admin", this::handleAdmin);
            // Requests are handled on pooled threads rather than the server's dispatcher thread,
            // so the blocking join calls in the handlers do not stall other requests.
            httpServer.setExecutor(Executors.newCachedThreadPool());
            httpServer.start();

            int wsPort = plugin.getConfig().getInt("web-api.websocket-port", 8081);
            // A failure here is caught separately and only logged, so the HTTP API keeps running
            // without push events and broadcast becomes a no-op.
            try {
                wsHub = new WsHub(wsPort);
                wsHub.start();
            } catch (Exception ex) {
                plugin.getLogger().warning(
                        "WebSocket server failed to start on port " + wsPort +
                        ": " + ex.getMessage());
            }

            // wsHub is still null when its construction threw, which selects the "(WebSocket
            // disabled)" suffix.
            plugin.getLogger().info("Web API started on port " + port +
                    (wsHub != null ? ", WebSocket on " + wsPort : " (WebSocket disabled)"));
        } catch (IOException ex) {
            plugin.getLogger().severe("Failed to start API server: " + ex.getMessage());
        }
    }

    public void stop() {
        if (httpServer != null) httpServer.stop(0);
        if (wsHub != null) {
            // WebSocketServer.stop can be interrupted; the interrupt flag is restored so the
            // calling thread still sees it.
            try { wsHub.stop(); } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Reached for every path no other context claims. For example "/api/unknown" lands here and
     * gets a JSON 404, while "/" or "/index.html" gets the page.
     */
    private void handleRoot(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path != null && path.startsWith("/api/")) {
            sendError(exchange, 404, "Not found");
            return;
        }
        byte[] page = loadWebPage();
        if (page == null) {
            sendError(exchange, 404, "Leaderboard page not found");
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(page);
        }
    }

    /**
     * The page is read from the plugin jar on each request, and null covers both a missing
     * resource and a read failure.
     */
    private byte[] loadWebPage() {
        try (InputStream in = plugin.getResource("web/index.html")) {
            if (in == null) return null;
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Collects a snapshot of server facts for the page. The category list is flattened to one
     * comma-joined string, so ["x","y"] becomes "x,y".
     */
    private void handleStatus(HttpExchange exchange) throws IOException {
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Method not allowed");
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("online", Bukkit.getOnlinePlayers().size());
        json.addProperty("max", Bukkit.getMaxPlayers());
        json.addProperty("activeMatches", plugin.getMatchManager().getActiveMatches().size());
        json.addProperty("name", plugin.getConfig().getString("server.name", "Duels"));
        json.addProperty("ip", plugin.getConfig().getString("server.ip", "play.duelserver.example"));
        json.addProperty("store", plugin.getConfig().getString("server.store", "https://store.duelserver.example"));
        json.addProperty("categories", String.join(",", plugin.getConfig().getStringList("leaderboards.categories")));
        sendJson(exchange, json);
    }

    private void handleLeaderboards(HttpExchange exchange) throws IOException {
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Method not allowed");
            return;
        }
        // With no query, the category defaults to global_elo and the limit to 10. A limit that is
        // not an integer is rejected with 400 before storage is touched.
        String category = queryParam(exchange, "category", "global_elo");
        int limit;
        try {
            limit = Integer.parseInt(queryParam(exchange, "limit", "10"));
        } catch (NumberFormatException ex) {
            sendError(exchange, 400, "Invalid limit");
            return;
        }
        // Blocks this pool thread until storage finishes. The entry's extra field is exposed under
        // the "category" key.
        var entries = plugin.getStorage().getLeaderboard(category, limit).join();
        JsonArray array = new JsonArray();
        for (var entry : entries) {
            JsonObject obj = new JsonObject();
            obj.addProperty("player", entry.name());
            obj.addProperty("value", entry.value());
            obj.addProperty("category", entry.extra());
            obj.addProperty("uuid", entry.uuid());
            array.add(obj);
        }
        JsonObject response = new JsonObject();
        response.add("entries", array);
        sendJson(exchange, response);
    }

    /**
     * The name is everything after "/api/player/". "/api/player/Steve" is 17 characters against a
     * prefix of 12, so "Steve" is used. Both "/api/player/" and "/api/player" fail the length
     * check and get an empty object instead of an error.
     */
    private void handlePlayerRoute(HttpExchange exchange) throws IOException {
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Method not allowed");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String prefix = "/api/player/";
        if (path.length() <= prefix.length()) {
            sendJson(exchange, new JsonObject());
            return;
        }
        handlePlayer(exchange, path.substring(prefix.length()));
    }

    /**
     * Returns a smaller status payload with only the online player count and the active match
     * count.
     */
    private void handleStats(HttpExchange exchange) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("players", Bukkit.getOnlinePlayers().size());
        json.addProperty("matches", plugin.getMatchManager().getActiveMatches().size());
        sendJson(exchange, json);
    }

    /**
     * An online player's in-memory profile takes precedence, and storage is consulted by name only
     * for offline players. An unknown name returns an empty JSON object with status 200, not 404.
     */
    private void handlePlayer(HttpExchange exchange, String name) throws IOException {
        Player online = Bukkit.getPlayerExact(name);
        PlayerProfile profile;
        if (online != null) {
            profile = plugin.getProfileManager().require(online);
        } else {
            var loaded = plugin.getStorage().loadProfileByName(name).join();
            if (loaded.isEmpty()) {
                sendJson(exchange, new JsonObject());
                return;
            }
            profile = loaded.get();
        }

        JsonObject json = buildPlayerJson(profile);

        // Asks storage for up to 10 of this player's match records, keyed by the profile's stored
        // name rather than the requested name.
        List<Storage.MatchRecord> history =
                plugin.getStorage().getMatchHistory(profile.getName(), 10).join();
        JsonArray historyArr = new JsonArray();
        for (Storage.MatchRecord record : history) {
            JsonObject m = new JsonObject();
            m.addProperty("winner", record.winner());
            m.addProperty("loser", record.loser());
            m.addProperty("gamemode", record.gamemode());
            m.addProperty("arena", record.arena());
            m.addProperty("winnerEloChange", record.winnerEloChange());
            m.addProperty("loserEloChange", record.loserEloChange());
            m.addProperty("durationMs", record.durationMs());
            m.addProperty("playedAt", record.playedAt());
            m.addProperty("ranked", record.ranked());
            historyArr.add(m);
        }
        json.add("matchHistory", historyArr);

        sendJson(exchange, json);
    }

    /**
     * The tier and the top-level elo both use the sword gamemode. eloByGamemode copies every entry
     * of the profile's per-mode map.
     */
    private JsonObject buildPlayerJson(PlayerProfile profile) {
        var tier = plugin.getGrandmasterTracker().resolveRank(profile, "sword");
        JsonObject json = new JsonObject();
        json.addProperty("player", profile.getName());
        json.addProperty("tier", tier.displayName());
        json.addProperty("elo", profile.getElo("sword"));
        json.addProperty("wins", profile.getGlobalWins());
        json.addProperty("losses", profile.getGlobalLosses());
        json.addProperty("winRate", profile.getWinRate());
        json.addProperty("winStreak", profile.getWinStreak());
        json.addProperty("bestWinStreak", profile.getBestWinStreak());
        json.addProperty("region", profile.getRegion());
        JsonObject eloByMode = new JsonObject();
        profile.getEloByGamemode().forEach(eloByMode::addProperty);
        json.add("eloByGamemode", eloByMode);
        return json;
    }

    private void handleParties(HttpExchange exchange) throws IOException {
        JsonArray array = new JsonArray();
        for (Party party : plugin.getPartyManager().getPublicParties()) {
            JsonObject obj = new JsonObject();
            // The leader name comes from the offline-player cache and may be null, which Gson
            // writes as JSON null.
            obj.addProperty("leader", Bukkit.getOfflinePlayer(party.getLeader()).getName());
            obj.addProperty("members", party.allMembers().size());
            array.add(obj);
        }
        JsonObject response = new JsonObject();
        response.add("parties", array);
        sendJson(exchange, response);
    }

    /**
     * Lists every active match. Missing players show as "?", and the "ranked" key carries the
     * match type's enum name.
     */
    private void handleMatches(HttpExchange exchange) throws IOException {
        JsonArray array = new JsonArray();
        for (DuelMatch match : plugin.getMatchManager().getActiveMatches()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("player1", match.getPlayer1() != null ? match.getPlayer1().getName() : "?");
            obj.addProperty("player2", match.getPlayer2() != null ? match.getPlayer2().getName() : "?");
            obj.addProperty("gamemode", match.getGamemode());
            obj.addProperty("arena", match.getArenaInstance().name());
            obj.addProperty("ranked", match.getType().name());
            // A start time of 0 or less means the match has not begun, so it reports 0. A match
            // started 90,000 ms ago reports 90000.
            long duration = match.getStartedAt() > 0 ? System.currentTimeMillis() - match.getStartedAt() : 0;
            obj.addProperty("durationMs", duration);
            array.add(obj);
        }
        JsonObject response = new JsonObject();
        response.add("matches", array);
        sendJson(exchange, response);
    }

    /**
     * Accepts only authorized POST requests whose body is a JSON object with a string "code". The
     * code is resolved to a player UUID, and the reply always comes back as 200 with a success
     * flag.
     */
    private void handleLink(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Method not allowed");
            return;
        }
        if (!isAuthorized(exchange)) {
            sendError(exchange, 401, "Unauthorized");
            return;
        }
        String body = readBody(exchange);
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String code = request.get("code").getAsString();

        var uuid = plugin.getStorage().getUuidByLinkCode(code).join();
        JsonObject response = new JsonObject();
        if (uuid.isPresent()) {
            response.addProperty("success", true);
            response.addProperty("uuid", uuid.get().toString());
            response.addProperty("name", Bukkit.getOfflinePlayer(uuid.get()).getName());
        } else {
            response.addProperty("success", false);
        }
        sendJson(exchange, response);
    }

    /**
     * Authorization is checked before the path, so an unauthenticated request to any admin path
     * gets 401 rather than 404.
     */
    private void handleAdmin(HttpExchange exchange) throws IOException {
        if (!isAuthorized(exchange)) {
            sendError(exchange, 401, "Unauthorized");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        // Only a POST whose path ends in /announce is handled; any other admin path or method
        // falls through to 404.
        if (path.endsWith("/announce")
                && "POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            JsonObject body = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
            String message = body.get("message").getAsString();
            // The message is sent in game as plain text first. The HTTP reply follows, and then
            // the original request body is pushed to WebSocket clients as an "announcement" event.
            Bukkit.broadcast(Component.text(message));
            JsonObject ok = new JsonObject();
            ok.addProperty("success", true);
            sendJson(exchange, ok);
            broadcast("announcement", body);
            return;
        }
        sendError(exchange, 404, "Not found");
    }

    /**
     * Authorization needs an exact, case-sensitive match of "Bearer " followed by the configured
     * token.
     */
    private boolean isAuthorized(HttpExchange exchange) {
        String token = plugin.getConfig().getString("web-api.auth-token", "");
        // An unset token must not grant access to a bare "Bearer " header
        if (token == null || token.isEmpty()) return false;
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.equals("Bearer " + token);
    }

    /**
     * Reads the whole request body and decodes it as UTF-8.
     */
    private String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Splits the raw query on & and then on the first =, returning the first pair whose key
     * matches. For "category=kills&limit=5", the key limit yields "5". A bare "limit" without = is
     * skipped, so the default is used.
     */
    private String queryParam(HttpExchange exchange, String key, String defaultValue) {
        String query = exchange.getRequestURI().getQuery();
        if (query == null) return defaultValue;
        for (String part : query.split("&")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2 && kv[0].equals(key)) return kv[1];
        }
        return defaultValue;
    }

    /**
     * Always answers 200 with a fixed Content-Length. Only successful JSON replies carry the CORS
     * header, which defaults to "*".
     */
    private void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.getResponseHeaders().add("Access-Control-Allow-Origin",
                plugin.getConfig().getString("web-api.cors-origin", "*"));
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * Sends an {"error": message} body with the given status and without the CORS header.
     */
    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * Events are silently dropped when no hub is running. Each message is serialized once and the
     * same string is sent to all sockets.
     */
    public void broadcast(String type, JsonObject data) {
        if (wsHub != null) {
            JsonObject message = new JsonObject();
            message.addProperty("type", type);
            message.add("data", data);
            wsHub.sendToAll(gson.toJson(message));
        }
    }

    public void broadcastMatchStart(DuelMatch match) {
        JsonObject data = new JsonObject();
        data.addProperty("player1", match.getPlayer1() != null ? match.getPlayer1().getName() : "?");
        data.addProperty("player2", match.getPlayer2() != null ? match.getPlayer2().getName() : "?");
        data.addProperty("gamemode", match.getGamemode());
        broadcast("match_start", data);
    }

    /**
     * A missing winner is reported as "none". The grandmaster ranks are recomputed after the event
     * is queued, and that happens even when no WebSocket hub exists.
     */
    public void broadcastMatchEnd(DuelMatch match, Player winner) {
        JsonObject data = new JsonObject();
        data.addProperty("winner", winner != null ? winner.getName() : "none");
        data.addProperty("gamemode", match.getGamemode());
        broadcast("match_end", data);
        plugin.getGrandmasterTracker().recompute();
    }

    /**
     * A push-only WebSocket server that tracks open connections so sendToAll can reach them.
     */
    private class WsHub extends WebSocketServer {
        /**
         * Guarded by synchronizing on the set itself, because it is touched by the library's
         * callback threads and by async sends.
         */
        private final Set<WebSocket> connections = new HashSet<>();

        WsHub(int port) {
            super(new InetSocketAddress(port));
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
            synchronized (connections) {
                connections.add(conn);
            }
        }

        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (connections) {
                connections.remove(conn);
            }
        }

        /**
         * Incoming client messages are ignored, so the channel is one-way.
         */
        @Override public void onMessage(WebSocket conn, String message) {}

        @Override public void onError(WebSocket conn, Exception ex) {
            plugin.getLogger().warning("WebSocket error: " + ex.getMessage());
        }

        @Override public void onStart() {}

        /**
         * Sending runs as an async task, so callers on the server thread do not wait on socket
         * writes. The lock is held for the whole loop, so sockets opening or closing meanwhile
         * wait until it finishes.
         */
        public void sendToAll(String message) {
            TaskUtil.async(plugin, () -> {
                synchronized (connections) {
                    for (WebSocket conn : connections) {
                        conn.send(message);
                    }
                }
            });
        }
    }
}
