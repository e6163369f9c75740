// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory.meta.trim;

public class ArmorTrim {
    private final TrimMaterial material;
    private final TrimPattern pattern;

    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        if (material == null || pattern == null) {
            throw new IllegalArgumentException("Material and pattern must not be null");
        }
        this.material = material;
        this.pattern = pattern;
    }

    public TrimMaterial getMaterial() {
        return material;
    }

    public TrimPattern getPattern() {
        return pattern;
    }
}
