// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.enchantments;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class Enchantment implements Keyed {
    /** The vanilla enchantments as key:max-level. */
    public static final List<Enchantment> VALUES = Arrays.stream(("protection:4 fire_protection:4 feather_falling:4"
            + " blast_protection:4 projectile_protection:4 respiration:3 aqua_affinity:1 thorns:3 depth_strider:3"
            + " frost_walker:2 binding_curse:1 soul_speed:3 swift_sneak:3 sharpness:5 smite:5 bane_of_arthropods:5"
            + " knockback:2 fire_aspect:2 looting:3 sweeping_edge:3 efficiency:5 silk_touch:1 unbreaking:3 fortune:3"
            + " power:5 punch:2 flame:1 infinity:1 luck_of_the_sea:3 lure:3 loyalty:3 impaling:5 riptide:3 channeling:1"
            + " multishot:1 quick_charge:3 piercing:4 mending:1 vanishing_curse:1 density:5 breach:4 wind_burst:3")
            .split(" ")).map(s -> new Enchantment(s.split(":")[0], Integer.parseInt(s.split(":")[1]))).toList();

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) {
        this.key = NamespacedKey.minecraft(key);
        this.maxLevel = maxLevel;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    /**
     * This gives the fixed level from VALUES; in Paper the level comes from the enchantment
     * registry, so data packs can change it.
     */
    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
