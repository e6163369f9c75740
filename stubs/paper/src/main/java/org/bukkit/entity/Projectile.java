// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Projectile extends Entity {
    public Projectile(Location location) {
        super(UUID.randomUUID(), EntityType.ARROW, location);
    }
}
