/*
 * Shows nine of the player's settings as clickable items in consecutive slots, each with its
 * current value in the lore. Each click changes one field of the profile's PlayerSettings and then
 * goes through saveAndRefresh(), which stores the settings, confirms in chat, clears the cursor
 * and calls refresh() so the items show the new value. Most settings flip between two values,
 * while status cycles through three. The click actions hold the settings and profile that were
 * read when the menu was built.
 */
package com.syvaza.duel.gui;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.profile.PlayerSettings;
import com.syvaza.duel.util.GuiCursorUtil;
import com.syvaza.duel.util.ItemBuilder;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SettingsGui extends BaseGui {

    public SettingsGui(SYVAZADuel plugin, Player player) {
        super(plugin, player,
                plugin.getConfig().getInt("gui.settings.size", 54),
                plugin.getConfig().getString("gui.settings.title", "&c\u2738 &fSettings"));
    }

    @Override
    protected void build() {
        fillBorder(fillerMaterial(), fillerName());
        fill(fillerMaterial(), fillerName());

        PlayerProfile profile = plugin.getProfileManager().require(player);
        PlayerSettings settings = profile.getSettings();

        // The nine toggles take slots start through start + 8. With the default of 27 they fill
        // slots 27 to 35.
        int start = plugin.getConfig().getInt("gui.settings.start-slot", 27);

        setItem(start, toggleItem(Material.INK_SAC, "Friend Requests",
                settings.getFriendRequests().name()), () -> cycleFriendRequests(settings, profile));

        setItem(start + 1, toggleItem(Material.CAKE, "Party Invites",
                settings.getPartyInvites().name()), () -> cyclePartyInvites(settings, profile));

        setItem(start + 2, toggleItem(Material.WRITABLE_BOOK, "Direct Messages",
                settings.getDirectMessages().name()), () -> cycleDirectMessages(settings, profile));

        setItem(start + 3, toggleItem(Material.IRON_SWORD, "Duel Requests",
                settings.getDuelRequests().name()), () -> cycleDuelRequests(settings, profile));

        setItem(start + 4, toggleItem(Material.MUSHROOM_STEW, "Friend Join Notifications",
                settings.getFriendJoinNotifications().name()), () -> cycleFriendJoin(settings, profile));

        setItem(start + 5, toggleItem(Material.BELL, "Profile Visibility",
                settings.getProfileVisibility().name()), () -> cycleVisibility(settings, profile));

        setItem(start + 6, toggleItem(Material.BOOK, "Scoreboard",
                settings.getScoreboard().name()), () -> cycleScoreboard(settings, profile));

        setItem(start + 7, toggleItem(Material.OAK_SIGN, "Show Elo/Tier",
                settings.getShowEloTier().name()), () -> cycleEloDisplay(settings, profile));

        setItem(start + 8, toggleItem(Material.NAME_TAG, "Status",
                settings.getStatus().name()), () -> cycleStatus(settings, profile));

        setItem(49, ItemBuilder.fromConfig(Material.BOOK, "&cBack", List.of("&7Return to lobby.")),
                () -> plugin.getGuiManager().openLobby(player));
    }

    /**
     * The lore shows the enum constant's raw name(), e.g. "FRIENDS_ONLY", not a friendly label.
     */
    private ItemStack toggleItem(Material material, String name, String value) {
        return ItemBuilder.fromConfig(material, "&f" + name,
                List.of("&7Current: &a" + value, "&eClick to toggle"));
    }

    /**
     * Called by every toggle after its setting has changed. It saves the settings under the
     * profile's UUID, sends the "settings.updated" message, and clears the held item with
     * GuiCursorUtil before refresh() redraws the menu with the new values.
     */
    private void saveAndRefresh(PlayerSettings settings, PlayerProfile profile) {
        plugin.getStorage().saveSettings(profile.getUuid(), settings);
        plugin.getMessages().sendFormat(player, "settings.updated");
        GuiCursorUtil.clearCursor(player);
        refresh();
    }

    /**
     * A two-state flip: ON becomes OFF, and any other value becomes ON.
     */
    private void cycleFriendRequests(PlayerSettings s, PlayerProfile p) {
        s.setFriendRequests(s.getFriendRequests() == PlayerSettings.FriendRequestsSetting.ON
                ? PlayerSettings.FriendRequestsSetting.OFF : PlayerSettings.FriendRequestsSetting.ON);
        saveAndRefresh(s, p);
    }

    private void cyclePartyInvites(PlayerSettings s, PlayerProfile p) {
        // Only ANYONE maps to FRIENDS_ONLY. Every other InviteSetting value becomes ANYONE. Direct
        // messages and duel requests below use the same rule.
        s.setPartyInvites(s.getPartyInvites() == PlayerSettings.InviteSetting.ANYONE
                ? PlayerSettings.InviteSetting.FRIENDS_ONLY : PlayerSettings.InviteSetting.ANYONE);
        saveAndRefresh(s, p);
    }

    private void cycleDirectMessages(PlayerSettings s, PlayerProfile p) {
        s.setDirectMessages(s.getDirectMessages() == PlayerSettings.InviteSetting.ANYONE
                ? PlayerSettings.InviteSetting.FRIENDS_ONLY : PlayerSettings.InviteSetting.ANYONE);
        saveAndRefresh(s, p);
    }

    private void cycleDuelRequests(PlayerSettings s, PlayerProfile p) {
        s.setDuelRequests(s.getDuelRequests() == PlayerSettings.InviteSetting.ANYONE
                ? PlayerSettings.InviteSetting.FRIENDS_ONLY : PlayerSettings.InviteSetting.ANYONE);
        saveAndRefresh(s, p);
    }

    private void cycleFriendJoin(PlayerSettings s, PlayerProfile p) {
        // Friend join notifications reuse the FriendRequestsSetting ON/OFF enum and flip the same
        // way.
        s.setFriendJoinNotifications(s.getFriendJoinNotifications() == PlayerSettings.FriendRequestsSetting.ON
                ? PlayerSettings.FriendRequestsSetting.OFF : PlayerSettings.FriendRequestsSetting.ON);
        saveAndRefresh(s, p);
    }

    private void cycleVisibility(PlayerSettings s, PlayerProfile p) {
        s.setProfileVisibility(s.getProfileVisibility() == PlayerSettings.ProfileVisibility.PUBLIC
                ? PlayerSettings.ProfileVisibility.PRIVATE : PlayerSettings.ProfileVisibility.PUBLIC);
        saveAndRefresh(s, p);
    }

    private void cycleScoreboard(PlayerSettings s, PlayerProfile p) {
        s.setScoreboard(s.getScoreboard() == PlayerSettings.ScoreboardSetting.ON
                ? PlayerSettings.ScoreboardSetting.OFF : PlayerSettings.ScoreboardSetting.ON);
        // The scoreboard is updated after the setting changes and before the save, so the update
        // sees the new value in memory.
        plugin.getScoreboardManager().update(player);
        saveAndRefresh(s, p);
    }

    private void cycleEloDisplay(PlayerSettings s, PlayerProfile p) {
        s.setShowEloTier(s.getShowEloTier() == PlayerSettings.EloDisplaySetting.ON
                ? PlayerSettings.EloDisplaySetting.OFF : PlayerSettings.EloDisplaySetting.ON);
        saveAndRefresh(s, p);
    }

    private void cycleStatus(PlayerSettings s, PlayerProfile p) {
        // A switch expression over the enum without a default must cover every constant, so adding
        // a status constant will not compile until this cycle handles it. The cycle is ONLINE,
        // then INVISIBLE, then DO_NOT_DISTURB, then ONLINE again.
        PlayerSettings.PlayerStatus next = switch (s.getStatus()) {
            case ONLINE -> PlayerSettings.PlayerStatus.INVISIBLE;
            case INVISIBLE -> PlayerSettings.PlayerStatus.DO_NOT_DISTURB;
            case DO_NOT_DISTURB -> PlayerSettings.PlayerStatus.ONLINE;
        };
        s.setStatus(next);
        saveAndRefresh(s, p);
    }
}
