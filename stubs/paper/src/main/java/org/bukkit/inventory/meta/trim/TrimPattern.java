// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory.meta.trim;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class TrimPattern implements Keyed {
    /** The vanilla patterns. */
    public static final List<TrimPattern> VALUES = Arrays.stream(("sentry dune coast wild ward eye vex tide snout rib spire"
            + " wayfinder shaper silence raiser host flow bolt").split(" ")).map(TrimPattern::new).toList();

    private final NamespacedKey key;

    private TrimPattern(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
