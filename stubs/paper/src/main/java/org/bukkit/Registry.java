// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionEffectType;

/** Game objects by key. */
public final class Registry<T extends Keyed> {
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Enchantment.VALUES);
    public static final Registry<TrimPattern> TRIM_PATTERN = new Registry<>(TrimPattern.VALUES);
    public static final Registry<TrimMaterial> TRIM_MATERIAL = new Registry<>(TrimMaterial.VALUES);
    public static final Registry<PotionEffectType> EFFECT = new Registry<>(PotionEffectType.VALUES);

    private final Map<NamespacedKey, T> byKey = new LinkedHashMap<>();

    /**
     * Holds only its type's VALUES list; Paper fills registries from the server's game data.
     */
    private Registry(List<T> values) {
        values.forEach(v -> byKey.put(v.getKey(), v));
    }

    public T get(NamespacedKey key) {
        return byKey.get(key);
    }
}
