// Stand-in for the WorldEdit API, not the real one: only what this project calls.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

/** Pastes the clipboard so that its origin lands on the target position. */
public class PasteBuilder {
    private final Clipboard clipboard;
    private final EditSession target;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);
    private boolean ignoreAirBlocks;

    PasteBuilder(Clipboard clipboard, EditSession target) {
        this.clipboard = clipboard;
        this.target = target;
    }

    public PasteBuilder to(BlockVector3 position) {
        to = position;
        return this;
    }

    public PasteBuilder ignoreAirBlocks(boolean ignore) {
        ignoreAirBlocks = ignore;
        return this;
    }

    public Operation build() {
        return () -> {
            for (BlockVector3 pos : clipboard.getRegion()) {
                BlockState block = clipboard.getBlock(pos);
                if (!ignoreAirBlocks || !block.isAir()) {
                    target.setBlock(to.add(pos.subtract(clipboard.getOrigin())), block);
                }
            }
            return null;
        };
    }
}
