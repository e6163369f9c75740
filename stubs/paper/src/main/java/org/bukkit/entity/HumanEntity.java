// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.InventoryHolder;

public abstract class HumanEntity extends LivingEntity implements InventoryHolder {
    protected HumanEntity(UUID uniqueId, Location location) {
        super(uniqueId, EntityType.PLAYER, location);
    }
}
