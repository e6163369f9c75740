// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends ArmorMeta {
    private static final long serialVersionUID = 1L;
    private static final Color DEFAULT = Color.fromRGB(0xA06540);

    private Color color;

    /** The undyed leather colour when none is set. */
    public Color getColor() {
        return color == null ? DEFAULT : color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
