/*
 * Places duel arenas in a configured world, each at its own X offset so matches don't overlap.
 * init picks the world, falling back to the first loaded one. It also makes one folder per game
 * mode and loads the schematic provider reflectively if FastAsyncWorldEdit is installed.
 * createInstance tries that provider first, and builds a bedrock platform when the provider is
 * absent or returns nothing. rollback and resetBetweenRounds forward to the instance's cleanup and
 * reset actions and ignore null instances.
 */
package com.syvaza.duel.arena;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.TaskUtil;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class ArenaManager {

    private final SYVAZADuel plugin;
    /**
     * Incremented once per createInstance call, and its value times arena.spacing gives each
     * arena's X coordinate. The same counter is passed into both counter slots of the schematic
     * loader's constructor.
     */
    private final AtomicInteger matchCounter = new AtomicInteger(0);
    private World arenaWorld;
    /**
     * Stays null when FAWE is absent or loading failed, and createInstance then builds the bedrock
     * fallback every time.
     */
    private ArenaSchematicProvider faweLoader;

    public ArenaManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public void init() {
        String worldName = plugin.getConfig().getString("arena.world", "duel_arenas");
        arenaWorld = Bukkit.getWorld(worldName);
        // If the configured world isn't loaded, the first loaded world is used. If no world
        // exists, arenaWorld stays null and resolveArenaWorld checks again on each createInstance.
        if (arenaWorld == null && !Bukkit.getWorlds().isEmpty()) {
            arenaWorld = Bukkit.getWorlds().get(0);
            plugin.getLogger().warning("Arena world '" + worldName + "' not found — using '" + arenaWorld.getName() + "'.");
        } else if (arenaWorld == null) {
            plugin.getLogger().warning("No worlds loaded — arenas unavailable until a world exists.");
        }

        File arenaFolder = new File(plugin.getDataFolder(), plugin.getConfig().getString("arena.folder", "arenas"));
        arenaFolder.mkdirs();
        // One subfolder per configured game mode, which is where FaweArenaLoader looks for
        // schematic files.
        for (String gamemode : plugin.getConfigManager().getGameModes().keySet()) {
            new File(arenaFolder, gamemode).mkdirs();
        }

        loadFaweSupport();
    }

    private void loadFaweSupport() {
        if (Bukkit.getPluginManager().getPlugin("FastAsyncWorldEdit") == null) {
            plugin.getLogger().info("FastAsyncWorldEdit not installed — duels use bedrock platform arenas.");
            return;
        }
        try {
            // Loaded reflectively so WorldEdit classes are only touched when FAWE is present.
            Class<?> loaderClass = Class.forName("com.syvaza.duel.arena.FaweArenaLoader",
                    false, plugin.getClass().getClassLoader());
            // The constructor is looked up as (plugin, AtomicInteger, AtomicInteger). Any
            // Throwable, including a missing class, is logged and leaves faweLoader null.
            faweLoader = (ArenaSchematicProvider) loaderClass
                    .getConstructor(SYVAZADuel.class, AtomicInteger.class, AtomicInteger.class)
                    .newInstance(plugin, matchCounter, matchCounter);
            plugin.getLogger().info("FAWE schematic arenas enabled (elopractice-style).");
        } catch (Throwable ex) {
            plugin.getLogger().warning("FAWE present but schematic loader failed: " + ex.getMessage());
        }
    }

    public ArenaInstance createInstance(String gamemode) {
        World world = resolveArenaWorld();
        if (world == null) {
            return null;
        }

        int spacing = plugin.getConfig().getInt("arena.spacing", 500);
        // With the default spacing of 500, the first arena is at x=500 and the second at x=1000. Z
        // is always 0, and the counter never decreases, so positions keep moving along X.
        int xOffset = matchCounter.incrementAndGet() * spacing;
        int pasteY = plugin.getConfig().getInt("arena.paste-y", 100);
        Location center = new Location(world, xOffset, pasteY, 0);

        // An empty result (no schematics, unknown format, or a read or paste error) falls through
        // to the bedrock platform.
        if (faweLoader != null) {
            Optional<ArenaInstance> fromSchematic = faweLoader.createFromSchematic(gamemode, world, center);
            if (fromSchematic.isPresent()) {
                return fromSchematic.get();
            }
        }

        return createFallbackPlatform(gamemode, center);
    }

    /**
     * Looks the world up again at call time in case none was loaded during init. Returns null when
     * there are still no worlds.
     */
    private World resolveArenaWorld() {
        if (arenaWorld != null) {
            return arenaWorld;
        }
        return Bukkit.getWorlds().isEmpty() ? null : Bukkit.getWorlds().get(0);
    }

    private ArenaInstance createFallbackPlatform(String gamemode, Location center) {
        // Clears the area first so blocks from an earlier arena at this offset don't remain.
        ArenaRegionUtil.clearFallbackArea(plugin, center);
        createBedrockPlatform(center);

        int offset = plugin.getConfig().getInt("arena.fallback-spawn-offset", 8);
        // The spawns face each other across the center. With offset 8 and center (500,100,0), they
        // are at (492,101,0.5) and (508,101,0.5), one block above the floor.
        Location spawn1 = center.clone().add(-offset, 1, 0.5);
        Location spawn2 = center.clone().add(offset, 1, 0.5);

        // A separate copy captured by the reset and cleanup lambdas, apart from the Location
        // stored in the instance.
        Location finalCenter = center.clone();
        // The reset clears the area, relays the floor, then removes loose entities within the
        // platform radius plus 8 blocks horizontally, from 15 below to 64 above center.
        Runnable reset = () -> TaskUtil.sync(plugin, () -> {
            ArenaRegionUtil.clearFallbackArea(plugin, finalCenter);
            createBedrockPlatform(finalCenter);
            ArenaRegionUtil.clearEntities(finalCenter,
                    plugin.getConfig().getInt("arena.fallback-platform-radius", 10) + 8,
                    plugin.getConfig().getInt("arena.fallback-platform-radius", 10) + 8,
                    64, 15);
        });
        // Cleanup only strips bedrock from the floor layer, and other blocks in the cleared area
        // are left as they are.
        Runnable cleanup = () -> TaskUtil.sync(plugin, () -> removeBedrockPlatform(finalCenter));
        return new ArenaInstance("fallback", gamemode, center, spawn1, spawn2, reset, cleanup);
    }

    /**
     * Lays a square floor one block below center, 2*radius+1 blocks wide, so the default radius of
     * 10 gives 21x21. Passing false to setType skips physics updates.
     */
    private void createBedrockPlatform(Location center) {
        World world = center.getWorld();
        if (world == null) {
            return;
        }
        int cx = center.getBlockX();
        int cy = center.getBlockY();
        int cz = center.getBlockZ();
        int radius = plugin.getConfig().getInt("arena.fallback-platform-radius", 10);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                world.getBlockAt(cx + x, cy - 1, cz + z).setType(Material.BEDROCK, false);
            }
        }
    }

    /**
     * Only bedrock is turned to air, so other blocks in the floor layer stay.
     */
    private void removeBedrockPlatform(Location center) {
        World world = center.getWorld();
        if (world == null) {
            return;
        }
        int cx = center.getBlockX();
        int cy = center.getBlockY();
        int cz = center.getBlockZ();
        int radius = plugin.getConfig().getInt("arena.fallback-platform-radius", 10);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                Block block = world.getBlockAt(cx + x, cy - 1, cz + z);
                if (block.getType() == Material.BEDROCK) {
                    block.setType(Material.AIR, false);
                }
            }
        }
    }

    public void rollback(ArenaInstance instance) {
        if (instance == null) return;
        instance.remove();
    }

    /** Reset arena between rounds without full removal. */
    public void resetBetweenRounds(ArenaInstance instance) {
        if (instance == null) return;
        instance.resetArena();
    }
}
