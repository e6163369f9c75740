/*
 * Creates, runs and finishes one-on-one duels. startMatch builds a DuelMatch on a new arena
 * instance, registers both players, clears their inventories and starts a countdown; beginFight
 * then teleports and kits them and switches to FIGHTING. handleDeath scores each round and either
 * loops back through prepareNextRound and another countdown or calls endMatch. endMatch also runs
 * from handleQuit and when a player is missing at fight start; it updates profiles, Elo and the
 * stored record, sends players to the lobby and schedules an arena rollback. The ENDED state
 * blocks a second endMatch and any fight start that was queued before the match ended.
 */
package com.syvaza.duel.match;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.arena.ArenaInstance;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.queue.QueueEntry;
import com.syvaza.duel.queue.QueueType;
import com.syvaza.duel.rank.EloCalculator;
import com.syvaza.duel.rank.RankTier;
import com.syvaza.duel.storage.Storage;
import com.syvaza.duel.util.SpawnUtil;
import com.syvaza.duel.util.TaskUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class MatchManager {

    private final SYVAZADuel plugin;
    /**
     * Maps each player in a running match to that match; startMatch adds both entries and endMatch
     * removes them, and isInMatch checks only this map.
     */
    private final Map<UUID, DuelMatch> playerMatches = new HashMap<>();
    /**
     * A match is in this list from startMatch until endMatch; it is synchronized, and
     * getActiveMatches hands out copies of it.
     */
    private final List<DuelMatch> activeMatches = Collections.synchronizedList(new ArrayList<>());
    /**
     * Ids of players who were dead when their match ended and so were not sent to the lobby;
     * consumePendingSpawnRestore reads and clears each one.
     */
    private final java.util.Set<UUID> pendingSpawnRestore = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * Static, so display ids keep counting up across every match for as long as the class is
     * loaded: duel1, duel2 and so on.
     */
    private static final java.util.concurrent.atomic.AtomicInteger MATCH_DISPLAY_ID = new java.util.concurrent.atomic.AtomicInteger(1);

    public MatchManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public int defaultRounds() {
        // Falls back to 2 rounds when the config key is missing.
        return plugin.getConfig().getInt("match.default-rounds", 2);
    }

    public void startDirectDuel(Player p1, Player p2, String gamemode, QueueType type) {
        startDirectDuel(p1, p2, gamemode, type, defaultRounds());
    }

    public void startDirectDuel(Player p1, Player p2, String gamemode, QueueType type, int rounds) {
        // Does nothing if either player is absent or already in a duel; the next check does the
        // same for party matches.
        if (p1 == null || p2 == null || isInMatch(p1) || isInMatch(p2)) {
            return;
        }
        if (plugin.getPartyMatchManager().isInPartyMatch(p1) || plugin.getPartyMatchManager().isInPartyMatch(p2)) {
            return;
        }
        // Builds queue entries on the spot, so a direct challenge goes through the same startMatch
        // path as players matched from the queue.
        QueueEntry e1 = new QueueEntry(p1.getUniqueId(), gamemode, type, System.currentTimeMillis(), p1.getPing());
        QueueEntry e2 = new QueueEntry(p2.getUniqueId(), gamemode, type, System.currentTimeMillis(), p2.getPing());
        startMatch(e1, e2, rounds);
    }

    public void startMatch(QueueEntry first, QueueEntry second) {
        startMatch(first, second, defaultRounds());
    }

    public void startMatch(QueueEntry first, QueueEntry second, int roundsToWin) {
        Player p1 = Bukkit.getPlayer(first.uuid());
        Player p2 = Bukkit.getPlayer(second.uuid());
        // Both players must be online; otherwise no match is created and the queue entries are
        // left unused.
        if (p1 == null || p2 == null) return;

        // Both players leave their queues before the arena is requested, so they are out of the
        // queue even when no arena is free.
        plugin.getQueueManager().leaveQueue(p1);
        plugin.getQueueManager().leaveQueue(p2);

        ArenaInstance instance = plugin.getArenaManager().createInstance(first.gamemode());
        // With no arena, both players are told and the method returns before any match state is
        // registered.
        if (instance == null) {
            plugin.getMessages().sendFormat(p1, "errors.arena-unavailable");
            plugin.getMessages().sendFormat(p2, "errors.arena-unavailable");
            return;
        }

        String displayId = "duel" + MATCH_DISPLAY_ID.getAndIncrement();
        // The gamemode and queue type come from the first entry only.
        DuelMatch match = new DuelMatch(UUID.randomUUID(), p1, p2, first.gamemode(), first.type(), instance, roundsToWin, displayId);
        activeMatches.add(match);
        playerMatches.put(p1.getUniqueId(), match);
        playerMatches.put(p2.getUniqueId(), match);

        match.saveLobbyState(p1);
        match.saveLobbyState(p2);

        plugin.getKitManager().preloadGamemodeKit(p1.getUniqueId(), first.gamemode());
        plugin.getKitManager().preloadGamemodeKit(p2.getUniqueId(), first.gamemode());

        plugin.getLobbyManager().stripLobbyItems(p1);
        plugin.getLobbyManager().stripLobbyItems(p2);

        // Inventories are emptied now; the kit is given later, in beginFight, after the countdown.
        plugin.getKitManager().clearInventory(p1);
        plugin.getKitManager().clearInventory(p2);

        // Close any open inventories
        p1.closeInventory();
        p2.closeInventory();

        plugin.getMessages().sendFormat(p1, "queue.match-found");
        plugin.getMessages().sendFormat(p2, "queue.match-found");
        // For example, with 3 rounds to win, both players read First to 3 (FT3), with colour codes
        // applied.
        String ft = "FT" + match.getRoundsToWin();
        plugin.getMessages().send(p1, "&7First to &f" + match.getRoundsToWin() + " &7(" + ft + ")");
        plugin.getMessages().send(p2, "&7First to &f" + match.getRoundsToWin() + " &7(" + ft + ")");

        if (first.type() == QueueType.RANKED) {
            showRankedIntro(p1, p2, first.gamemode());
        }

        if (plugin.getApiServer() != null) {
            plugin.getApiServer().broadcastMatchStart(match);
        }

        plugin.getScoreboardManager().updateMatch(match);
        plugin.getTabManager().refreshMatch(match);
        // The first countdown passes true, so only this round sets the match start time.
        startCountdown(match, true);
    }

    /**
     * Schedules every countdown message and the fight start at once, with no handle to cancel
     * them; beginFight is the step that checks for ENDED.
     */
    private void startCountdown(DuelMatch match, boolean firstRound) {
        match.setState(MatchState.COUNTDOWN);
        int seconds = plugin.getConfig().getInt("arena.countdown-seconds", 5);

        for (int i = seconds; i >= 1; i--) {
            // The server runs 20 ticks per second; with 5 seconds, the message for 5 goes out at
            // tick 0, 4 at tick 20, down to 1 at tick 80, and the fight begins at tick 100.
            int tick = (seconds - i) * 20;
            int remaining = i;
            TaskUtil.runLater(plugin, () -> {
                Player p1 = match.getPlayer1();
                Player p2 = match.getPlayer2();
                // Each player is looked up again when the task runs, because either one may have
                // logged off since it was scheduled.
                if (p1 != null) plugin.getMessages().sendFormat(p1, "match.countdown", "%seconds%", String.valueOf(remaining));
                if (p2 != null) plugin.getMessages().sendFormat(p2, "match.countdown", "%seconds%", String.valueOf(remaining));
            }, tick);
        }

        TaskUtil.runLater(plugin, () -> beginFight(match, firstRound), seconds * 20L);
    }

    private void beginFight(DuelMatch match, boolean firstRound) {
        // The match may have ended (a leave or a quit) while this task was scheduled.
        if (match.getState() == MatchState.ENDED) {
            return;
        }
        Player p1 = match.getPlayer1();
        Player p2 = match.getPlayer2();
        // A player who went offline during the countdown ends the match with no winner, so no
        // stats or match record are written.
        if (p1 == null || p2 == null) {
            endMatch(match, null);
            return;
        }

        Location spawn1 = match.getArenaInstance().spawn1();
        Location spawn2 = match.getArenaInstance().spawn2();
        // SpawnUtil only gets the spawn locations when both exist, and it gets them before either
        // player is teleported.
        if (spawn1 != null && spawn2 != null) {
            SpawnUtil.faceOpponents(spawn1, spawn2);
        }

        applyFightStart(p1, spawn1, match.getGamemode(), firstRound, match);
        applyFightStart(p2, spawn2, match.getGamemode(), false, match);

        // Only the first round sets the start time, so the recorded duration covers all rounds.
        if (firstRound) {
            match.setStartedAt(System.currentTimeMillis());
        }
        // FIGHTING is set right after the per-player work is handed to entitySync; handleDeath
        // ignores deaths in any other state.
        match.setState(MatchState.FIGHTING);

        showFightTitle(p1);
        showFightTitle(p2);

        plugin.getScoreboardManager().updateMatch(match);
    }

    private void applyFightStart(Player player, Location spawn, String gamemode, boolean trackStart, DuelMatch match) {
        if (player == null || !player.isOnline()) return;
        // The teleport, kit, game mode and health reset run together through TaskUtil.entitySync
        // for this player; a null spawn skips the teleport but still gives the kit.
        TaskUtil.entitySync(player, plugin, () -> {
            if (spawn != null) {
                player.teleport(spawn);
            }
            plugin.getKitManager().applyKitSync(player, gamemode);
            player.updateInventory();
            player.setGameMode(org.bukkit.GameMode.SURVIVAL);
            player.setHealth(player.getMaxHealth());
        });
    }

    private void showFightTitle(Player player) {
        if (player == null) return;
        // A config value takes precedence over the message file's text; the title fades in over
        // 200 ms, stays for 1200 ms and fades out over 400 ms.
        String raw = plugin.getConfig().getString("match.fight-title", plugin.getMessages().getRaw("match.fight-title"));
        player.showTitle(net.kyori.adventure.title.Title.title(
                com.syvaza.duel.util.TextUtil.component(raw),
                net.kyori.adventure.text.Component.empty(),
                net.kyori.adventure.title.Title.Times.times(
                        java.time.Duration.ofMillis(200),
                        java.time.Duration.ofMillis(1200),
                        java.time.Duration.ofMillis(400))
        ));
    }

    public void handleDeath(Player victim, Player killer) {
        DuelMatch match = playerMatches.get(victim.getUniqueId());
        // Deaths of players not in a duel, or outside FIGHTING such as during a countdown, change
        // nothing.
        if (match == null || match.getState() != MatchState.FIGHTING) {
            return;
        }

        // The killer is credited only if they are in this match: one kill, and the round. Otherwise,
        // for example after an environmental death, the victim's opponent wins the round.
        boolean killerInMatch = killer != null && match.containsPlayer(killer.getUniqueId());
        if (killerInMatch) {
            PlayerProfile kp = plugin.getProfileManager().require(killer);
            kp.setKills(kp.getKills() + 1);
            plugin.getProfileManager().save(kp);
        }
        Player winner = killerInMatch ? killer : getOpponent(match, victim);

        // getOpponent gives null when the opponent is offline, and the match then ends with no
        // winner.
        if (winner == null) {
            endMatch(match, null);
            return;
        }

        match.addRoundWin(winner.getUniqueId());
        announceRoundWin(match, winner, victim);

        // For example, with roundsToWin of 2, a winner's first round win leads to the next round
        // and the second ends the match.
        if (match.getRoundWins(winner.getUniqueId()) >= match.getRoundsToWin()) {
            endMatch(match, winner);
            return;
        }

        // The arena and players are reset before the scoreboard and tab refresh, and the countdown
        // for the next round starts last.
        prepareNextRound(match);
        plugin.getScoreboardManager().updateMatch(match);
        plugin.getTabManager().refreshMatch(match);
        startCountdown(match, false);
    }

    private void prepareNextRound(DuelMatch match) {
        // The arena is reset between rounds unless the config turns this off.
        if (plugin.getConfig().getBoolean("arena.reset-between-rounds", true)) {
            plugin.getArenaManager().resetBetweenRounds(match.getArenaInstance());
        }
        Player p1 = match.getPlayer1();
        Player p2 = match.getPlayer2();
        Location spawn1 = match.getArenaInstance().spawn1();
        Location spawn2 = match.getArenaInstance().spawn2();
        for (Player player : List.of(p1, p2)) {
            if (player == null || !player.isOnline()) continue;
            // Players are matched to spawns by comparison with p1, so each keeps the same side as
            // in beginFight.
            final Location spawn = player.equals(p1) ? spawn1 : spawn2;
            TaskUtil.entitySync(player, plugin, () -> {
                // A player killed in the round is respawned first, so the resets and the teleport
                // apply to a living player.
                if (player.isDead()) {
                    player.spigot().respawn();
                }
                player.setFireTicks(0);
                player.setFallDistance(0.0F);
                player.setNoDamageTicks(0);
                for (org.bukkit.potion.PotionEffect effect : player.getActivePotionEffects()) {
                    player.removePotionEffect(effect.getType());
                }
                plugin.getKitManager().clearInventory(player);
                // ADVENTURE holds through the countdown; applyFightStart sets SURVIVAL again when
                // the fight begins.
                player.setGameMode(org.bukkit.GameMode.ADVENTURE);
                if (spawn != null) {
                    player.teleport(spawn);
                }
            });
        }
    }

    private void announceRoundWin(DuelMatch match, Player winner, Player loser) {
        // Capped at 20 and shown to one decimal place; for example, 13.5.
        double hp = Math.min(20.0, winner.getHealth());
        String hpMsg = plugin.getMessages().getRaw("match.round-hp", "%hp%", String.format("%.1f", hp));
        for (Player viewer : List.of(match.getPlayer1(), match.getPlayer2())) {
            if (viewer == null) continue;
            // Each viewer sees their own score first; for example, in a 2-1 match the player with
            // one win reads 1 - 2.
            int my = match.getMyRoundWins(viewer.getUniqueId());
            int opp = match.getOpponentRoundWins(viewer.getUniqueId());
            String scorePart = "&c" + my + " &7- &9" + opp;
            if (viewer.equals(winner)) {
                plugin.getMessages().sendLine(viewer, plugin.getMessages().getRaw("match.round-won-self", "%score%", scorePart));
            } else {
                plugin.getMessages().sendLine(viewer, plugin.getMessages().getRaw("match.round-won-other", "%player%", winner.getName(), "%score%", scorePart));
            }
        }
        // Both players are shown the winner's remaining health; the check on the loser keeps it
        // from being sent twice.
        plugin.getMessages().sendLine(winner, hpMsg);
        if (loser != null && !loser.equals(winner)) {
            plugin.getMessages().sendLine(loser, hpMsg);
        }
    }

    public void handleQuit(Player quitter) {
        DuelMatch match = playerMatches.get(quitter.getUniqueId());
        if (match == null) return;

        // The opponent from getOpponent is passed as the winner; a null result ends the match with
        // no winner.
        Player opponent = getOpponent(match, quitter);
        endMatch(match, opponent);
    }

    public void endMatch(DuelMatch match, Player winner) {
        // The rest of endMatch runs once per match; any later call, such as a quit after the final
        // death, returns here.
        if (match.getState() == MatchState.ENDED) return;
        match.setState(MatchState.ENDED);

        Player p1 = match.getPlayer1();
        Player p2 = match.getPlayer2();
        // With no winner there is no loser either, so both stat branches and the match record are
        // skipped.
        Player loser = winner == null ? null : (winner.equals(p1) ? p2 : p1);

        int winnerChange = 0;
        int loserChange = 0;

        if (winner != null && loser != null && match.getType() == QueueType.RANKED) {
            PlayerProfile wp = plugin.getProfileManager().require(winner);
            PlayerProfile lp = plugin.getProfileManager().require(loser);

            EloCalculator calc = plugin.getEloCalculator();
            // The array is read as the winner's new Elo, the loser's new Elo, the winner's change
            // and the loser's change.
            int[] result = calc.calculate(
                    wp.getElo(match.getGamemode()),
                    lp.getElo(match.getGamemode())
            );

            wp.setElo(match.getGamemode(), result[0]);
            lp.setElo(match.getGamemode(), result[1]);

            wp.getWinsByGamemode().merge(match.getGamemode(), 1, Integer::sum);
            lp.getLossesByGamemode().merge(match.getGamemode(), 1, Integer::sum);

            wp.setGlobalWins(wp.getGlobalWins() + 1);
            lp.setGlobalLosses(lp.getGlobalLosses() + 1);
            wp.setWinStreak(wp.getWinStreak() + 1);
            // A ranked loss resets the loser's streak, and the best streak is checked after the
            // increment; for example, a fifth win in a row raises a best of 4 to 5. Unranked
            // results below leave Elo and streaks unchanged.
            lp.setWinStreak(0);
            wp.setBestWinStreak(Math.max(wp.getBestWinStreak(), wp.getWinStreak()));

            winnerChange = result[2];
            loserChange = result[3];

            plugin.getProfileManager().save(wp);
            plugin.getProfileManager().save(lp);
            plugin.getEloExporter().exportProfile(wp);
            plugin.getEloExporter().exportProfile(lp);

            plugin.getMessages().sendFormat(winner, "match.win", "%elo%", String.valueOf(winnerChange));
            // The absolute value is shown, so the loss message gets a positive number.
            plugin.getMessages().sendFormat(loser, "match.loss", "%elo%", String.valueOf(Math.abs(loserChange)));
        } else if (winner != null && loser != null) {
            PlayerProfile wp = plugin.getProfileManager().require(winner);
            PlayerProfile lp = plugin.getProfileManager().require(loser);
            wp.getWinsByGamemode().merge(match.getGamemode(), 1, Integer::sum);
            lp.getLossesByGamemode().merge(match.getGamemode(), 1, Integer::sum);
            wp.setGlobalWins(wp.getGlobalWins() + 1);
            lp.setGlobalLosses(lp.getGlobalLosses() + 1);
            plugin.getProfileManager().save(wp);
            plugin.getProfileManager().save(lp);
            plugin.getEloExporter().exportProfile(wp);
            plugin.getEloExporter().exportProfile(lp);
            plugin.getMessages().send(winner, "&6&lVICTORY! &7(" + match.roundScoreText() + ")");
            plugin.getMessages().send(loser, "&c&lDEFEAT! &7(" + match.roundScoreText() + ")");
        }

        // Zero when the fight never started, because startedAt is still 0.
        long duration = match.getStartedAt() > 0 ? System.currentTimeMillis() - match.getStartedAt() : 0;
        // A match record is stored for ranked and unranked games alike, but only when both a
        // winner and a loser exist.
        if (winner != null && loser != null) {
            Storage.MatchRecord record = new Storage.MatchRecord(
                    match.getId(),
                    winner.getName(),
                    loser.getName(),
                    match.getGamemode(),
                    match.getArenaInstance().name(),
                    winnerChange,
                    loserChange,
                    duration,
                    System.currentTimeMillis(),
                    match.getType() == QueueType.RANKED
            );
            plugin.getStorage().recordMatch(record);
        }

        if (plugin.getApiServer() != null) {
            plugin.getApiServer().broadcastMatchEnd(match, winner);
        }

        // Each player is removed from the map before being sent to the lobby, so isInMatch is
        // already false at that point.
        if (p1 != null) {
            playerMatches.remove(p1.getUniqueId());
            restoreToLobby(p1);
            plugin.getTabManager().refresh(p1);
        }
        if (p2 != null) {
            playerMatches.remove(p2.getUniqueId());
            restoreToLobby(p2);
            plugin.getTabManager().refresh(p2);
        }
        activeMatches.remove(match);

        // The rollback waits this many seconds times 20 ticks: 60 ticks with the default of 3.
        int delay = plugin.getConfig().getInt("arena.rollback-delay-seconds", 3);
        TaskUtil.runLater(plugin, () -> plugin.getArenaManager().rollback(match.getArenaInstance()), delay * 20L);
    }

    private void restoreToLobby(Player player) {
        if (!player.isOnline()) return;
        // A dead player is not sent now; the id is kept in pendingSpawnRestore until
        // consumePendingSpawnRestore clears it.
        if (player.isDead()) {
            pendingSpawnRestore.add(player.getUniqueId());
            return;
        }
        plugin.getLobbyManager().sendToLobby(player);
    }

    public boolean consumePendingSpawnRestore(UUID uuid) {
        // True only the first time for each stored id, because the remove clears it.
        return pendingSpawnRestore.remove(uuid);
    }

    public boolean isInMatch(Player player) {
        return playerMatches.containsKey(player.getUniqueId());
    }

    public DuelMatch getMatch(Player player) {
        return playerMatches.get(player.getUniqueId());
    }

    public List<DuelMatch> getActiveMatches() {
        // Returns a snapshot, so callers can iterate over it while matches start and end.
        return List.copyOf(activeMatches);
    }

    /**
     * Each player sees their own rank first and the opponent's second.
     */
    private void showRankedIntro(Player p1, Player p2, String gamemode) {
        PlayerProfile profile1 = plugin.getProfileManager().require(p1);
        PlayerProfile profile2 = plugin.getProfileManager().require(p2);
        RankTier rank1 = plugin.getGrandmasterTracker().resolveRank(profile1, gamemode);
        RankTier rank2 = plugin.getGrandmasterTracker().resolveRank(profile2, gamemode);
        plugin.getMessages().send(p1, "&7You: &f" + rank1.displayName() + " &8| &7Opponent: &f" + rank2.displayName());
        plugin.getMessages().send(p2, "&7You: &f" + rank2.displayName() + " &8| &7Opponent: &f" + rank1.displayName());
    }

    private Player getOpponent(DuelMatch match, Player player) {
        // Returns player 2 when given player 1, and player 1 for anyone else; either result is
        // null if that player is offline.
        return player.equals(match.getPlayer1()) ? match.getPlayer2() : match.getPlayer1();
    }
}
