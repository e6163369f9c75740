package com.syvaza.duel.fabric.config;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads config.json from the config directory, writing the bundled default first when it is missing. Values are
 * looked up by dotted paths such as "arena.countdown-seconds".
 */
public final class ConfigManager {
    private static final Gson GSON = new Gson();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    private final Path configFile;
    private Map<String, Object> root = new LinkedHashMap<>();

    public ConfigManager(Path dir) {
        this.configFile = dir.resolve("config.json");
    }

    /**
     * An edited config.json is never overwritten. A file that does not parse throws and keeps the values of the
     * previous load.
     */
    public void load() throws IOException {
        if (!Files.exists(configFile)) {
            Files.createDirectories(configFile.getParent());
            try (InputStream in = ConfigManager.class.getResourceAsStream("/mcrpvpduel/config.json")) {
                Files.copy(in, configFile);
            }
        }
        try {
            Map<String, Object> parsed = GSON.fromJson(Files.readString(configFile, StandardCharsets.UTF_8), MAP_TYPE);
            root = parsed != null ? parsed : new LinkedHashMap<>();
        } catch (JsonParseException ex) {
            throw new IOException("config.json is not valid JSON: " + ex.getMessage(), ex);
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getSection(String path) {
        return get(path) instanceof Map<?, ?> map ? (Map<String, Object>) map : Map.of();
    }

    public Map<String, Object> getKitSection(String gamemode) {
        return getSection("kits." + gamemode);
    }

    public String getString(String path, String def) {
        return get(path) instanceof String s ? s : def;
    }

    /** JSON numbers are read as doubles, so 2.9 gives 2. */
    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public int getStartingElo() {
        return getInt("elo.starting", 1000);
    }

    public int getDefaultRounds() {
        return getInt("match.default-rounds", 2);
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(key);
        }
        return node;
    }
}
