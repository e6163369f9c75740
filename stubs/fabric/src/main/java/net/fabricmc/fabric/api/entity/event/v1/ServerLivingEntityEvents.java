// Stand-in for Fabric API's ServerLivingEntityEvents, not the real API.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
    /**
     * Only AFTER_DEATH exists; Fabric's ALLOW_DAMAGE and ALLOW_DEATH are absent.
     */
    public static final Event<AfterDeath> AFTER_DEATH = Event.create(ls -> (e, s) -> ls.forEach(l -> l.afterDeath(e, s)));

    private ServerLivingEntityEvents() {
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(class_1309 entity, class_1282 damageSource);
    }
}
