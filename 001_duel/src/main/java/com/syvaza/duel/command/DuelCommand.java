/*
 * Handles duel challenges between players. "/duel <player> [gamemode] [rounds]" checks the target
 * and the options, checks the target's invite settings, and stores a pending request. "/duel
 * accept <player>" matches that request and hands both players to the match manager as an unranked
 * direct duel. pendingByTarget is the only state, and it links the two commands.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.profile.PlayerSettings;
import com.syvaza.duel.queue.QueueType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DuelCommand implements CommandExecutor {
    private final SYVAZADuel plugin;
    /**
     * Keyed by the challenged player, so each target holds at most one request. A second challenge
     * to the same target, from anyone, replaces the first, and an entry leaves the map only on a
     * matching accept.
     */
    private final Map<UUID, DuelRequest> pendingByTarget = new HashMap<>();

    public DuelCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders get no reply. Returning true in every branch keeps Bukkit from
        // printing the command's usage text.
        if (!(sender instanceof Player player)) {
            return true;
        }
        if (args.length == 0) {
            plugin.getMessages().send(player, "/duel <player> [gamemode] [rounds] | /duel accept <player>");
            return true;
        }
        if (args[0].equalsIgnoreCase("accept")) {
            if (args.length < 2) {
                plugin.getMessages().send(player, "/duel accept <player>");
                return true;
            }
            acceptDuel(player, args[1]);
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            plugin.getMessages().sendFormat(player, "errors.player-not-found");
            return true;
        }
        // Challenging yourself is ignored without any message.
        if (target.equals(player)) {
            return true;
        }
        String gamemode = "sword";
        int rounds = plugin.getMatchManager().defaultRounds();
        // The second argument is either a gamemode or, if not a valid one, the round count.
        if (args.length > 1) {
            // For example, "/duel Steve axe 5" gives gamemode axe and 5 rounds when axe is valid,
            // while "/duel Steve 3" keeps sword and reads 3 as the round count. A third argument
            // is read only after a valid gamemode.
            if (plugin.getGameModeManager().isValid(args[1])) {
                gamemode = args[1];
                if (args.length > 2) {
                    rounds = parseRounds(args[2], player);
                }
            } else {
                rounds = parseRounds(args[1], player);
            }
        }
        // args[1] is only taken when it is valid, so this check can fail only when the default
        // "sword" is not itself a valid gamemode.
        if (!plugin.getGameModeManager().isValid(gamemode)) {
            plugin.getMessages().send(player, "&cInvalid gamemode.");
            return true;
        }
        // These are effectively final copies, so the asynchronous friends-list callback can
        // capture them.
        int finalRounds = rounds;
        String finalGamemode = gamemode;
        PlayerProfile targetProfile = plugin.getProfileManager().require(target);
        // Friends-only is checked before do-not-disturb, so a friends-only target is not also
        // checked for do-not-disturb. The friends lookup completes later, and the request is sent
        // from its callback.
        if (targetProfile.getSettings().getDuelRequests() == PlayerSettings.InviteSetting.FRIENDS_ONLY) {
            plugin.getStorage().getFriends(target.getUniqueId()).thenAccept(friends -> {
                if (!friends.contains(player.getUniqueId())) {
                    plugin.getMessages().send(player, "&cThat player only accepts duels from friends.");
                    return;
                }
                sendRequest(player, target, finalGamemode, finalRounds);
            });
        } else if (targetProfile.getSettings().getStatus() == PlayerSettings.PlayerStatus.DO_NOT_DISTURB) {
            plugin.getMessages().send(player, "&cThat player is do not disturb.");
        } else {
            sendRequest(player, target, gamemode, rounds);
        }
        return true;
    }

    /**
     * Falls back to the match manager's default rounds, with a message, when the text is not an
     * integer or lies outside 1..max. With the default max of 10, "0", "11" and "abc" all give the
     * default, while "7" gives 7.
     */
    private int parseRounds(String raw, Player player) {
        int max = plugin.getConfig().getInt("match.max-rounds", 10);
        try {
            int value = Integer.parseInt(raw);
            if (value < 1 || value > max) {
                plugin.getMessages().send(player, "&cRounds must be between &f1 &cand &f" + max + "&c.");
                return plugin.getMatchManager().defaultRounds();
            }
            return value;
        } catch (NumberFormatException ex) {
            plugin.getMessages().send(player, "&cInvalid rounds. Using default FT" + plugin.getMatchManager().defaultRounds());
            return plugin.getMatchManager().defaultRounds();
        }
    }

    private void sendRequest(Player sender, Player target, String gamemode, int rounds) {
        // Stored before any message goes out, so the request is already pending when the target is
        // told how to accept it.
        pendingByTarget.put(target.getUniqueId(), new DuelRequest(sender.getUniqueId(), gamemode, rounds));
        plugin.getMessages().sendFormat(sender, "duel.sent", "%player%", target.getName());
        plugin.getMessages().sendFormat(target, "duel.received", "%player%", sender.getName(), "%gamemode%", gamemode);
        plugin.getMessages().send(target, "&aUse &f/duel accept " + sender.getName());
        plugin.getMessages().send(target, "&7First to &f" + rounds + " &7(FT" + rounds + ")");
        plugin.getMessages().send(sender, "&7First to &f" + rounds + " &7(FT" + rounds + ")");
    }

    /**
     * target is the accepting player, and senderName is the challenger's name as they typed it.
     */
    private void acceptDuel(Player target, String senderName) {
        Player sender = Bukkit.getPlayerExact(senderName);
        // The request is removed only once it matches, so a mistyped name keeps it pending.
        DuelRequest request = pendingByTarget.get(target.getUniqueId());
        // Rejects the accept when there is no stored request, the named player is offline, or the
        // online player is not the one who sent the stored request.
        if (request == null || sender == null || !sender.getUniqueId().equals(request.sender())) {
            plugin.getMessages().send(target, "&cNo pending duel request from that player.");
            return;
        }
        pendingByTarget.remove(target.getUniqueId());
        plugin.getMessages().sendFormat(target, "duel.accepted");
        plugin.getMessages().sendFormat(sender, "duel.accepted");
        // Duels started here are always unranked, and they use the gamemode and rounds captured
        // when the request was sent.
        plugin.getMatchManager().startDirectDuel(sender, target, request.gamemode(), QueueType.UNRANKED, request.rounds());
    }

    public record DuelRequest(UUID sender, String gamemode, int rounds) {}
}
