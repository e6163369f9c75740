/*
 * Prints each rank tier under links.ranks as a name and link pair. Players then also get the lobby
 * GUI opened, while console senders get only the text list.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RanksCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public RanksCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        plugin.getMessages().send(sender, "&aRank Tiers:");
        // getKeys(false) returns only the direct child keys, so each key is one tier, and its name
        // and link are read from its own subsection. A missing name or link prints as null.
        plugin.getConfig().getConfigurationSection("links.ranks").getKeys(false).forEach(key -> {
            String name = plugin.getConfig().getString("links.ranks." + key + ".name");
            String link = plugin.getConfig().getString("links.ranks." + key + ".link");
            plugin.getMessages().sendLine(sender, " &7- &f" + name + " &8» &b" + link);
        });
        if (sender instanceof Player player) {
            plugin.getGuiManager().openLobby(player);
        }
        return true;
    }
}
