/*
 * Takes a player out of whichever activity they are in, checking match, then queue, then the
 * layout kit editor, and acting only on the first that applies. Leaving a match goes through the
 * match manager's quit handling. Leaving the editor stops editing, closes the inventory and
 * returns the player to the lobby.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.gui.BaseGui;
import com.syvaza.duel.gui.LayoutEditorGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LeaveCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public LeaveCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders get no reply.
        if (sender instanceof Player player) {
            if (plugin.getMatchManager().isInMatch(player)) {
                plugin.getMatchManager().handleQuit(player);
                plugin.getMessages().send(player, "&cYou left the match.");
                return true;
            }
            if (plugin.getQueueManager().isInQueue(player)) {
                plugin.getQueueManager().leaveQueue(player);
                plugin.getMessages().send(player, "&aLeft the queue.");
                return true;
            }
            if (plugin.getLayoutEditManager().isEditing(player)) {
                BaseGui gui = plugin.getGuiManager().getOpenGui(player);
                if (gui instanceof LayoutEditorGui layoutGui) {
                    // The flag is set before closeInventory below, so the editor is already marked
                    // for discard when its inventory closes.
                    layoutGui.markDiscard();
                }
                // If the open GUI is not a LayoutEditorGui, editing is still stopped, just without
                // the discard flag.
                plugin.getLayoutEditManager().stopEditingSilent(player);
                player.closeInventory();
                plugin.getLobbyManager().sendToLobby(player);
                plugin.getMessages().send(player, "&aLeft the kit editor.");
                return true;
            }
            plugin.getMessages().send(player, "&7You are not in a queue or match.");
        }
        return true;
    }
}
