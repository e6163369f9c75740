/*
 * Supplies an arena built from a schematic at a given center, or an empty Optional when none can
 * be built.
 */
package com.syvaza.duel.arena;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.World;

public interface ArenaSchematicProvider {
    Optional<ArenaInstance> createFromSchematic(String gamemode, World world, Location center);
}
