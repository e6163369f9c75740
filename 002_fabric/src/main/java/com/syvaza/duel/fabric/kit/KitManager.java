/*
 * Equips a player with the kit that the config defines for a gamemode, then refills their health
 * and hunger. applyKit empties the inventory first, reads the kit section, and applies its keys in
 * a fixed order: armor, items, offhand, then fill-empty. Each item spec goes through buildItem,
 * which resolves the material and applies amount, enchantments and potion. Enchantments are looked
 * up through the player's registry access, which is passed down to every builder.
 */
package com.syvaza.duel.fabric.kit;

import com.syvaza.duel.fabric.ModContext;
import com.syvaza.duel.fabric.config.ConfigManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7871;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/** Applies gamemode kits from config to players, clearing their inventory first. */
public final class KitManager {

    /**
     * Used only to reach the ConfigManager on each applyKit call.
     */
    private final ModContext ctx;

    public KitManager(ModContext ctx) {
        this.ctx = ctx;
    }

    public void applyKit(class_3222 player, String gamemode) {
        // Clearing comes before the config lookup, so a gamemode with no kit section still leaves
        // the player emptied. It also returns before the health and hunger refill.
        clearInventory(player);
        ConfigManager config = ctx.getConfigManager();
        Map<String, Object> kit = config.getKitSection(gamemode);
        if (kit.isEmpty()) return;

        class_5455 access = player.method_56673();

        // Order matters: offhand runs after items, so an "offhand" key replaces a slot-40 item
        // entry. fill-empty runs last and so fills only slots that are still empty after
        // everything else.
        applyArmor(player, kit.get("armor"), access);
        applyItems(player, kit.get("items"), access);
        applyOffhand(player, kit.get("offhand"), access);
        applyFillEmpty(player, kit.get("fill-empty"), access);

        // Restore full health and hunger
        player.method_6033(player.method_6063());
        player.method_7344().method_7580(20);
        player.method_7344().method_7581(20.0f);
    }

    public void clearInventory(class_3222 player) {
        // After clearing the inventory, the field_6171 slot is set empty, and so is every slot
        // whose method_5925 is class_1305.field_6178.
        player.method_31548().method_5448();
        player.method_5673(class_1304.field_6171, class_1799.field_8037);
        for (class_1304 slot : class_1304.values()) {
            if (slot.method_5925() == class_1304.class_1305.field_6178) {
                player.method_5673(slot, class_1799.field_8037);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void applyArmor(class_3222 player, Object armorObj, class_5455 access) {
        // A missing or non-map "armor" value is ignored. Each of the four keys is optional,
        // because setArmor skips specs that build to an empty stack.
        if (!(armorObj instanceof Map)) return;
        Map<Object, Object> armor = (Map<Object, Object>) armorObj;
        setArmor(player, class_1304.field_6169, armor.get("helmet"), access);
        setArmor(player, class_1304.field_6174, armor.get("chestplate"), access);
        setArmor(player, class_1304.field_6172, armor.get("leggings"), access);
        setArmor(player, class_1304.field_6166, armor.get("boots"), access);
    }

    private void setArmor(class_3222 player, class_1304 slot, Object spec, class_5455 access) {
        class_1799 stack = buildItem(spec, access);
        if (!stack.method_7960()) {
            player.method_5673(slot, stack);
        }
    }

    @SuppressWarnings("unchecked")
    private void applyItems(class_3222 player, Object itemsObj, class_5455 access) {
        if (!(itemsObj instanceof List)) return;
        for (Object entry : (List<Object>) itemsObj) {
            if (!(entry instanceof Map)) continue;
            Map<Object, Object> map = (Map<Object, Object>) entry;
            // A missing or unparsable "slot" falls back to 0.
            int slot = toInt(map.get("slot"), 0);
            class_1799 stack = buildItem(map, access);
            if (stack.method_7960()) continue;
            // Slots 0 to 35 go into the inventory by index, and 40 goes to the same equipment slot
            // that applyOffhand uses. Any other value, such as 36 to 39 or a negative number,
            // drops the entry without an error.
            if (slot >= 0 && slot <= 8) {
                player.method_31548().method_5447(slot, stack);
            } else if (slot >= 9 && slot <= 35) {
                player.method_31548().method_5447(slot, stack);
            } else if (slot == 40) {
                player.method_5673(class_1304.field_6171, stack);
            }
        }
    }

    private void applyOffhand(class_3222 player, Object offhand, class_5455 access) {
        if (offhand == null) return;
        class_1799 stack = buildItem(offhand, access);
        if (!stack.method_7960()) {
            player.method_5673(class_1304.field_6171, stack);
        }
    }

    private void applyFillEmpty(class_3222 player, Object fillObj, class_5455 access) {
        if (fillObj == null) return;
        class_1799 filler;
        // A plain string is treated as a material name, with no amount or enchantments. A map is
        // built like any other item spec, and any other type disables filling.
        if (fillObj instanceof String s) {
            filler = itemFromMaterial(s);
        } else if (fillObj instanceof Map<?, ?> m) {
            filler = buildItem(m, access);
        } else {
            return;
        }
        if (filler.method_7960()) return;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (player.method_31548().method_5438(i).method_7960()) {
                // Each empty slot gets the result of method_7972 on the filler rather than the
                // filler itself, so slots do not share one stack object.
                player.method_31548().method_5447(i, filler.method_7972());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private class_1799 buildItem(Object spec, class_5455 access) {
        // Map specs support "material", "amount", "enchantments" and "potion". A string spec is
        // just a material name, and any other type yields an empty stack.
        if (spec instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) spec;
            String material = string(map.get("material"));
            if (material == null || material.equalsIgnoreCase("AIR")) {
                return class_1799.field_8037;
            }
            class_1799 stack = itemFromMaterial(material);
            int amount = toInt(map.get("amount"), 1);
            // Amounts below 1 are raised to 1, so "amount: 0" or "-3" gives a single item. A
            // non-numeric amount defaults to 1.
            stack.method_7939(Math.max(1, amount));

            Object ench = map.get("enchantments");
            if (ench instanceof Map) {
                applyEnchantments(stack, (Map<String, Object>) ench, access);
            }
            Object potion = map.get("potion");
            // The potion key is honoured only when the stack matches class_1802.field_8436. On any
            // other item it is ignored.
            if (potion != null && stack.method_31574(class_1802.field_8436)) {
                applyPotion(stack, map, potion, access);
            }
            return stack;
        }
        if (spec instanceof String s) {
            return itemFromMaterial(s);
        }
        return class_1799.field_8037;
    }

    private void applyEnchantments(class_1799 stack, Map<String, Object> enchMap, class_5455 access) {
        // Enchantments are collected into a fresh builder and then set on the stack as one
        // component. Keys that cannot be resolved are skipped silently, and a level that cannot be
        // parsed defaults to 1.
        class_9304.class_9305 mutable =
            new class_9304.class_9305(class_9304.field_49385);
        class_7225.class_7226<class_1887> lookup = access.method_46762(class_7924.field_41265);
        for (Map.Entry<String, Object> e : enchMap.entrySet()) {
            class_6880<class_1887> enchant = resolveEnchantment(lookup, e.getKey());
            if (enchant != null) {
                mutable.method_57547(enchant, toInt(e.getValue(), 1));
            }
        }
        stack.method_57379(class_9334.field_49633, mutable.method_57549());
    }

    private class_6880<class_1887> resolveEnchantment(class_7871<class_1887> lookup, String key) {
        // Keys are normalised first, so "Fire Aspect" becomes "fire_aspect"; a namespaced key such
        // as "minecraft:sharpness" keeps its namespace.
        String id = key.toLowerCase(Locale.ROOT).replace(' ', '_');
        class_5321<class_1887> byName = class_5321.method_29179(
            class_7924.field_41265,
            class_2960.method_60654(id));
        // The registry lookup runs first, so any enchantment id it knows works here, not only the
        // ones listed below.
        Optional<class_6880.class_6883<class_1887>> held = lookup.method_46746(byName);
        if (held.isPresent()) {
            return held.get();
        }
        // The fallback cases have no namespace, so "minecraft:sharpness" can only resolve through
        // the registry lookup above. An unknown name returns null.
        class_5321<class_1887> known = switch (id) {
            case "protection" -> class_1893.field_9111;
            case "sharpness" -> class_1893.field_9118;
            case "unbreaking" -> class_1893.field_9119;
            case "mending" -> class_1893.field_9101;
            case "efficiency" -> class_1893.field_9131;
            case "fire_aspect" -> class_1893.field_9124;
            case "knockback" -> class_1893.field_9121;
            case "sweeping", "sweeping_edge" -> class_1893.field_9115;
            case "looting" -> class_1893.field_9110;
            case "power" -> class_1893.field_9103;
            case "piercing" -> class_1893.field_9132;
            case "density" -> class_1893.field_50157;
            case "breach" -> class_1893.field_50158;
            case "wind_burst" -> class_1893.field_50159;
            case "respiration" -> class_1893.field_9127;
            case "aqua_affinity" -> class_1893.field_9105;
            case "swift_sneak" -> class_1893.field_38223;
            case "feather_falling" -> class_1893.field_9129;
            case "soul_speed" -> class_1893.field_23071;
            case "depth_strider" -> class_1893.field_9128;
            default -> null;
        };
        return known != null ? lookup.method_46747(known) : null;
    }

    private void applyPotion(class_1799 stack, Map<?, ?> itemMap, Object potionObj, class_5455 access) {
        // The level defaults to 1 when the item has no usable "level" key.
        int level = toInt(itemMap.get("level"), 1);
        String raw = String.valueOf(potionObj).toUpperCase(Locale.ROOT);
        // A "NAME:level" suffix overrides the item's "level" key, e.g. "strength:2" picks the
        // level-2 branch; an empty or unparsable suffix keeps the earlier level.
        if (raw.contains(":")) {
            // A limit of -1 keeps trailing empty strings, so "strength:" still yields a second
            // element. That makes parts[1] always present, and it parses as "" to the default.
            String[] parts = raw.split(":", -1);
            raw = parts[0];
            level = toInt(parts[1], level);
        }
        // Matching is done on the upper-cased name, so "speed" and "SPEED" behave the same.
        // FIRE_RESISTANCE ignores the level, and unknown names leave the stack without a potion
        // component.
        class_6880<class_1842> potion = switch (raw) {
            case "STRENGTH" -> level >= 2 ? class_1847.field_8993 : class_1847.field_8978;
            case "SPEED" -> level >= 2 ? class_1847.field_8966 : class_1847.field_9005;
            case "FIRE_RESISTANCE" -> class_1847.field_8987;
            case "INSTANT_HEALTH" -> level >= 2 ? class_1847.field_8980 : class_1847.field_8963;
            default -> null;
        };
        if (potion != null) {
            stack.method_57379(class_9334.field_49651, new class_1844(potion));
        }
    }

    private class_1799 itemFromMaterial(String material) {
        // Names are lower-cased before parsing, e.g. "DIAMOND_SWORD" becomes "diamond_sword".
        class_2960 id = class_2960.method_12829(material.toLowerCase(Locale.ROOT));
        // A name that does not parse as an id gives an empty stack, like an unknown id.
        if (id == null) {
            return class_1799.field_8037;
        }
        class_1792 item = class_7923.field_41178.method_10223(id);
        // A registry result equal to class_1802.field_8162 is also treated as unknown and gives an
        // empty stack.
        if (item == null || item == class_1802.field_8162) {
            return class_1799.field_8037;
        }
        return new class_1799(item);
    }

    private static String string(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private static int toInt(Object o, int def) {
        // Numbers are truncated, e.g. 2.7 gives 2. Strings must parse exactly, so " 3" with a
        // space falls back to def, as null does.
        if (o instanceof Number n) return n.intValue();
        try {
            return o != null ? Integer.parseInt(String.valueOf(o)) : def;
        } catch (NumberFormatException ex) {
            return def;
        }
    }
}
