// Stand-in for the WorldEdit API, not the real one: only what this project calls.
package com.sk89q.worldedit.world.block;

/** A block id such as minecraft:red_concrete. */
public record BlockType(String id) {
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
