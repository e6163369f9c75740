/*
 * Keeps one current GUI per player, keyed by UUID, plus a set of players who are moving between
 * GUIs. open is the usual entry point: it clears the cursor, marks the player as switching,
 * records the new GUI in place of any earlier entry, and then opens it.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.GuiCursorUtil;
import com.syvaza.duel.util.TaskUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class GuiManager {

    private final SYVAZADuel plugin;
    private final Map<UUID, BaseGui> openGuis = new HashMap<>();
    private final Set<UUID> switchingGui = new HashSet<>();

    public GuiManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public void openLobby(Player player) {
        open(player, new LobbyGui(plugin, player));
    }

    public void open(Player player, BaseGui gui) {
        GuiCursorUtil.clearCursor(player);
        switchingGui.add(player.getUniqueId());
        register(player, gui);
        gui.open();
        // The switching mark is set before gui.open() and cleared through TaskUtil.sync after it,
        // so isSwitching reports true while the new view opens.
        TaskUtil.sync(plugin, () -> switchingGui.remove(player.getUniqueId()));
    }

    public void register(Player player, BaseGui gui) {
        openGuis.put(player.getUniqueId(), gui);
    }

    public void unregister(Player player) {
        openGuis.remove(player.getUniqueId());
    }

    public boolean isSwitching(Player player) {
        return switchingGui.contains(player.getUniqueId());
    }

    public BaseGui getOpenGui(Player player) {
        return openGuis.get(player.getUniqueId());
    }
}
