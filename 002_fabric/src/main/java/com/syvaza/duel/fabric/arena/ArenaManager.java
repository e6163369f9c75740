/*
 * Builds a new arena on each request by stamping a disc platform into a configured world at the
 * next slot position along the x axis, then returns an ArenaInstance describing it. Positions come
 * from an ever-increasing slot counter, which clearCache rewinds when the config is reloaded.
 */
package com.syvaza.duel.fabric.arena;

import com.syvaza.duel.fabric.ModContext;
import com.syvaza.duel.fabric.util.ServerTasks;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ArenaManager {
    private final ModContext ctx;
    /**
     * getAndIncrement hands each caller a distinct slot even when calls are concurrent.
     */
    private final AtomicInteger nextSlot = new AtomicInteger(0);

    public ArenaManager(ModContext ctx) {
        this.ctx = ctx;
    }

    public ArenaInstance createInstance(String gamemode) {
        MinecraftServer server = ctx.getServer();
        // Returns null before onServerStarted has stored the server, so callers must handle a null
        // arena.
        if (server == null) return null;
        String worldName = ctx.getConfigManager().getString("arena.world", "overworld");
        class_3218 level = ServerTasks.arenaLevel(server, worldName);
        int spacing = ctx.getConfigManager().getInt("arena.spacing", 500);
        int pasteY = ctx.getConfigManager().getInt("arena.paste-y", 100);
        int slot = nextSlot.getAndIncrement();
        // With the default spacing of 500 and paste-y of 100, slots 0, 1 and 2 give origins (0,
        // 100, 0), (500, 100, 0) and (1000, 100, 0).
        int offsetX = slot * spacing;
        class_2338 origin = new class_2338(offsetX, pasteY, 0);

        // Lay a circular bedrock platform one layer below the origin and clear the origin layer.
        int radius = ctx.getConfigManager().getInt("arena.fallback-platform-radius", 10);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                level.method_8501(origin.method_10069(dx, -1, dz), class_2246.field_9987.method_9564());
                level.method_8501(origin.method_10069(dx, 0, dz), class_2246.field_10124.method_9564());
            }
        }

        // Both spawns sit on the x axis at the origin plus or minus this offset, one block up; the
        // default of 8 stays inside the default radius-10 disc.
        int spawnOffset = ctx.getConfigManager().getInt("arena.fallback-spawn-offset", 8);
        class_243 spawn1 = class_243.method_24953(origin.method_10069(-spawnOffset, 1, 0));
        class_243 spawn2 = class_243.method_24953(origin.method_10069(spawnOffset, 1, 0));
        return new ArenaInstance(gamemode, level, origin, spawn1, spawn2, radius);
    }

    public void clearCache() {
        // Slots restart from 0 only when no match holds one, so new arenas never overlap a running
        // match.
        if (!ctx.getMatchManager().hasActiveMatches()) {
            nextSlot.set(0);
        }
    }
}
