// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class Entity {
    private final UUID uniqueId;
    private final EntityType type;
    private Location location;
    private boolean removed;

    protected Entity(UUID uniqueId, EntityType type, Location location) {
        this.uniqueId = uniqueId;
        this.type = type;
        this.location = location.clone();
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public EntityType getType() {
        return type;
    }

    public String getName() {
        return type.name();
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Moves the entity, also into another world. */
    public boolean teleport(Location to) {
        if (to.getWorld() != location.getWorld() && !removed) {
            location.getWorld().removeEntity(this);
            to.getWorld().addEntity(this);
        }
        location = to.clone();
        // This stub always returns true; Paper's teleport can return false, for example for a
        // removed entity or one carrying passengers.
        return true;
    }

    public void remove() {
        removed = true;
        location.getWorld().removeEntity(this);
    }
}
