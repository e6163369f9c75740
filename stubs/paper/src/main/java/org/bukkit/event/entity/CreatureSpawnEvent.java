// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event implements Cancellable {
    /**
     * Paper's SpawnReason has more constants than this, such as LIGHTNING and SLIME_SPLIT.
     */
    public enum SpawnReason {
        NATURAL, JOCKEY, CHUNK_GEN, SPAWNER, EGG, SPAWNER_EGG, BREEDING, BUILD_IRONGOLEM, BUILD_SNOWMAN, BUILD_WITHER,
        VILLAGE_DEFENSE, VILLAGE_INVASION, RAID, PATROL, REINFORCEMENTS, TRIAL_SPAWNER, COMMAND, CUSTOM, DEFAULT
    }

    private final LivingEntity entity;
    private final SpawnReason reason;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) {
        this.entity = entity;
        this.reason = reason;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public EntityType getEntityType() {
        return entity.getType();
    }

    public Location getLocation() {
        return entity.getLocation();
    }

    public SpawnReason getSpawnReason() {
        return reason;
    }
}
