/*
 * Describes one built duel arena (its world, origin, two spawn points and platform radius) and can
 * restore that area in place between uses.
 */
package com.syvaza.duel.fabric.arena;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

public final class ArenaInstance {
    private final String gamemode;
    private final class_3218 level;
    private final class_2338 origin;
    private final class_243 spawn1;
    private final class_243 spawn2;
    private final int radius;

    public ArenaInstance(String gamemode, class_3218 level, class_2338 origin, class_243 spawn1, class_243 spawn2, int radius) {
        this.gamemode = gamemode;
        this.level = level;
        this.origin = origin;
        this.spawn1 = spawn1;
        this.spawn2 = spawn2;
        this.radius = radius;
    }

    public String gamemode() { return gamemode; }
    public class_3218 level() { return level; }
    public class_2338 origin() { return origin; }
    public class_243 spawn1() { return spawn1; }
    public class_243 spawn2() { return spawn2; }

    /** Rebuilds the bedrock floor as created and clears the origin layer and the four above it. */
    public void reset() {
        // Uses the same disc test as ArenaManager.createInstance: with radius 10, offset (6, 8)
        // passes because 36 + 64 = 100 is not above 100, while (7, 8) gives 113 and is skipped.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                // Runs once, at dy = -1, placing class_2246.field_9987 one layer below the origin.
                for (int dy = -1; dy < 0; dy++) {
                    level.method_8501(origin.method_10069(dx, dy, dz), class_2246.field_9987.method_9564());
                }
                // Covers dy 0 to 4, five layers of class_2246.field_10124, whereas createInstance
                // set only the dy 0 layer.
                for (int dy = 0; dy <= 4; dy++) {
                    level.method_8501(origin.method_10069(dx, dy, dz), class_2246.field_10124.method_9564());
                }
            }
        }
    }
}
