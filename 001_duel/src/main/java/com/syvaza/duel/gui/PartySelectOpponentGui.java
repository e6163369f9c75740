/*
 * First step of hosting a party duel: the party's other online members appear as heads. Clicking
 * one stores that member as the pending host target and opens PartyGamemodeSelectGui against them.
 * Back returns to PartyManageGui.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.party.Party;
import com.syvaza.duel.util.ItemBuilder;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PartySelectOpponentGui extends BaseGui {
    public PartySelectOpponentGui(SYVAZADuel plugin, Player player) {
        super(plugin, player, 27, plugin.getConfig().getString("gui.party-opponent.title", "&d⚔ &fSelect Opponent"));
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());
        fill(fillerMaterial(), fillerName());
        Party party = plugin.getPartyManager().getParty(player);
        if (party == null) { setItem(13, ItemBuilder.fromConfig(Material.BARRIER, "&cNo Party", List.of("&7You left the party.")), () -> player.closeInventory()); return; }
        int slot = 10;
        for (UUID memberId : party.allMembers()) {
            // The viewer is skipped so they cannot pick themselves as an opponent.
            if (memberId.equals(player.getUniqueId())) continue;
            // Slots 10 through 16 hold at most seven opponents, and later members are not shown.
            if (slot > 16) break;
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                setItem(slot++, ItemBuilder.playerHead(member, "&d" + member.getName(), List.of("&7⚔ Click to Duel")),
                        () -> { plugin.getPartyManager().setPendingHostTarget(player, member); plugin.getGuiManager().open(player, new PartyGamemodeSelectGui(plugin, player, member)); });
            }
        }
        // A counter still at 10 means no online member was placed, so a notice takes the center
        // slot.
        if (slot == 10) setItem(13, ItemBuilder.fromConfig(Material.BARRIER, "&cNo Opponents", List.of("&7Invite more players to your party.")), null);
        setItem(22, ItemBuilder.fromConfig(Material.BARRIER, "&cBack", List.of("&7Return to manage party.")),
                () -> plugin.getGuiManager().open(player, new PartyManageGui(plugin, player)));
    }
}
