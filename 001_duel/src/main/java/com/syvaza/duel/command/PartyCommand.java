/*
 * Routes /party subcommands to PartyManager. No arguments or "menu" opens the manage menu, and
 * anything unknown falls back to the help text. Subcommands that act on another player first need
 * args[1] to name an online player; a nested switch then picks the manager call. The leader check
 * for disband happens here, while the other actions pass straight to the manager.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.party.Party;
import com.syvaza.duel.party.PartyManager;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PartyCommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public PartyCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "&cPlayers only.");
            return true;
        }
        PartyManager parties = plugin.getPartyManager();
        if (args.length == 0 || args[0].equalsIgnoreCase("menu")) {
            parties.openManageMenu(player);
            return true;
        }
        // Lower-cased once, so both switches match any capitalisation of the subcommand.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "create" -> parties.createParty(player);
            case "leave" -> parties.leave(player);
            case "disband" -> {
                // Only a leader's own UUID finds a party here, as in togglePublic.
                Party party = parties.getPartyByLeader(player.getUniqueId());
                if (party == null) {
                    plugin.getMessages().send(player, "&cOnly the party leader can do this.");
                    return true;
                }
                parties.disband(party);
            }
            // Both words share one branch. "private" on a party that is not public stops with
            // "already PRIVATE". Every other case goes to togglePublic, including "public" and a
            // player with no party.
            case "public", "private" -> {
                Party party = parties.getParty(player);
                // "/p public" toggles, as the help line "open or close your party" reads.
                if (party != null && !party.isPublic() && sub.equals("private")) {
                    plugin.getMessages().send(player, "&7Your party is already &f" + sub.toUpperCase() + "&7.");
                    return true;
                }
                parties.togglePublic(player);
            }
            case "chat" -> {
                if (args.length < 2) {
                    plugin.getMessages().send(player, "/party chat <message>");
                    return true;
                }
                // Drops the word "chat" so only the message words are joined, e.g. "/party chat hi
                // all" sends "hi all".
                parties.chat(player, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            }
            case "invite", "join", "kick", "promote", "transfer", "demote" -> {
                if (args.length < 2) {
                    plugin.getMessages().send(player, "/party " + sub + " <player>");
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    plugin.getMessages().sendFormat(player, "errors.player-not-found");
                    return true;
                }
                switch (sub) {
                    case "invite" -> parties.invite(player, target);
                    case "join" -> parties.join(player, target);
                    case "kick" -> parties.kick(player, target);
                    case "promote" -> parties.promote(player, target);
                    case "transfer" -> parties.transfer(player, target);
                    // Only "demote" can reach this default: the outer case admits exactly six
                    // words, and the other five are matched above.
                    default -> parties.demote(player, target);
                }
            }
            default -> parties.sendPartyHelp(player);
        }
        return true;
    }
}
