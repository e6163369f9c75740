// Stand-in for the WorldEdit API, not the real one: only what this project calls.
package com.sk89q.worldedit.world;

/** A WorldEdit view of a server world. */
public class World {
    private final org.bukkit.World world;

    public World(org.bukkit.World world) {
        this.world = world;
    }

    /** Stand-in side: the server world behind it. */
    public org.bukkit.World getBukkitWorld() {
        return world;
    }
}
