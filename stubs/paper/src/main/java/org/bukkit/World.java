// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** Blocks are kept sparsely: only positions set to something other than air are stored. */
public class World {
    private final String name;
    private final Map<Long, Material> blocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private Location spawn;

    public World(String name) {
        this.name = name;
        this.spawn = new Location(this, 0.5, 64, 0.5);
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public Location getSpawnLocation() {
        return spawn.clone();
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item entity = new Item(location, item);
        addEntity(entity);
        return entity;
    }

    /** Host side: the block store behind {@link Block}. */
    public Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(key(x, y, z), Material.AIR);
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        if (type.isAir()) {
            blocks.remove(key(x, y, z));
        } else {
            blocks.put(key(x, y, z), type);
        }
    }

    /** Host side: entities enter and leave the world through these. */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    @Override
    public String toString() {
        return "World{name=" + name + "}";
    }
}
