// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory.meta;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.inventory.meta.trim.ArmorTrim;

/**
 * ArmorMeta is a class in this stub, where Paper's ArmorMeta is an interface extending ItemMeta.
 */
public class ArmorMeta extends ItemMeta {
    private static final long serialVersionUID = 1L;

    private String trimMaterial;
    private String trimPattern;

    public boolean hasTrim() {
        return trimMaterial != null;
    }

    public ArmorTrim getTrim() {
        return trimMaterial == null ? null : new ArmorTrim(Registry.TRIM_MATERIAL.get(NamespacedKey.fromString(trimMaterial)),
                Registry.TRIM_PATTERN.get(NamespacedKey.fromString(trimPattern)));
    }

    public void setTrim(ArmorTrim trim) {
        trimMaterial = trim == null ? null : trim.getMaterial().getKey().toString();
        trimPattern = trim == null ? null : trim.getPattern().getKey().toString();
    }
}
