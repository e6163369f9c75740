package com.syvaza.duel.fabric.listener;

import com.syvaza.duel.fabric.ModContext;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class UseItemEvents {

    private UseItemEvents() {
    }

    public static void register(ModContext ctx) {
        // Turns held items that carry a "syvaza_action" tag into lobby actions. Uses on the
        // method_8608 side of the world, or by a player that is not a class_3222, pass through
        // unchanged.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (world.method_8608() || !(player instanceof class_3222 sp)) {
                return class_1271.method_22430(player.method_5998(hand));
            }
            class_1799 stack = player.method_5998(hand);
            // Items without a field_49628 component pass on untouched. Only stacks that carry one
            // are checked for a "syvaza_action" value.
            class_9279 data = stack.method_57824(class_9334.field_49628);
            if (data == null) {
                return class_1271.method_22430(stack);
            }
            class_2487 nbt = data.method_57461();
            String action = nbt.method_10558("syvaza_action");
            // Only a non-empty "syvaza_action" value triggers a lobby action, and the use is then
            // reported with method_22427 instead of passing on.
            if (!action.isEmpty()) {
                ctx.getLobbyManager().handleAction(sp, action);
                return class_1271.method_22427(stack);
            }
            return class_1271.method_22430(stack);
        });
    }
}
