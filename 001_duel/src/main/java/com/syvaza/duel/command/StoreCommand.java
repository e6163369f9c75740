/*
 * Opens the store GUI for players. Any other sender gets the links.store config text instead,
 * which is empty if unset.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.gui.StoreGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StoreCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public StoreCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            plugin.getGuiManager().open(player, new StoreGui(plugin, player));
        } else {
            plugin.getMessages().send(sender, "Store: " + plugin.getConfig().getString("links.store", ""));
        }
        return true;
    }
}
