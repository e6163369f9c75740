/*
 * Records bans and mutes through storage and enforces them as a Bukkit listener. A ban kicks the
 * target at once if they are online, and kicks them again on each later join for as long as
 * storage reports the ban active. A mute takes effect only by cancelling the player's chat.
 * Storage decides which records count as active through getActivePunishments.
 */
package com.syvaza.duel.punishment;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.storage.Storage;
import com.syvaza.duel.util.TaskUtil;

import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PunishmentManager implements Listener
{
    private final SYVAZADuel plugin;

    public PunishmentManager(SYVAZADuel plugin)
    {
        this.plugin = plugin;
    }

    public void ban(UUID uuid, String reason, long expiresAt, String staff)
    {
        plugin.getStorage().addPunishment(uuid, "ban", reason, expiresAt, staff);
        Player player = Bukkit.getPlayer(uuid);
        if (player != null)
        {
            // Only an online player is kicked here; an offline player is caught by onJoin.
            player.kick(net.kyori.adventure.text.Component.text("Banned: " + reason));
        }
    }

    public void mute(UUID uuid, String reason, long expiresAt, String staff)
    {
        plugin.getStorage().addPunishment(uuid, "mute", reason, expiresAt, staff);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event)
    {
        plugin.getStorage().getActivePunishments(event.getPlayer().getUniqueId()).thenAccept(list ->
        {
            for (Storage.PunishmentRecord record : list)
            {
                if ("ban".equalsIgnoreCase(record.type()))
                {
                    // The lookup completes off the event call, so the kick is scheduled through
                    // TaskUtil.entitySync for this player.
                    TaskUtil.entitySync(event.getPlayer(), plugin, () ->
                        event.getPlayer().kick(net.kyori.adventure.text.Component.text("Banned: " + record.reason())));
                    // One ban is enough, so any later records are not checked.
                    return;
                }
            }
        });
    }

    @EventHandler
    public void onChat(io.papermc.paper.event.player.AsyncChatEvent event)
    {
        try
        {
            var list = plugin.getStorage().getActivePunishments(event.getPlayer().getUniqueId())
                .toCompletableFuture().join();
            for (Storage.PunishmentRecord record : list)
            {
                if ("mute".equalsIgnoreCase(record.type()))
                {
                    event.setCancelled(true);
                    Player muted = event.getPlayer();
                    TaskUtil.entitySync(muted, plugin, () -> plugin.getMessages().send(muted, "&cYou are muted."));
                    return;
                }
            }
        }
        catch (CompletionException | CancellationException e)
        {
            return;
        }
    }
}
