// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory.meta.trim;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class TrimMaterial implements Keyed {
    /** The vanilla materials. */
    public static final List<TrimMaterial> VALUES = Arrays.stream(("quartz iron netherite redstone copper gold emerald"
            + " diamond lapis amethyst resin").split(" ")).map(TrimMaterial::new).toList();

    private final NamespacedKey key;

    private TrimMaterial(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
