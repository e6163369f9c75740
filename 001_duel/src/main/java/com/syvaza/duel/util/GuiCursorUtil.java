package com.syvaza.duel.util;

import org.bukkit.entity.Player;

public final class GuiCursorUtil {

    private GuiCursorUtil() {
    }

    /**
     * Empties the item held on the cursor, so nothing picked up in a menu stays with the player.
     */
    public static void clearCursor(Player player) {
        player.setItemOnCursor(null);
    }
}
