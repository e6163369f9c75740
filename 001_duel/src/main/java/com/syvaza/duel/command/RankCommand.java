/*
 * Lists the rank tiers defined in the "ranks" config list, printing each tier's name and its raw
 * elo-thresholds value. It ends with the configured starting Elo, which is 1000 if unset.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;

import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class RankCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public RankCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        plugin.getMessages().send(sender, "&b&lRank Tiers");
        List<Map<?, ?>> ranks = plugin.getConfig().getMapList("ranks");
        for (Object obj : ranks) {
            // Skips entries that are not maps, that is, list items that are not key/value
            // sections.
            if (!(obj instanceof Map<?, ?> map)) {
                continue;
            }
            // String.valueOf turns a missing name into the text "null" instead of failing.
            String name = String.valueOf(map.get("name"));
            Object thresholds = map.get("elo-thresholds");
            // thresholds is printed through its toString, so a list shows in bracket form, such as
            // [1000, 1200].
            plugin.getMessages().sendLine(sender, " &e" + name + " &7— thresholds: &f" + thresholds);
        }
        plugin.getMessages().send(sender, "&7Starting Elo: &f" + plugin.getConfig().getInt("elo.starting", 1000));
        return true;
    }
}
