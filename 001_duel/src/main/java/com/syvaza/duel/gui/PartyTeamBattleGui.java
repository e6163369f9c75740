/*
 * Team Battle screen showing the party's red and blue sides, with three head slots for each, and a
 * row of gamemode buttons. If both teams are empty when the screen builds, the party is split
 * automatically first. The leader can click a head to move that member to the other team,
 * reshuffle with Auto Split, or pick a gamemode to start through startTeamBattle. Each team change
 * opens a new instance, so the layout is read again from the party. Non-leaders see the same
 * layout with no actions.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.config.ConfigManager;
import com.syvaza.duel.party.Party;
import com.syvaza.duel.party.PartyTeam;
import com.syvaza.duel.util.ItemBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class PartyTeamBattleGui extends BaseGui {
    /**
     * Three head slots per side on the second row, with slot 13 between them not used by this
     * class.
     */
    private static final int[] RED_SLOTS = {10, 11, 12};
    private static final int[] BLUE_SLOTS = {14, 15, 16};
    /**
     * Gamemode buttons fill slots 28 to 34, so at most seven modes appear.
     */
    private static final int[] GM_SLOTS = {28, 29, 30, 31, 32, 33, 34};

    public PartyTeamBattleGui(SYVAZADuel plugin, Player player) {
        super(plugin, player, 54, plugin.getConfig().getString("gui.party-team.title", "&d⚑ &fTeam Battle"));
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());
        fill(fillerMaterial(), fillerName());
        Party party = plugin.getPartyManager().getParty(player);
        if (party == null) { setItem(22, ItemBuilder.fromConfig(Material.BARRIER, "&cNo Party", List.of("&7Create one first.")), () -> player.closeInventory()); return; }

        // Auto-split teams when both teams are empty
        if (party.getRedTeam().isEmpty() && party.getBlueTeam().isEmpty()) {
            // This check runs on every build, so the first view of a party with no teams already
            // shows both sides filled.
            party.autoSplitTeams();
        }

        boolean leader = party.getLeader().equals(player.getUniqueId());

        // Colored panes in the top corners mark the red side on the left and the blue side on the
        // right.
        setItem(0, ItemBuilder.filler(Material.RED_STAINED_GLASS_PANE, " "), null);
        setItem(8, ItemBuilder.filler(Material.BLUE_STAINED_GLASS_PANE, " "), null);

        setItem(4, ItemBuilder.fromConfig(Material.DIAMOND_SWORD, "&bTeam Battle",
                        List.of("&cRed &7vs &9Blue", "&7Click heads to swap teams.",
                                leader ? "&ePick gamemode below to start." : "&cOnly leader can start.")),
                null);

        // Auto-split button
        if (leader) {
            setItem(22, ItemBuilder.fromConfig(Material.COMPASS, "&eAuto Split Teams",
                            List.of("&7Randomly balance teams.", "&eClick to reshuffle.")),
                    () -> { party.autoSplitTeams(); plugin.getGuiManager().open(player, new PartyTeamBattleGui(plugin, player)); });
        }

        // Team slots
        List<UUID> reds = new ArrayList<>(party.getRedTeam());
        List<UUID> blues = new ArrayList<>(party.getBlueTeam());
        for (int i = 0; i < RED_SLOTS.length; i++) {
            if (i < reds.size()) {
                UUID memberId = reds.get(i);
                placeMember(RED_SLOTS[i], memberId, PartyTeam.RED, party, leader);
            } else {
                // An unfilled position shows a chestplate dyed in the team's color, with no
                // action.
                setItem(RED_SLOTS[i], coloredChestplate(Color.fromRGB(255, 85, 85), "&cRed Slot", List.of("&7Empty slot")), null);
            }
        }
        for (int i = 0; i < BLUE_SLOTS.length; i++) {
            if (i < blues.size()) {
                UUID memberId = blues.get(i);
                placeMember(BLUE_SLOTS[i], memberId, PartyTeam.BLUE, party, leader);
            } else {
                setItem(BLUE_SLOTS[i], coloredChestplate(Color.fromRGB(85, 85, 255), "&9Blue Slot", List.of("&7Empty slot")), null);
            }
        }

        // Gamemode options (leader only sees click)
        List<ConfigManager.GameModeConfig> modes = new ArrayList<>(plugin.getConfigManager().getGameModes().values());
        modes.sort(Comparator.comparingInt(ConfigManager.GameModeConfig::slot));
        int gmSlot = 0;
        for (ConfigManager.GameModeConfig mode : modes) {
            // Disabled modes are skipped, and once all seven slots are used the remaining modes
            // are passed over.
            if (!mode.enabled() || gmSlot >= GM_SLOTS.length) continue;
            final String gm = mode.id();
            final int slot = GM_SLOTS[gmSlot++];
            if (leader) {
                setItem(slot, ItemBuilder.fromConfig(mode.icon(), "&aStart " + mode.name(),
                                List.of("&7Start team battle.", "&eClick!")),
                        () -> { player.closeInventory(); plugin.getPartyManager().startTeamBattle(player, gm); });
            } else {
                setItem(slot, ItemBuilder.fromConfig(mode.icon(), "&7" + mode.name(), List.of("&cLeader only.")), null);
            }
        }

        setItem(49, ItemBuilder.fromConfig(Material.BARRIER, "&cBack", List.of("&7Return to manage party.")),
                () -> plugin.getGuiManager().open(player, new PartyManageGui(plugin, player)));
    }

    /**
     * Draws one member's head, using the online player's name or, if the member is not online, the
     * offline record's name. The click target is the opposite team; for example, clicking a RED
     * member calls setTeam with BLUE and then rebuilds the screen.
     */
    private void placeMember(int slot, UUID memberId, PartyTeam currentTeam, Party party, boolean leader) {
        Player member = Bukkit.getPlayer(memberId);
        String name = member != null ? member.getName() : Bukkit.getOfflinePlayer(memberId).getName();
        PartyTeam other = currentTeam == PartyTeam.RED ? PartyTeam.BLUE : PartyTeam.RED;
        String teamColor = currentTeam == PartyTeam.RED ? "&c" : "&9";
        if (leader) {
            setItem(slot, ItemBuilder.playerHead(member != null ? member : Bukkit.getOfflinePlayer(memberId), teamColor + name,
                            List.of("&7Team: " + teamColor + currentTeam.name(), "&eClick to move to " + (other == PartyTeam.RED ? "&cRed" : "&9Blue"))),
                    () -> { party.setTeam(memberId, other); plugin.getGuiManager().open(player, new PartyTeamBattleGui(plugin, player)); });
        } else {
            setItem(slot, ItemBuilder.playerHead(member != null ? member : Bukkit.getOfflinePlayer(memberId), teamColor + name,
                    List.of("&7Team: " + teamColor + currentTeam.name())), null);
        }
    }

    /**
     * Same dyeing steps as the manage menu's helper: the color is set on the meta copy, which is
     * then written back to the item.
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
