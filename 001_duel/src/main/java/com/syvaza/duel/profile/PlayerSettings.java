/*
 * Holds a player's privacy and display preferences as enum fields, each starting at its most open
 * choice: friend requests and join notices on, messages, party invites and duel requests from
 * anyone, a public profile, scoreboard and Elo tier shown, and status online. ProfileManager keeps
 * one instance inside each PlayerProfile and writes it with its own storage call when the player
 * is unloaded. The nested enums define the values each preference can take.
 */
package com.syvaza.duel.profile;

public class PlayerSettings
{
    private FriendRequestsSetting friendRequests = FriendRequestsSetting.ON;
    private InviteSetting partyInvites = InviteSetting.ANYONE;
    private InviteSetting directMessages = InviteSetting.ANYONE;
    private InviteSetting duelRequests = InviteSetting.ANYONE;
    /**
     * Join notifications reuse the friend-request ON/OFF enum rather than having a type of their
     * own.
     */
    private FriendRequestsSetting friendJoinNotifications = FriendRequestsSetting.ON;
    private ProfileVisibility profileVisibility = ProfileVisibility.PUBLIC;
    private ScoreboardSetting scoreboard = ScoreboardSetting.ON;
    private EloDisplaySetting showEloTier = EloDisplaySetting.ON;
    private PlayerStatus status = PlayerStatus.ONLINE;

    public FriendRequestsSetting getFriendRequests()
    {
        return friendRequests;
    }

    public void setFriendRequests(FriendRequestsSetting friendRequests)
    {
        this.friendRequests = friendRequests;
    }

    public InviteSetting getPartyInvites()
    {
        return partyInvites;
    }

    public void setPartyInvites(InviteSetting partyInvites)
    {
        this.partyInvites = partyInvites;
    }

    public InviteSetting getDirectMessages()
    {
        return directMessages;
    }

    public void setDirectMessages(InviteSetting directMessages)
    {
        this.directMessages = directMessages;
    }

    public InviteSetting getDuelRequests()
    {
        return duelRequests;
    }

    public void setDuelRequests(InviteSetting duelRequests)
    {
        this.duelRequests = duelRequests;
    }

    public FriendRequestsSetting getFriendJoinNotifications()
    {
        return friendJoinNotifications;
    }

    public void setFriendJoinNotifications(FriendRequestsSetting friendJoinNotifications)
    {
        this.friendJoinNotifications = friendJoinNotifications;
    }

    public ProfileVisibility getProfileVisibility()
    {
        return profileVisibility;
    }

    public void setProfileVisibility(ProfileVisibility profileVisibility)
    {
        this.profileVisibility = profileVisibility;
    }

    public ScoreboardSetting getScoreboard()
    {
        return scoreboard;
    }

    public void setScoreboard(ScoreboardSetting scoreboard)
    {
        this.scoreboard = scoreboard;
    }

    public EloDisplaySetting getShowEloTier()
    {
        return showEloTier;
    }

    public void setShowEloTier(EloDisplaySetting showEloTier)
    {
        this.showEloTier = showEloTier;
    }

    public PlayerStatus getStatus()
    {
        return status;
    }

    public void setStatus(PlayerStatus status)
    {
        this.status = status;
    }

    /**
     * Shared by friend requests and friend join notifications.
     */
    public enum FriendRequestsSetting
    {
        ON, OFF
    }

    /**
     * Controls who may reach the player, and is used for party invites, direct messages and duel
     * requests alike.
     */
    public enum InviteSetting
    {
        ANYONE, FRIENDS_ONLY
    }

    public enum ProfileVisibility
    {
        PUBLIC, PRIVATE
    }

    public enum ScoreboardSetting
    {
        ON, OFF
    }

    public enum EloDisplaySetting
    {
        ON, OFF
    }

    /**
     * Unlike the other enums this one has three states, so it cannot be read as a plain on/off
     * flag.
     */
    public enum PlayerStatus
    {
        ONLINE, INVISIBLE, DO_NOT_DISTURB
    }
}
