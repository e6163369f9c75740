/*
 * Stores one spawn point as pretty-printed JSON in spawn.json under the given config directory,
 * and later moves a player to it. setSpawn overwrites the whole file with the world id,
 * coordinates, yaw and pitch taken from a player. teleportToSpawn returns quietly until that file
 * exists, then reads it back into a map and passes the values and the matching world to
 * method_14251. The file path is the only state the two methods share.
 */
package com.syvaza.duel.fabric.spawn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class SpawnManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path spawnFile;

    public SpawnManager(Path configDir) {
        this.spawnFile = configDir.resolve("spawn.json");
    }

    public void setSpawn(class_3222 player) {
        // Map.of throws on a null value, and each call replaces the file, so only the latest spawn
        // is kept.
        Map<String, Object> data = Map.of(
                "world", player.method_51469().method_27983().method_29177().toString(),
                "x", player.method_23317(),
                "y", player.method_23318(),
                "z", player.method_23321(),
                "yaw", player.method_36454(),
                "pitch", player.method_36455());

        try {
            // The config directory may not exist yet; createDirectories does nothing when it
            // already does.
            Files.createDirectories(spawnFile.getParent());
            Files.writeString(spawnFile, GSON.toJson(data), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // A failed write reaches the caller instead of passing as a saved spawn.
            throw new UncheckedIOException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    public void teleportToSpawn(class_3222 player) {
        if (!Files.exists(spawnFile)) {
            return;
        }
        try {
            String json = Files.readString(spawnFile, StandardCharsets.UTF_8);
            // Gson reads untyped JSON numbers as Double and returns null for an empty file, which
            // is why the null check below is needed.
            Map<String, Object> data = GSON.fromJson(json, Map.class);
            if (data == null) {
                return;
            }

            // A missing or non-numeric field becomes 0 through dbl, so a file without "y" puts the
            // player at y = 0.0.
            double x = dbl(data.get("x"));
            double y = dbl(data.get("y"));
            double z = dbl(data.get("z"));
            float yaw = (float) dbl(data.get("yaw"));
            float pitch = (float) dbl(data.get("pitch"));

            // The saved world is looked up among the server's worlds; the player's own world is
            // kept when none matches.
            class_3218 level = player.method_51469();
            for (class_3218 saved : player.method_5682().method_3738()) {
                // Worlds are matched on the full id string, the same form setSpawn wrote.
                if (saved.method_27983().method_29177().toString().equals(data.get("world"))) {
                    level = saved;
                }
            }
            player.method_14251(level, x, y, z, yaw, pitch);
        } catch (IOException ignored) {
        }
    }

    private static double dbl(Object o) {
        return o instanceof Number n ? n.doubleValue() : 0.0D;
    }
}
