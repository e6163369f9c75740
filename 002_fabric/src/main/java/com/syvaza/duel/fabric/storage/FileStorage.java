/*
 * Keeps one JSON text per player UUID, stored as <uuid>.json in a profiles folder under the data
 * directory. init must run before the first save, because saveProfile does not create the folder.
 * loadProfile returns null both for a missing file and for a read error, so callers cannot tell
 * the two apart. close does nothing.
 */
package com.syvaza.duel.fabric.storage;

import com.syvaza.duel.fabric.SYVAZADuelFabric;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public final class FileStorage {
    private final Path dataDir;
    private final Path profilesDir;

    public FileStorage(Path dataDir) {
        this.dataDir = dataDir;
        this.profilesDir = dataDir.resolve("profiles");
    }

    public void init() throws IOException {
        Files.createDirectories(profilesDir);
    }

    public void close() {
    }

    public String loadProfile(UUID uuid) {
        Path file = profilesDir.resolve(uuid + ".json");
        if (!Files.exists(file)) {
            return null;
        }

        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            return null;
        }
    }

    public void saveProfile(UUID uuid, String json) {
        Path file = profilesDir.resolve(uuid + ".json");
        try {
            // writeString creates the file or truncates an existing one, so each save replaces the
            // previous profile for that UUID.
            Files.writeString(file, json, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // A failed save is logged rather than passed over in silence.
            SYVAZADuelFabric.LOGGER.error("Failed to save profile {}", uuid, ex);
        }
    }
}
