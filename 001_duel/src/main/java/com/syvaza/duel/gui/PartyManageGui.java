/*
 * Main party menu, shown in a 27-slot inventory. Party FFA and Team Battle set the party's mode
 * and open the matching screen. The leader can also host a duel against a member, and any member
 * can open the friend invite list or get the command help. The visibility button shows the public
 * or private state with the size limit, and only the leader can toggle it.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.party.Party;
import com.syvaza.duel.party.PartyLimits;
import com.syvaza.duel.party.PartyMode;
import com.syvaza.duel.util.ItemBuilder;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class PartyManageGui extends BaseGui {
    public PartyManageGui(SYVAZADuel plugin, Player player) {
        super(plugin, player, 27, plugin.getConfig().getString("gui.party-manage.title", "&d✦ &fManage Party"));
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());
        fill(fillerMaterial(), fillerName());
        Party party = plugin.getPartyManager().getParty(player);
        if (party == null) {
            // With no party, only a barrier that closes the menu is shown and the rest of the
            // build is skipped.
            setItem(13, ItemBuilder.fromConfig(Material.BARRIER, "&cNo Party", List.of("&7Create one with &f/party create")),
                    () -> player.closeInventory());
            return;
        }
        boolean leader = party.getLeader().equals(player.getUniqueId());

        // The party's mode is set before the next screen opens, and this button has no leader
        // check.
        setItem(11, ItemBuilder.fromConfig(Material.IRON_CHESTPLATE, "&e⚔ &fParty FFA",
                        List.of("&7ⓘ All party members battle it out!", "&eClick to select.")),
                () -> { party.setMode(PartyMode.FFA); plugin.getGuiManager().open(player, new PartyFfaGui(plugin, player)); });

        // Blue chestplate color for Team Battle
        setItem(15, coloredChestplate(Color.fromRGB(0, 0, 255), "&c⚔ &fTeam Battle",
                        List.of("&7ⓘ Red versus Blue!", "&eClick to select.")),
                () -> { party.setMode(PartyMode.TEAM_BATTLE); plugin.getGuiManager().open(player, new PartyTeamBattleGui(plugin, player)); });

        String visName = party.isPublic() ? "&aPublic" : "&cPrivate";
        Player leaderPlayer = Bukkit.getPlayer(party.getLeader());
        // The limit is read through the leader's online Player, so when the leader is offline the
        // menu shows a limit of 8.
        int maxSize = leaderPlayer != null ? plugin.getPartyManager().getMaxPartySize(leaderPlayer) : 8;
        // Public parties show the join command with the leader's name. Private ones show whether
        // this viewer is allowed to make the party public.
        List<String> visLore = party.isPublic()
                ? List.of("&7Anyone can &f/party join " + Bukkit.getOfflinePlayer(party.getLeader()).getName(),
                        "&7Limit: &f" + maxSize, "&eClick to make private.")
                : List.of("&7ⓘ Use &f/p invite <player>", "&7Limit: &f" + maxSize,
                        PartyLimits.canMakePublic(player) ? "&eClick to make public." : "&cPublic requires MC++.");

        setItem(18, ItemBuilder.fromConfig(Material.ENDER_EYE, "&d✦ Party Visibility: " + visName, visLore),
                () -> {
                    // Non-leaders get a message instead of a toggle. After a toggle a new instance
                    // is opened, so the item shows the new state.
                    if (!leader) { plugin.getMessages().send(player, "&cOnly the party leader can change visibility."); return; }
                    plugin.getPartyManager().togglePublic(player);
                    plugin.getGuiManager().open(player, new PartyManageGui(plugin, player));
                });

        setItem(20, ItemBuilder.fromConfig(Material.WRITABLE_BOOK, "&fParty Commands",
                        List.of("&7Invite: &f/p invite", "&7Kick: &f/p kick", "&7Promote: &f/p promote",
                                "&7Demote: &f/p demote", "&7Transfer: &f/p transfer", "&7Disband: &f/p disband")),
                () -> plugin.getPartyManager().sendPartyHelp(player));

        // Only the leader gets the Host Duel button, so other members have no action at slot 22.
        if (leader) {
            setItem(22, ItemBuilder.fromConfig(Material.PLAYER_HEAD, "&d⚔ &fHost Duel",
                            List.of("&7ⓘ Host versus party members!", "&eClick to select opponent.")),
                    () -> plugin.getGuiManager().open(player, new PartySelectOpponentGui(plugin, player)));
        }

        setItem(26, ItemBuilder.fromConfig(Material.SPYGLASS, "&e+ Invite Friends",
                        List.of("&7ⓘ Directly invite your friends!", "&eClick to open friend list.")),
                () -> plugin.getGuiManager().open(player, new PartyInviteGui(plugin, player)));
    }

    /**
     * Builds a leather chestplate and dyes it. The meta is written back with setItemMeta because
     * getItemMeta returns a copy, and an item whose meta is not leather armor meta stays undyed.
     */
    private ItemStack coloredChestplate(Color color, String name, List<String> lore) {
        ItemStack item = new ItemBuilder(Material.LEATHER_CHESTPLATE).name(name).lore(lore).build();
        if (item.getItemMeta() instanceof LeatherArmorMeta meta) {
            meta.setColor(color);
            item.setItemMeta(meta);
        }
        return item;
    }
}
