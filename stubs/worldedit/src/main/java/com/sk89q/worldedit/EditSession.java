// Stand-in for the WorldEdit API, not the real one: only what this project calls.
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

/** Queues block changes and writes them into the world when closed. */
public class EditSession implements AutoCloseable {
    private final World world;
    private final Map<BlockVector3, BlockState> changes = new LinkedHashMap<>();

    EditSession(World world) {
        this.world = world;
    }

    public boolean setBlock(BlockVector3 position, BlockState block) {
        changes.put(position, block);
        return true;
    }

    /** Writes the queued changes; a block the server does not know is an error. */
    @Override
    public void close() {
        org.bukkit.World target = world.getBukkitWorld();
        changes.forEach((pos, block) -> {
            Material type = Material.matchMaterial(block.getBlockType().getId());
            if (type == null) {
                throw new IllegalArgumentException("Unknown block " + block);
            }
            target.getBlockAt(pos.x(), pos.y(), pos.z()).setType(type, false);
        });
        changes.clear();
    }
}
