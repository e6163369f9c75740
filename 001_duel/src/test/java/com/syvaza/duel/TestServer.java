package com.syvaza.duel;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import stub.paper.StubServer;

/**
 * Runs the plug-in on the stand-in server, as the README's start command does, in a test folder.
 * The web API is off unless a test turns it on, so tests never fight over ports.
 */
public final class TestServer implements AutoCloseable {
    public final StubServer server;
    public final Path root;

    /** Overrides are pairs of a config path and a value, written into config.yml before start. */
    public TestServer(Path root, Object... overrides) throws Exception {
        this.root = root;
        YamlConfiguration config = new YamlConfiguration();
        try (InputStream in = TestServer.class.getResourceAsStream("/config.yml")) {
            config.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        config.set("web-api.enabled", false);
        for (int i = 0; i + 1 < overrides.length; i += 2) {
            config.set((String) overrides[i], overrides[i + 1]);
        }
        config.save(dataFolder().resolve("config.yml").toFile());
        server = new StubServer(root);
        server.start();
    }

    public Path dataFolder() {
        return root.resolve("plugins").resolve("SYVAZADuel");
    }

    public SYVAZADuel plugin() {
        return (SYVAZADuel) server.plugin();
    }

    /** Runs console lines, letting a tick pass after each, and returns what was printed. */
    public List<String> run(String... lines) {
        for (String line : lines) {
            server.line(line);
            server.tick(1);
        }
        return server.takeOutput();
    }

    public List<String> ticks(int n) {
        server.tick(n);
        return server.takeOutput();
    }

    /**
     * Storage works on one thread of its own, which ticks do not wait for: three look-ups queued
     * behind the work handed out so far (and what that work hands on) finish it; then two ticks for
     * what it handed back.
     */
    public List<String> settle() {
        for (int i = 0; i < 3; i++) {
            plugin().getStorage().getFriends(new UUID(0, 0)).join();
        }
        return ticks(2);
    }

    public Player player(String name) {
        return server.player(name);
    }

    /** True when some printed line contains the text. */
    public static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(line -> line.contains(text));
    }

    @Override
    public void close() {
        server.stop();
    }
}
