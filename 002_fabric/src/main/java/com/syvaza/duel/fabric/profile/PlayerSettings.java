/*
 * Per-player preference flags, each a small enum, with plain getters and setters and no other
 * logic. ProfileManager writes each field as its constant's name() and reads it back with
 * Enum.valueOf, so renaming or removing a constant makes saved values for it fall back to the
 * default below.
 */
package com.syvaza.duel.fabric.profile;

public final class PlayerSettings {
    /**
     * Reused for friendJoinNotifications as well as friendRequests, so both switch with ON and
     * OFF.
     */
    public enum FriendRequestsSetting {
        ON,
        OFF
    }

    /**
     * Shared by partyInvites, directMessages and duelRequests.
     */
    public enum InviteSetting {
        ANYONE,
        FRIENDS_ONLY
    }

    public enum ProfileVisibility {
        PUBLIC,
        PRIVATE
    }

    public enum ScoreboardSetting {
        ON,
        OFF
    }

    public enum EloDisplaySetting {
        ON,
        OFF
    }

    /**
     * Saved and restored under the key status in the nested settings map.
     */
    public enum PlayerStatus {
        ONLINE,
        INVISIBLE,
        DO_NOT_DISTURB
    }

    /**
     * Every field starts at the first constant of its enum, which is also what a loaded profile
     * keeps when the saved value is missing or unreadable.
     */
    private FriendRequestsSetting friendRequests = FriendRequestsSetting.ON;
    private InviteSetting partyInvites = InviteSetting.ANYONE;
    private InviteSetting directMessages = InviteSetting.ANYONE;
    private InviteSetting duelRequests = InviteSetting.ANYONE;
    private FriendRequestsSetting friendJoinNotifications = FriendRequestsSetting.ON;
    private ProfileVisibility profileVisibility = ProfileVisibility.PUBLIC;
    private ScoreboardSetting scoreboard = ScoreboardSetting.ON;
    private EloDisplaySetting showEloTier = EloDisplaySetting.ON;
    private PlayerStatus status = PlayerStatus.ONLINE;

    public FriendRequestsSetting getFriendRequests() {
        return friendRequests;
    }

    /**
     * Setters store what they are given with no null check; ProfileManager.save calls name() on
     * each field, so all fields must be non-null when a profile is saved.
     */
    public void setFriendRequests(FriendRequestsSetting friendRequests) {
        this.friendRequests = friendRequests;
    }

    public InviteSetting getPartyInvites() {
        return partyInvites;
    }

    public void setPartyInvites(InviteSetting partyInvites) {
        this.partyInvites = partyInvites;
    }

    public InviteSetting getDirectMessages() {
        return directMessages;
    }

    public void setDirectMessages(InviteSetting directMessages) {
        this.directMessages = directMessages;
    }

    public InviteSetting getDuelRequests() {
        return duelRequests;
    }

    public void setDuelRequests(InviteSetting duelRequests) {
        this.duelRequests = duelRequests;
    }

    public FriendRequestsSetting getFriendJoinNotifications() {
        return friendJoinNotifications;
    }

    public void setFriendJoinNotifications(FriendRequestsSetting friendJoinNotifications) {
        this.friendJoinNotifications = friendJoinNotifications;
    }

    public ProfileVisibility getProfileVisibility() {
        return profileVisibility;
    }

    public void setProfileVisibility(ProfileVisibility profileVisibility) {
        this.profileVisibility = profileVisibility;
    }

    public ScoreboardSetting getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(ScoreboardSetting scoreboard) {
        this.scoreboard = scoreboard;
    }

    public EloDisplaySetting getShowEloTier() {
        return showEloTier;
    }

    public void setShowEloTier(EloDisplaySetting showEloTier) {
        this.showEloTier = showEloTier;
    }

    public PlayerStatus getStatus() {
        return status;
    }

    public void setStatus(PlayerStatus status) {
        this.status = status;
    }
}
