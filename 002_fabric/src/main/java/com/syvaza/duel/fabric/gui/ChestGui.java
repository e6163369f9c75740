package com.syvaza.duel.fabric.gui;

import com.syvaza.duel.fabric.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * A six-row chest screen of buttons. Clicks never move items: a click on a button slot runs its action, any other
 * click does nothing.
 */
final class ChestGui {
    private final class_1277 inventory = new class_1277(54);
    private final Map<Integer, Runnable> actions = new HashMap<>();
    private final String title;

    ChestGui(String title) {
        this.title = title;
    }

    /** Unknown materials leave the slot empty; a null action makes a plain display item. */
    void setItem(int slot, String material, String name, List<String> lore, Runnable action) {
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(
            class_2960.method_60656(material.toLowerCase(Locale.ROOT))));
        if (stack.method_31574(class_1802.field_8162)) {
            return;
        }
        stack.method_57379(class_9334.field_49631, TextUtil.color(name));
        stack.method_57379(class_9334.field_49632, new class_9290(lore.stream().map(TextUtil::color).toList()));
        inventory.method_5447(slot, stack);
        if (action != null) {
            actions.put(slot, action);
        }
    }

    /** Empties every slot and drops every action, so the screen can be built again in place. */
    void clear() {
        inventory.method_5448();
        actions.clear();
    }

    void open(class_3222 player) {
        player.method_17355(new class_747((syncId, playerInventory, p) -> new class_1707(class_3917.field_17327,
            syncId, playerInventory, inventory, 6) {
            @Override
            public void method_7593(int slot, int button, class_1713 actionType, class_1657 clicker) {
                Runnable action = actions.get(slot);
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public class_1799 method_7601(class_1657 clicker, int slot) {
                return class_1799.field_8037;
            }
        }, TextUtil.color(title)));
    }
}
