/*
 * Turns two spawn Locations in place so each looks toward the other, using the vector between
 * them.
 */
package com.syvaza.duel.util;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Utility for arena spawn orientation.
 */
public final class SpawnUtil {

    private SpawnUtil() {
    }

    public static void faceOpponents(Location spawn1, Location spawn2) {
        if (spawn1 == null || spawn2 == null || spawn1.getWorld() == null || spawn2.getWorld() == null) {
            return;
        }
        // Spawns within about 0.71 blocks of each other (squared distance 0.5) are left as they
        // are.
        if (spawn1.distanceSquared(spawn2) <= 0.5) {
            return;
        }

        Vector toTwo = spawn2.toVector().subtract(spawn1.toVector());
        Vector toOne = spawn1.toVector().subtract(spawn2.toVector());
        spawn1.setDirection(toTwo);
        spawn2.setDirection(toOne);
    }
}
