package com.syvaza.duel.kit;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.gui.LayoutEditorGui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One layout edit session per player, keyed by UUID, holding the game mode being edited.
 */
public class LayoutEditManager {

    private final SYVAZADuel plugin;
    private final Map<UUID, String> sessions = new ConcurrentHashMap<>();

    public LayoutEditManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public void openEditor(Player player, String gamemode) {
        sessions.put(player.getUniqueId(), gamemode);
        plugin.getGuiManager().open(player, new LayoutEditorGui(plugin, player, gamemode));
    }

    public boolean isEditing(Player player) {
        return sessions.containsKey(player.getUniqueId());
    }

    public String getEditingGamemode(Player player) {
        return sessions.get(player.getUniqueId());
    }

    /**
     * The editor builds from the kit cache, which holds the edits handed over before the trim
     * screen opened. The kit put on the player for the trim screen gives way to the lobby items
     * again, as when the editor was first opened.
     */
    public void resumeEditor(Player player, String gamemode) {
        plugin.getLobbyManager().giveLobbyItems(player);
        openEditor(player, gamemode);
    }

    /**
     * The trim screen's Apply saves the player's live inventory as the kit, so the cached layout
     * being edited is put on the player first.
     */
    public void openTrim(Player player) {
        String gamemode = sessions.get(player.getUniqueId());
        if (gamemode == null) {
            return;
        }
        plugin.getKitManager().applyKitSync(player, gamemode);
        plugin.getKitManager().openTrimEditor(player, gamemode);
    }

    public void saveFromGui(Player player, ItemStack[] layout) {
        String gamemode = sessions.get(player.getUniqueId());
        if (gamemode == null) {
            return;
        }
        plugin.getKitManager().saveLayout(player, gamemode, layout);
        plugin.getMessages().send(player, "&aLayout saved for &f" + plugin.getGameModeManager().getDisplayName(gamemode) + "&a.");
    }

    /**
     * Called after a real close of the editor: the session ends and the lobby items come back.
     */
    public void finishEditor(Player player) {
        sessions.remove(player.getUniqueId());
        plugin.getLobbyManager().giveLobbyItems(player);
    }

    public void stopEditingSilent(Player player) {
        sessions.remove(player.getUniqueId());
    }
}
