/*
 * Carries out friend requests, accepting, denying and removing by chaining storage futures and
 * messaging players only after the write completes. Every write chain ends in failed, which logs
 * and tells the acting player. Accept and remove also invalidate the tab manager's friend data for
 * both players. listFriends and notifyJoin read a friend list and message the players who are
 * online.
 */
package com.syvaza.duel.friend;

import com.syvaza.duel.SYVAZADuel;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class FriendManager {
    private final SYVAZADuel plugin;

    public FriendManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public void sendRequest(Player from, Player to) {
        // The request is stored from sender to receiver; both players are told only once the store
        // completes.
        plugin.getStorage().addFriendRequest(from.getUniqueId(), to.getUniqueId()).thenRun(() -> {
            plugin.getMessages().sendFormat(from, "friend.request-sent", "%player%", to.getName());
            plugin.getMessages().sendFormat(to, "friend.request-received", "%player%", from.getName());
        }).exceptionally(ex -> failed(from, ex));
    }

    /** A failed storage write is logged and the acting player told, instead of being lost. */
    private Void failed(Player player, Throwable ex) {
        plugin.getLogger().warning("Friend storage failed: " + ex.getMessage());
        plugin.getMessages().send(player, "&cThat could not be saved. Try again later.");
        // exceptionally needs a value of the future's type; returning null completes the chain
        // normally once the failure is reported.
        return null;
    }

    public void accept(Player player, Player from) {
        // The request is removed first. If that stage fails, thenCompose skips addFriend and only
        // the player is told of the failure.
        plugin.getStorage().removeFriendRequest(from.getUniqueId(), player.getUniqueId())
                .thenCompose(v -> plugin.getStorage().addFriend(player.getUniqueId(), from.getUniqueId()))
                .thenRun(() -> {
                    plugin.getMessages().sendFormat(player, "friend.added", "%player%", from.getName());
                    plugin.getMessages().sendFormat(from, "friend.added", "%player%", player.getName());
                    // Both sides are invalidated because the friendship is stored for the pair,
                    // not only for the accepting player.
                    plugin.getTabManager().invalidateFriends(player);
                    plugin.getTabManager().invalidateFriends(from);
                }).exceptionally(ex -> failed(player, ex));
    }

    public void deny(Player player, Player from) {
        // Only the denying player is told; the requester gets no message.
        plugin.getStorage().removeFriendRequest(from.getUniqueId(), player.getUniqueId())
                .thenRun(() -> plugin.getMessages().sendFormat(player, "friend.denied", "%player%", from.getName()))
                .exceptionally(ex -> failed(player, ex));
    }

    public void remove(Player player, Player target) {
        // Only the acting player is messaged, though the target's tab data is invalidated too.
        plugin.getStorage().removeFriend(player.getUniqueId(), target.getUniqueId()).thenRun(() -> {
            plugin.getMessages().sendFormat(player, "friend.removed", "%player%", target.getName());
            plugin.getTabManager().invalidateFriends(player);
            plugin.getTabManager().invalidateFriends(target);
        }).exceptionally(ex -> failed(player, ex));
    }

    public void listFriends(Player player) {
        plugin.getStorage().getFriends(player.getUniqueId()).thenAccept(friends -> {
            plugin.getMessages().send(player, "&aFriends:");
            for (UUID uuid : friends) {
                Player friend = Bukkit.getPlayer(uuid);
                // Online status is whether Bukkit.getPlayer finds the uuid right now; the name
                // comes from the offline-player lookup.
                String status = friend != null ? "&aOnline" : "&7Offline";
                plugin.getMessages().sendLine(player, " &7- &f" + Bukkit.getOfflinePlayer(uuid).getName() + " " + status);
            }
        });
    }

    public void notifyJoin(Player player) {
        // Only friends online at that moment are told of the join.
        plugin.getStorage().getFriends(player.getUniqueId()).thenAccept(friends -> {
            for (UUID uuid : friends) {
                Player friend = Bukkit.getPlayer(uuid);
                if (friend != null) {
                    plugin.getMessages().sendFormat(friend, "friend.joined", "%player%", player.getName());
                }
            }
        });
    }
}
