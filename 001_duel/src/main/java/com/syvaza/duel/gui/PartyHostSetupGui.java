/*
 * Final setup screen for a hosted 1v1: it shows the region, countdown and arena notes, lets the
 * host pick a first-to round count, and starts the duel. The round choice is kept in the party
 * manager's pending host rounds. The constructor reads that value, and each round button writes it
 * and then opens a fresh instance, so the new screen builds with the updated count. The Start
 * button writes the final count again and calls startHostedDuel with the stored opponent and
 * gamemode.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.util.ItemBuilder;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PartyHostSetupGui extends BaseGui {
    private final Player opponent;
    private final String gamemode;
    private int selectedRounds;

    public PartyHostSetupGui(SYVAZADuel plugin, Player player, Player opponent, String gamemode) {
        // The title is needed in the super call, before any field can be set, so a static helper
        // builds it from the plugin, player and gamemode.
        super(plugin, player, 54, buildTitle(plugin, player, gamemode));
        this.opponent = opponent;
        this.gamemode = gamemode;
        this.selectedRounds = plugin.getPartyManager().getPendingHostRounds(player);
    }

    private static String buildTitle(SYVAZADuel plugin, Player player, String gamemode) {
        String modeName = plugin.getGameModeManager().getDisplayName(gamemode);
        String region = plugin.getProfileManager().require(player).getRegion().toUpperCase();
        // The configured format's %gamemode% and %region% placeholders are replaced with the
        // mode's display name and the upper-cased region from the player's profile.
        return plugin.getConfig().getString("gui.party-host.title-format",
                "&b%gamemode% Host 1v1 &7(Region: %region%)")
                .replace("%gamemode%", modeName)
                .replace("%region%", region);
    }

    @Override
    protected void build() {
        Material pane = Material.BLUE_STAINED_GLASS_PANE;
        fillBorder(pane, " ");
        fill(pane, " ");

        setItem(0, ItemBuilder.fromConfig(Material.ENDER_PEARL, "&dRegion",
                List.of("&7Region: &f" + plugin.getProfileManager().require(player).getRegion().toUpperCase())), null);
        setItem(8, ItemBuilder.fromConfig(Material.BARRIER, "&cClose", List.of("&7Cancel host duel.")),
                () -> plugin.getGuiManager().open(player, new PartyManageGui(plugin, player)));

        int countdown = plugin.getConfig().getInt("arena.countdown-seconds", 5);
        // An item stack holds at most 64, so the clock's amount is capped there while the lore
        // shows the full value; for example, 90 seconds shows 64 clocks and "Starts in 90s".
        setItem(29, new ItemBuilder(Material.CLOCK).amount(Math.min(countdown, 64)).name("&eCountdown")
                .lore(List.of("&7Starts in &f" + countdown + "s &7per round.")).build(), null);
        setItem(30, ItemBuilder.fromConfig(Material.OAK_PLANKS, "&6Arena",
                List.of("&7Arena auto-selected for &f" + gamemode + "&7.")), null);
        setItem(31, ItemBuilder.fromConfig(Material.WHITE_BED, "&fRespawn",
                List.of("&7Returns to lobby after match.")), null);

        // FT choices
        placeRoundOption(38, 1);
        placeRoundOption(39, 2);
        placeRoundOption(40, 3);
        placeRoundOption(41, 5);
        placeRoundOption(42, 7);

        // This value is captured once per build, and a round click opens a new instance rather
        // than editing these items in place.
        int rounds = selectedRounds;
        setItem(33, ItemBuilder.fromConfig(Material.PAPER, "&fFirst To: &e" + rounds,
                List.of("&7Currently &fFT" + rounds, "&7Pick rounds below.")), null);

        setItem(49, ItemBuilder.fromConfig(Material.LIME_DYE, "&a&lStart Duel (FT" + rounds + ")",
                List.of("&7Fight &f" + opponent.getName(),
                        "&7Gamemode: &f" + plugin.getGameModeManager().getDisplayName(gamemode),
                        "&eClick to begin!")),
                () -> {
                    player.closeInventory();
                    // The count is written again before starting, so the pending value matches the
                    // count sent to startHostedDuel.
                    plugin.getPartyManager().setPendingHostRounds(player, selectedRounds);
                    plugin.getPartyManager().startHostedDuel(player, opponent, gamemode, selectedRounds);
                });

        setItem(22, ItemBuilder.playerHead(opponent, "&d" + opponent.getName(),
                List.of("&7Your opponent.", "&7Gamemode: &f" + plugin.getGameModeManager().getDisplayName(gamemode),
                        "&7Rounds: &fFT" + rounds)), null);
    }

    private void placeRoundOption(int slot, int rounds) {
        // The option equal to the current selection is drawn as lime dye and the others as gray;
        // if the stored count is not 1, 2, 3, 5 or 7, no option looks selected.
        Material mat = (rounds == selectedRounds) ? Material.LIME_DYE : Material.GRAY_DYE;
        setItem(slot, ItemBuilder.fromConfig(mat, "&fFT" + rounds,
                List.of("&7First to &f" + rounds + " &7round wins.", "&eClick to select.")),
                () -> {
                    // Setting the field alone redraws nothing. The instance opened below reads the
                    // count back from the pending host rounds written on the next line.
                    selectedRounds = rounds;
                    plugin.getPartyManager().setPendingHostRounds(player, rounds);
                    plugin.getGuiManager().open(player, new PartyHostSetupGui(plugin, player, opponent, gamemode));
                });
    }
}
