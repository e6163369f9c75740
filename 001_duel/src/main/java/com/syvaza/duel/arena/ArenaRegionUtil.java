/*
 * Static helpers that wipe blocks or loose entities from a box around an arena center.
 * clearBeforePaste sizes the box from a schematic's dimensions plus padding, or from configured
 * radii when the clipboard has no region. clearFallbackArea sizes it from the bedrock platform
 * radius. Both pass the box to clearBox, which sets every non-air block to air without physics.
 * clearEntities removes only items, projectiles, experience orbs, falling blocks and primed TNT,
 * so players and mobs stay.
 */
package com.syvaza.duel.arena;

import com.syvaza.duel.SYVAZADuel;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;

public final class ArenaRegionUtil {

    private ArenaRegionUtil() {
    }

    /** Clears the blocks around the schematic footprint, with padding. */
    public static void clearBeforePaste(SYVAZADuel plugin, Location center, Clipboard clipboard) {
        int padding = plugin.getConfig().getInt("arena.clear-padding", 8);
        int radiusX;
        int radiusZ;
        int heightUp;
        int depthDown;

        if (clipboard != null && clipboard.getRegion() != null) {
            BlockVector3 dim = clipboard.getDimensions();
            // For a 41x20x41 schematic with padding 8, radiusX = 20+8 = 28, heightUp = 20+8+10 =
            // 38 and depthDown = 8+5 = 13, all measured from center.
            radiusX = (dim.x() / 2) + padding;
            radiusZ = (dim.z() / 2) + padding;
            heightUp = dim.y() + padding + 10;
            depthDown = padding + 5;
        } else {
            radiusX = plugin.getConfig().getInt("arena.clear-radius", 120);
            radiusZ = radiusX;
            heightUp = plugin.getConfig().getInt("arena.clear-height", 128);
            depthDown = plugin.getConfig().getInt("arena.clear-depth", 10);
        }

        clearBox(center, radiusX, radiusZ, heightUp, depthDown);
    }

    public static void clearFallbackArea(SYVAZADuel plugin, Location center) {
        // With the defaults the radius is 10+8 = 18, giving a 37x37 column from 15 below to 64
        // above center.
        int radius = plugin.getConfig().getInt("arena.fallback-platform-radius", 10)
                + plugin.getConfig().getInt("arena.clear-padding", 8);
        clearBox(center, radius, radius, 64, 15);
    }

    public static void clearBox(Location center, int radiusX, int radiusZ, int heightUp, int depthDown) {
        World world = center.getWorld();
        if (world == null) {
            return;
        }
        int cx = center.getBlockX();
        int cy = center.getBlockY();
        int cz = center.getBlockZ();

        // Bounds are inclusive, so a radius r spans 2r+1 blocks. Every block in the box is
        // visited, so the cost grows with its volume.
        for (int x = -radiusX; x <= radiusX; x++) {
            for (int z = -radiusZ; z <= radiusZ; z++) {
                for (int y = -depthDown; y <= heightUp; y++) {
                    Block block = world.getBlockAt(cx + x, cy + y, cz + z);
                    // Blocks that are already air are skipped, so only solid blocks get a setType
                    // call.
                    if (block.getType() != Material.AIR && block.getType() != Material.VOID_AIR) {
                        block.setType(Material.AIR, false);
                    }
                }
            }
        }
    }

    public static void clearEntities(Location center, int radiusX, int radiusZ, int heightUp, int depthDown) {
        World world = center.getWorld();
        if (world == null) {
            return;
        }
        int cx = center.getBlockX();
        int cy = center.getBlockY();
        int cz = center.getBlockZ();
        // The bounds reach half a block past the outer block edges. The last block, cx+radiusX,
        // ends at cx+radiusX+1, and maxX adds another 0.5.
        double minX = cx - radiusX - 0.5;
        double maxX = cx + radiusX + 1.5;
        double minY = cy - depthDown - 0.5;
        double maxY = cy + heightUp + 1.5;
        double minZ = cz - radiusZ - 0.5;
        double maxZ = cz + radiusZ + 1.5;

        // Scans every entity in the world and filters them by type and position.
        for (Entity entity : world.getEntities()) {
            if (!(entity instanceof Item)
                    && !(entity instanceof Projectile)
                    && !(entity instanceof ExperienceOrb)
                    && !(entity instanceof FallingBlock)
                    && !(entity instanceof TNTPrimed)) {
                continue;
            }
            Location loc = entity.getLocation();
            if (loc.getX() >= minX && loc.getX() <= maxX
                    && loc.getY() >= minY && loc.getY() <= maxY
                    && loc.getZ() >= minZ && loc.getZ() <= maxZ) {
                entity.remove();
            }
        }
    }
}
