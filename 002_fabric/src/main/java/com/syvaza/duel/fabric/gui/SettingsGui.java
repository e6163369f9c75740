/*
 * Shows a player's settings as a chest screen and writes each change straight to their profile.
 * open makes one instance, fills it with build, then shows its ChestGui. The click callbacks made
 * in build hold this instance. A click changes the settings object, saves the profile and calls
 * build again, which clears and refills the same ChestGui. Every build reads the profile anew.
 */
package com.syvaza.duel.fabric.gui;

import com.syvaza.duel.fabric.ModContext;
import com.syvaza.duel.fabric.profile.PlayerProfile;
import com.syvaza.duel.fabric.profile.PlayerSettings;

import java.util.List;

import net.minecraft.class_3222;

/**
 * The nine settings toggles. Each click flips one setting, saves the profile, confirms in chat and rebuilds the
 * screen in place so the lore shows the new value.
 */
public final class SettingsGui {
    private final ModContext ctx;
    private final class_3222 player;
    /**
     * Made once per open and reused by every rebuild, so the screen the player already has open is
     * the one that gets refilled.
     */
    private final ChestGui gui;

    private SettingsGui(ModContext ctx, class_3222 player) {
        this.ctx = ctx;
        this.player = player;
        this.gui = new ChestGui(ctx.getConfigManager().getString("gui.settings.title", "&c\u2738 &fSettings"));
    }

    public static void open(ModContext ctx, class_3222 player) {
        SettingsGui settingsGui = new SettingsGui(ctx, player);
        settingsGui.build();
        settingsGui.gui.open(player);
    }

    private void build() {
        // Clearing first matters if the start slot changes between clicks: with
        // gui.settings.start-slot reloaded from 27 to 18, the old buttons at 27 to 35 would
        // otherwise stay on screen.
        gui.clear();
        PlayerProfile profile = ctx.getProfileManager().getOrCreate(player.method_5667(), player.method_7334().getName());
        PlayerSettings s = profile.getSettings();
        // The nine toggles take start to start + 8; with the default 27 that is slots 27 to 35.
        int start = ctx.getConfigManager().getInt("gui.settings.start-slot", 27);

        // Friend requests only alternate between ON and OFF; any value that is not ON becomes ON.
        toggle(profile, start, "INK_SAC", "Friend Requests", s.getFriendRequests(), () -> s.setFriendRequests(
            s.getFriendRequests() == PlayerSettings.FriendRequestsSetting.ON
                ? PlayerSettings.FriendRequestsSetting.OFF : PlayerSettings.FriendRequestsSetting.ON));
        toggle(profile, start + 1, "CAKE", "Party Invites", s.getPartyInvites(), () -> s.setPartyInvites(flip(s.getPartyInvites())));
        toggle(profile, start + 2, "WRITABLE_BOOK", "Direct Messages", s.getDirectMessages(),
            () -> s.setDirectMessages(flip(s.getDirectMessages())));
        toggle(profile, start + 3, "IRON_SWORD", "Duel Requests", s.getDuelRequests(), () -> s.setDuelRequests(flip(s.getDuelRequests())));
        // Uses the same FriendRequestsSetting type and the same ON/OFF flip as friend requests.
        toggle(profile, start + 4, "MUSHROOM_STEW", "Friend Join Notifications", s.getFriendJoinNotifications(),
            () -> s.setFriendJoinNotifications(s.getFriendJoinNotifications() == PlayerSettings.FriendRequestsSetting.ON
                ? PlayerSettings.FriendRequestsSetting.OFF : PlayerSettings.FriendRequestsSetting.ON));
        toggle(profile, start + 5, "BELL", "Profile Visibility", s.getProfileVisibility(), () -> s.setProfileVisibility(
            s.getProfileVisibility() == PlayerSettings.ProfileVisibility.PUBLIC
                ? PlayerSettings.ProfileVisibility.PRIVATE : PlayerSettings.ProfileVisibility.PUBLIC));
        toggle(profile, start + 6, "BOOK", "Scoreboard", s.getScoreboard(), () -> s.setScoreboard(
            s.getScoreboard() == PlayerSettings.ScoreboardSetting.ON
                ? PlayerSettings.ScoreboardSetting.OFF : PlayerSettings.ScoreboardSetting.ON));
        toggle(profile, start + 7, "OAK_SIGN", "Show Elo/Tier", s.getShowEloTier(), () -> s.setShowEloTier(
            s.getShowEloTier() == PlayerSettings.EloDisplaySetting.ON
                ? PlayerSettings.EloDisplaySetting.OFF : PlayerSettings.EloDisplaySetting.ON));
        // Status cycles ONLINE, INVISIBLE, DO_NOT_DISTURB, then back to ONLINE.
        toggle(profile, start + 8, "NAME_TAG", "Status", s.getStatus(), () -> s.setStatus(switch (s.getStatus()) {
            // The switch has no default, so it compiles only while these three are all of
            // PlayerStatus's constants.
            case ONLINE -> PlayerSettings.PlayerStatus.INVISIBLE;
            case INVISIBLE -> PlayerSettings.PlayerStatus.DO_NOT_DISTURB;
            case DO_NOT_DISTURB -> PlayerSettings.PlayerStatus.ONLINE;
        }));
    }

    /** Any value other than ANYONE becomes ANYONE. */
    private static PlayerSettings.InviteSetting flip(PlayerSettings.InviteSetting value) {
        return value == PlayerSettings.InviteSetting.ANYONE
            ? PlayerSettings.InviteSetting.FRIENDS_ONLY : PlayerSettings.InviteSetting.ANYONE;
    }

    /**
     * The lore shows value.name() as read at build time. The callback's order matters: change runs
     * first so save writes the new value, and build runs last so the rebuilt lore shows it. For
     * Status, a click on ONLINE saves INVISIBLE, and the screen then reads Current: INVISIBLE.
     */
    private void toggle(PlayerProfile profile, int slot, String material, String name, Enum<?> value, Runnable change) {
        gui.setItem(slot, material, "&f" + name, List.of("&7Current: &a" + value.name(), "&eClick to toggle"), () -> {
            change.run();
            ctx.getProfileManager().save(profile);
            ctx.getMessages().sendFormat(player, "settings.updated");
            build();
        });
    }
}
