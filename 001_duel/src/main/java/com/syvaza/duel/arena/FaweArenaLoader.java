/*
 * Builds arenas from WorldEdit schematic files under the arena folder, one subfolder per game
 * mode. createFromSchematic picks a random .schem or .schematic file, reads it into a clipboard,
 * clears space, and pastes it at center while skipping air. It then finds the two spawns by
 * scanning the clipboard for the configured marker blocks. The reset action clears, repastes the
 * same clipboard with air included, and removes loose entities. Cleanup clears a fixed box sized
 * by arena.clear-radius, and any failure is logged and returned as empty.
 */
package com.syvaza.duel.arena;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.TaskUtil;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.session.ClipboardHolder;

import java.io.File;
import java.io.FileInputStream;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;

public class FaweArenaLoader implements ArenaSchematicProvider {

    private final SYVAZADuel plugin;

    public FaweArenaLoader(SYVAZADuel plugin, AtomicInteger gridX, AtomicInteger gridZ) {
        this.plugin = plugin;
    }

    @Override
    public Optional<ArenaInstance> createFromSchematic(String gamemode, World world, Location center) {
        File folder = new File(plugin.getDataFolder(),
                plugin.getConfig().getString("arena.folder", "arenas") + "/" + gamemode);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // listFiles returns null if the folder can't be read, and both null and no matching files
        // give an empty result.
        File[] schematics = folder.listFiles(f -> f.getName().endsWith(".schem") || f.getName().endsWith(".schematic"));
        if (schematics == null || schematics.length == 0) {
            return Optional.empty();
        }

        // A new Random picks uniformly among the matching files, so the same game mode can produce
        // different arenas.
        File schematic = schematics[new Random().nextInt(schematics.length)];
        try {
            // An unrecognised file format gives an empty result instead of an exception.
            ClipboardFormat format = ClipboardFormats.findByFile(schematic);
            if (format == null) {
                return Optional.empty();
            }

            Clipboard clipboard;
            // The stream and reader are closed even if reading throws. The clipboard stays in
            // memory and is reused by every reset.
            try (FileInputStream in = new FileInputStream(schematic); ClipboardReader reader = format.getReader(in)) {
                clipboard = reader.read();
            }

            BlockVector3 pasteAt = BlockVector3.at(center.getBlockX(), center.getBlockY(), center.getBlockZ());

            // Clearing first removes leftovers from earlier arenas at this offset, so skipping air
            // in the paste still leaves empty space where the schematic has air.
            ArenaRegionUtil.clearBeforePaste(plugin, center, clipboard);
            pasteSchematic(clipboard, world, pasteAt, true);

            // The markers are lowercased for findSpawn's substring match, and the defaults are red
            // and blue concrete.
            String p1Marker = plugin.getConfig().getString("arena.spawn-detection.player1-block", "RED_CONCRETE").toLowerCase();
            String p2Marker = plugin.getConfig().getString("arena.spawn-detection.player2-block", "BLUE_CONCRETE").toLowerCase();
            Location spawn1 = findSpawn(center, clipboard, p1Marker, world);
            Location spawn2 = findSpawn(center, clipboard, p2Marker, world);

            Location finalCenter = center.clone();
            // Read once here, so the cleanup box keeps this size even if the config changes later.
            int clearRadius = plugin.getConfig().getInt("arena.clear-radius", 120);
            Runnable reset = () -> TaskUtil.sync(plugin, () -> {
                ArenaRegionUtil.clearBeforePaste(plugin, finalCenter, clipboard);
                try {
                    // Air is included on repaste. If the paste fails, the error is logged and
                    // entity clearing still runs.
                    pasteSchematic(clipboard, world, pasteAt, false);
                } catch (Exception ex) {
                    plugin.getLogger().warning("Arena round reset failed: " + ex.getMessage());
                }
                ArenaRegionUtil.clearEntities(finalCenter, clearRadius, clearRadius, 128, 10);
            });
            // Cleanup clears a square 2r+1 blocks wide (241 with the default 120), from 10 below
            // to 128 above center, whatever the schematic's size.
            Runnable cleanup = () -> TaskUtil.sync(plugin, () ->
                    ArenaRegionUtil.clearBox(finalCenter, clearRadius, clearRadius, 128, 10));

            return Optional.of(new ArenaInstance(schematic.getName(), gamemode, center.clone(), spawn1, spawn2, reset, cleanup));
        } catch (Exception ex) {
            plugin.getLogger().severe("Failed to paste arena: " + ex.getMessage());
            return Optional.empty();
        }
    }

    private void pasteSchematic(Clipboard clipboard, World world, BlockVector3 at, boolean ignoreAir) throws Exception {
        // Operations.complete runs the paste fully, and the session is closed when the try block
        // exits.
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(BukkitAdapter.adapt(world))) {
            Operation operation = new ClipboardHolder(clipboard)
                    .createPaste(editSession)
                    .to(at)
                    .ignoreAirBlocks(ignoreAir)
                    .build();
            Operations.complete(operation);
        }
    }

    /** Finds the first marker block in the schematic and returns the spot above it in the pasted arena. */
    private Location findSpawn(Location center, Clipboard clipboard, String marker, World world) {
        // With no region, the spawn falls back to the block above center.
        if (clipboard.getRegion() == null) {
            return center.clone().add(0.5, 1, 0.5);
        }
        // The region's iteration order decides which marker wins when there are several. A missing
        // marker puts that spawn on the same center fallback.
        for (BlockVector3 vec : clipboard.getRegion()) {
            // Case-insensitive substring match, so any block type whose name contains the marker
            // counts.
            String type = clipboard.getBlock(vec).getBlockType().toString().toLowerCase();
            if (type.contains(marker.toLowerCase())) {
                // The offset is taken from the clipboard origin, which the paste placed at center.
                // A marker at origin+(5,0,-3) with center (500,100,0) gives a spawn at
                // (505.5,101,-2.5), standing on the marker.
                BlockVector3 offset = vec.subtract(clipboard.getOrigin());
                return center.clone().add(offset.x() + 0.5, offset.y() + 1, offset.z() + 0.5);
            }
        }
        return center.clone().add(0.5, 1, 0.5);
    }
}
