// Stand-in for Fabric API's UseItemCallback, not the real API: the first listener that does not pass decides.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

@FunctionalInterface
public interface UseItemCallback {
    Event<UseItemCallback> EVENT = Event.create(ls -> (player, world, hand) -> {
        for (UseItemCallback listener : ls) {
            class_1271<class_1799> result = listener.interact(player, world, hand);
            if (!result.isPass()) {
                return result;
            }
        }
        return class_1271.method_22430(player.method_5998(hand));
    });

    class_1271<class_1799> interact(class_1657 player, class_1937 world, class_1268 hand);
}
