/*
 * Sends the "Server Rules" header and then each string of the "rules" config list as its own line.
 * With an empty or missing list, only the header appears.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class RulesCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public RulesCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        plugin.getMessages().send(sender, "&c&lServer Rules");
        for (String line : plugin.getConfig().getStringList("rules")) {
            plugin.getMessages().sendLine(sender, " &7» " + line);
        }
        return true;
    }
}
