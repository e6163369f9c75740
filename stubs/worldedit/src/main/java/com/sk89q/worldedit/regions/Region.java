// Stand-in for the WorldEdit API, not the real one: only what this project calls.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A box between two corners (inclusive), walked x first, then z, then y. */
public class Region implements Iterable<BlockVector3> {
    private final BlockVector3 min;
    private final BlockVector3 max;

    public Region(BlockVector3 min, BlockVector3 max) {
        this.min = min;
        this.max = max;
    }

    public BlockVector3 getMinimumPoint() {
        return min;
    }

    public BlockVector3 getMaximumPoint() {
        return max;
    }

    @Override
    public Iterator<BlockVector3> iterator() {
        List<BlockVector3> points = new ArrayList<>();
        for (int y = min.y(); y <= max.y(); y++) {
            for (int z = min.z(); z <= max.z(); z++) {
                for (int x = min.x(); x <= max.x(); x++) {
                    points.add(BlockVector3.at(x, y, z));
                }
            }
        }
        return points.iterator();
    }
}
