// Stand-in for the WorldEdit API, not the real one: only what this project calls.
package com.sk89q.worldedit.world.block;

public record BlockState(BlockType type) {
    public static final BlockState AIR = new BlockState(new BlockType("minecraft:air"));

    public BlockType getBlockType() {
        return type;
    }

    public boolean isAir() {
        return type.id().endsWith(":air") || type.id().endsWith("_air");
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
