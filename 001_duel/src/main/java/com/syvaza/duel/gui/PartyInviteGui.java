/*
 * Lists the viewer's online friends as heads; clicking one invites that friend to the party and
 * closes the menu. The friend list comes from storage as an asynchronous result, so the heads are
 * placed later in a task passed to TaskUtil.entitySync. The Back button to PartyManageGui is set
 * right away, before build returns.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.ItemBuilder;
import com.syvaza.duel.util.TaskUtil;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PartyInviteGui extends BaseGui {
    public PartyInviteGui(SYVAZADuel plugin, Player player) {
        super(plugin, player, 54, plugin.getConfig().getString("gui.party-invite.title", "&e+ &fInvite Friends"));
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());
        fill(fillerMaterial(), fillerName());
        plugin.getStorage().getFriends(player.getUniqueId()).thenAccept(friends -> TaskUtil.entitySync(player, plugin, () -> {
            int slot = 10;
            for (UUID uuid : friends) {
                // Heads fill slots 10 through 43, so at most 34 friends are shown, and offline
                // friends take no slot.
                if (slot > 43) break;
                Player friend = Bukkit.getPlayer(uuid);
                if (friend != null && friend.isOnline()) {
                    setItem(slot++, ItemBuilder.playerHead(friend, "&a" + friend.getName(), List.of("&7Click to invite to party.")),
                            () -> { plugin.getPartyManager().invite(player, friend); player.closeInventory(); });
                }
            }
            // A counter still at 10 means no head was placed, so a notice takes the center slot.
            if (slot == 10) setItem(22, ItemBuilder.fromConfig(Material.BARRIER, "&cNo Online Friends", List.of("&7Add friends with &f/friend add")), null);
        }));
        setItem(49, ItemBuilder.fromConfig(Material.BOOK, "&cBack", List.of("&7Return to manage party.")),
                () -> plugin.getGuiManager().open(player, new PartyManageGui(plugin, player)));
    }
}
