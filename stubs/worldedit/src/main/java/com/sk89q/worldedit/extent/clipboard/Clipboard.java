// Stand-in for the WorldEdit API, not the real one: only what this project calls.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockState;

import java.util.Map;

/** Blocks copied from a world: a box of positions, air where nothing is listed, and the copy origin. */
public class Clipboard {
    private final Region region;
    private final BlockVector3 origin;
    private final Map<BlockVector3, BlockState> blocks;

    public Clipboard(Region region, BlockVector3 origin, Map<BlockVector3, BlockState> blocks) {
        this.region = region;
        this.origin = origin;
        this.blocks = blocks;
    }

    public Region getRegion() {
        return region;
    }

    public BlockVector3 getOrigin() {
        return origin;
    }

    public BlockVector3 getDimensions() {
        return region.getMaximumPoint().subtract(region.getMinimumPoint()).add(BlockVector3.at(1, 1, 1));
    }

    public BlockState getBlock(BlockVector3 position) {
        return blocks.getOrDefault(position, BlockState.AIR);
    }
}
