/*
 * Runs party free-for-all and red-versus-blue matches on arena instances. A start method checks
 * the online fighters, claims an arena and registers each fighter in the shared UUID-to-match map.
 * It then clears their inventories and schedules a countdown, after which a begin method teleports
 * them, applies the kit and switches them to survival. Deaths and quits both go through
 * handleDeath, which puts the player into spectator and ends the match once one FFA fighter or one
 * team remains. Ending sets the ended flag, records wins and losses, sends every participant to
 * the lobby and schedules the arena rollback.
 */
package com.syvaza.duel.party;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.arena.ArenaInstance;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.util.SpawnUtil;
import com.syvaza.duel.util.TaskUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PartyMatchManager {

    private final SYVAZADuel plugin;
    /**
     * Holds each fighter's match from start until cleanup. isInPartyMatch tests presence here, so
     * delayed tasks use it to skip players whose match has already been cleaned up.
     */
    private final Map<UUID, PartyMatch> playerMatches = new ConcurrentHashMap<>();
    /**
     * Holds a match from its start until cleanup removes it.
     */
    private final List<PartyMatch> activeMatches = Collections.synchronizedList(new ArrayList<>());

    public PartyMatchManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    /**
     * The host only receives the error messages; the match stores the party leader's id, not the
     * host's.
     */
    public void startFfa(Party party, String gamemode, Player host) {
        List<Player> fighters = onlineMembers(party);
        // onlineMembers has already dropped offline members, so this counts online players only.
        if (fighters.size() < 2) {
            plugin.getMessages().send(host, "&cNeed at least &f2 &conline party members for FFA.");
            return;
        }

        ArenaInstance arena = plugin.getArenaManager().createInstance(gamemode);
        if (arena == null) {
            plugin.getMessages().sendFormat(host, "errors.arena-unavailable");
            return;
        }

        // Participants and alive start as the same set of online fighters; handleDeath shrinks
        // only alive.
        PartyMatch match = new PartyMatch(UUID.randomUUID(), party.getLeader(), gamemode, PartyMode.FFA, arena);
        for (Player fighter : fighters) {
            match.getParticipants().add(fighter.getUniqueId());
            match.getAlive().add(fighter.getUniqueId());
            playerMatches.put(fighter.getUniqueId(), match);
        }
        activeMatches.add(match);

        prepareFighters(fighters, gamemode);
        broadcastParty(party, "&d" + host.getName() + " &7started &eParty FFA &7(&f"
                + plugin.getGameModeManager().getDisplayName(gamemode) + "&7).");

        int countdown = plugin.getConfig().getInt("arena.countdown-seconds", 5);
        // Sends one message per second. With a countdown of 5, the message for 5 goes at tick 0,
        // for 4 at tick 20, and so on down to 1 at tick 80, and beginFfa runs at tick 100. A
        // countdown of 0 or less sends no messages and schedules beginFfa with zero delay.
        for (int i = countdown; i >= 1; i--) {
            final int remaining = i;
            TaskUtil.runLater(plugin, () -> {
                fighters.forEach(p -> {
                    // Fighters whose match was cleaned up during the countdown, for example after
                    // the last opponent quit, get no more countdown lines.
                    if (isInPartyMatch(p)) {
                        plugin.getMessages().sendFormat(p, "match.countdown", "%seconds%",
                                String.valueOf(remaining));
                    }
                });
            }, (countdown - i) * 20L);
        }

        TaskUtil.runLater(plugin, () -> beginFfa(match, fighters), countdown * 20L);
    }

    public void startTeamBattle(Party party, String gamemode, Player host) {
        // teamPlayers keeps only ids that are still party members and online, so either list can
        // be empty even when the party's team sets are not.
        List<Player> red = teamPlayers(party, party.getRedTeam());
        List<Player> blue = teamPlayers(party, party.getBlueTeam());
        if (red.isEmpty() || blue.isEmpty()) {
            plugin.getMessages().send(host, "&cAssign players to both &cRed &cand &9Blue &cteams first.");
            return;
        }

        ArenaInstance arena = plugin.getArenaManager().createInstance(gamemode);
        if (arena == null) {
            plugin.getMessages().sendFormat(host, "errors.arena-unavailable");
            return;
        }

        PartyMatch match = new PartyMatch(UUID.randomUUID(), party.getLeader(), gamemode, PartyMode.TEAM_BATTLE, arena);
        // The match copies the full team sets, which may include offline members. Participants
        // below holds only the players online now, and handleDeath uses participants to decide who
        // gets a result.
        match.getRedTeam().addAll(party.getRedTeam());
        match.getBlueTeam().addAll(party.getBlueTeam());

        List<Player> all = new ArrayList<>();
        all.addAll(red);
        all.addAll(blue);
        for (Player fighter : all) {
            match.getParticipants().add(fighter.getUniqueId());
            match.getAlive().add(fighter.getUniqueId());
            playerMatches.put(fighter.getUniqueId(), match);
        }
        activeMatches.add(match);

        prepareFighters(all, gamemode);
        broadcastParty(party, "&d" + host.getName() + " &7started &cTeam Battle &7(&f"
                + plugin.getGameModeManager().getDisplayName(gamemode) + "&7).");

        int countdown = plugin.getConfig().getInt("arena.countdown-seconds", 5);
        // Unlike FFA, no per-second countdown messages are sent; only the begin is delayed.
        TaskUtil.runLater(plugin, () -> beginTeamBattle(match, red, blue), countdown * 20L);
    }

    private void beginFfa(PartyMatch match, List<Player> fighters) {
        // The match may have finished (a quit) while this task was scheduled.
        if (match.isEnded()) return;
        // The circle is centred on the first spawn; spreadPlayers falls back to the arena origin
        // if that is null.
        spreadPlayers(fighters, match.getArenaInstance(), match.getArenaInstance().spawn1());
        for (Player fighter : fighters) {
            // A fighter who left during the countdown gets no kit, game mode or start message.
            if (!fighter.isOnline()) continue;
            plugin.getKitManager().applyKitSync(fighter, match.getGamemode());
            fighter.setGameMode(GameMode.SURVIVAL);
            plugin.getMessages().sendFormat(fighter, "match.start");
        }
    }

    private void beginTeamBattle(PartyMatch match, List<Player> red, List<Player> blue) {
        if (match.isEnded()) return;
        Location redSpawn = match.getArenaInstance().spawn1();
        Location blueSpawn = match.getArenaInstance().spawn2();
        // If the second spawn is missing, the blue team is lined up on the red spawn instead.
        if (redSpawn != null && blueSpawn != null) {
            SpawnUtil.faceOpponents(redSpawn, blueSpawn);
        }
        spreadTeam(red, redSpawn);
        spreadTeam(blue, blueSpawn != null ? blueSpawn : redSpawn);

        List<Player> all = new ArrayList<>();
        all.addAll(red);
        all.addAll(blue);
        for (Player fighter : all) {
            if (!fighter.isOnline()) continue;
            plugin.getKitManager().applyKitSync(fighter, match.getGamemode());
            fighter.setGameMode(GameMode.SURVIVAL);
            plugin.getMessages().sendFormat(fighter, "match.start");
        }
    }

    public void handleDeath(Player victim, Player killer) {
        PartyMatch match = playerMatches.get(victim.getUniqueId());
        if (match == null || match.isEnded()) return;

        // The victim stays in participants and in playerMatches until cleanup, so isInPartyMatch
        // remains true while they spectate.
        match.getAlive().remove(victim.getUniqueId());
        eliminate(victim);
        // A killer who fights in this match gets one kill, saved with the profile as wins are.
        if (killer != null && match.getParticipants().contains(killer.getUniqueId())) {
            PlayerProfile profile = plugin.getProfileManager().require(killer);
            profile.setKills(profile.getKills() + 1);
            plugin.getProfileManager().save(profile);
        }

        if (match.getMode() == PartyMode.FFA) {
            // With exactly one fighter left, the losers are every other participant still online,
            // including those eliminated earlier, so each of them is given a loss at the end.
            if (match.getAlive().size() == 1) {
                UUID winnerId = match.getAlive().iterator().next();
                Player winner = Bukkit.getPlayer(winnerId);
                finishMatch(match, winner, match.getParticipants().stream()
                        .filter(id -> !id.equals(winnerId))
                        .map(Bukkit::getPlayer)
                        .filter(Objects::nonNull)
                        .toList());
            } else if (killer != null) {
                // The count already excludes the victim, who was removed from alive above.
                plugin.getMessages().send(killer, "&aElimination! &7" + match.getAlive().size() + " players left.");
            }
            return;
        }

        boolean redAlive = match.getAlive().stream().anyMatch(match.getRedTeam()::contains);
        boolean blueAlive = match.getAlive().stream().anyMatch(match.getBlueTeam()::contains);
        if (!redAlive || !blueAlive) {
            List<Player> winners = new ArrayList<>();
            List<Player> losers = new ArrayList<>();
            // The surviving side is the winner: if red still has someone alive, blue lost,
            // otherwise red lost.
            Set<UUID> winningTeam = redAlive ? match.getRedTeam() : match.getBlueTeam();
            Set<UUID> losingTeam = redAlive ? match.getBlueTeam() : match.getRedTeam();
            // Only players who fought in this match get a result.
            for (UUID id : winningTeam) {
                Player p = Bukkit.getPlayer(id);
                if (p != null && match.getParticipants().contains(id)) winners.add(p);
            }
            for (UUID id : losingTeam) {
                Player p = Bukkit.getPlayer(id);
                if (p != null && match.getParticipants().contains(id)) losers.add(p);
            }
            // The first online winner in the set's iteration order, or null if no winner is
            // online.
            Player mvp = winners.isEmpty() ? null : winners.get(0);
            finishTeamMatch(match, mvp, winners, losers, redAlive ? PartyTeam.RED : PartyTeam.BLUE);
        }
    }

    public void handleQuit(Player quitter) {
        // A quitter counts as a death with no killer. eliminate returns early for an offline
        // player, so only the kill credit and the end check apply.
        handleDeath(quitter, null);
    }

    private void finishMatch(PartyMatch match, Player winner, List<Player> losers) {
        if (match.isEnded()) return;
        // The flag is set before any profile work, so a later death or quit in the same match
        // returns early here and in handleDeath instead of finishing it twice.
        match.setEnded(true);

        // The winner is null when Bukkit.getPlayer found no online player for the last alive id,
        // so no one is credited.
        if (winner != null) {
            applyWin(winner, match.getGamemode());
            plugin.getMessages().send(winner, "&6&lVICTORY! &7You won the party FFA.");
        }
        for (Player loser : losers) {
            applyLoss(loser, match.getGamemode());
            if (loser != null && loser.isOnline()) {
                plugin.getMessages().send(loser, "&c&lDEFEAT! &7You were eliminated.");
            }
        }
        cleanup(match);
    }

    private void finishTeamMatch(PartyMatch match, Player mvp, List<Player> winners, List<Player> losers, PartyTeam team) {
        if (match.isEnded()) return;
        match.setEnded(true);

        String teamName = team == PartyTeam.RED ? "&cRed" : "&9Blue";
        for (Player winner : winners) {
            applyWin(winner, match.getGamemode());
            plugin.getMessages().send(winner, "&6&lVICTORY! &7" + teamName + " &7team wins!");
        }
        for (Player loser : losers) {
            applyLoss(loser, match.getGamemode());
            if (loser != null && loser.isOnline()) {
                plugin.getMessages().send(loser, "&c&lDEFEAT! &7Your team lost.");
            }
        }
        // The party is looked up by the stored leader id. If no party has that leader any more,
        // the result broadcast is skipped.
        Party party = plugin.getPartyManager().getPartyByLeader(match.getPartyLeaderId());
        if (party != null) {
            broadcastParty(party, teamName + " &7team won the battle!");
        }
        cleanup(match);
    }

    private void cleanup(PartyMatch match) {
        // Every participant, eliminated spectators included, is dropped from the map before the
        // lobby transfer, so the pending eliminate tasks and countdown checks see the match as
        // over.
        for (UUID participant : new HashSet<>(match.getParticipants())) {
            playerMatches.remove(participant);
            Player player = Bukkit.getPlayer(participant);
            if (player != null && player.isOnline()) {
                plugin.getLobbyManager().sendToLobby(player);
            }
        }
        activeMatches.remove(match);
        // The rollback runs after a configurable delay (3 seconds by default, which is 60 ticks),
        // after the players have already been sent away.
        int delay = plugin.getConfig().getInt("arena.rollback-delay-seconds", 3);
        TaskUtil.runLater(plugin, () -> plugin.getArenaManager().rollback(match.getArenaInstance()), delay * 20L);
    }

    private void eliminate(Player player) {
        // The respawn and spectator switch are scheduled one tick later only for a player still
        // online; a quitter skips them.
        if (!player.isOnline()) return;
        // Deferred one tick so the respawn and game-mode change run after the current death
        // handling returns. A player whose match was cleaned up meanwhile goes to the lobby
        // instead of spectating.
        TaskUtil.runLater(plugin, () -> {
            if (!player.isOnline()) return;
            if (player.isDead()) player.spigot().respawn();
            if (!isInPartyMatch(player)) {
                plugin.getLobbyManager().sendToLobby(player);
                return;
            }
            player.setGameMode(GameMode.SPECTATOR);
            // Restores full health and food so the spectator does not keep the state they died
            // with.
            player.setHealth(player.getMaxHealth());
            player.setFoodLevel(20);
        }, 1L);
    }

    private void prepareFighters(List<Player> fighters, String gamemode) {
        for (Player fighter : fighters) {
            // Taking fighters out of the queue keeps them from being matched elsewhere while the
            // party match runs.
            plugin.getQueueManager().leaveQueue(fighter);
            plugin.getLobbyManager().stripLobbyItems(fighter);
            plugin.getKitManager().clearInventory(fighter);
            // Preloads the kit now so that applyKitSync at begin time can hand it out.
            plugin.getKitManager().preloadGamemodeKit(fighter.getUniqueId(), gamemode);
            fighter.closeInventory();
        }
    }

    private void spreadPlayers(List<Player> players, ArenaInstance arena, Location center) {
        if (center == null) center = arena.origin();
        if (center == null) return;
        int count = players.size();
        for (int i = 0; i < count; i++) {
            Player player = players.get(i);
            // Places players evenly on a circle of radius 2.5 around the centre. With 4 players
            // the angles are 0, 90, 180 and 270 degrees, and player 0 stands at x+2.5 with yaw
            // 180. The yaw is the angle plus 180 degrees.
            double angle = 2 * Math.PI * i / count;
            Location loc = center.clone().add(Math.cos(angle) * 2.5, 0, Math.sin(angle) * 2.5);
            loc.setYaw((float) Math.toDegrees(angle + Math.PI));
            player.teleport(loc);
        }
    }

    private void spreadTeam(List<Player> players, Location base) {
        if (base == null || players.isEmpty()) return;
        // A single player stands exactly on the base; the loop would give an offset of 0 in that
        // case too.
        if (players.size() == 1) {
            players.get(0).teleport(base);
            return;
        }
        for (int i = 0; i < players.size(); i++) {
            // Lines the team up along the x axis with 2 blocks between players, centred on the
            // base. With 3 players the offsets are -2, 0 and 2; with 2 players they are -1 and 1.
            double offset = (i - (players.size() - 1) / 2.0) * 2.0;
            Location loc = base.clone().add(offset, 0, 0);
            players.get(i).teleport(loc);
        }
    }

    private List<Player> onlineMembers(Party party) {
        List<Player> list = new ArrayList<>();
        for (UUID id : party.allMembers()) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) list.add(p);
        }
        return list;
    }

    private List<Player> teamPlayers(Party party, Set<UUID> team) {
        List<Player> list = new ArrayList<>();
        for (UUID id : team) {
            // Skips ids in the team set that are no longer party members.
            if (!party.isMember(id)) continue;
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) {
                list.add(p);
            }
        }
        return list;
    }

    private void applyWin(Player player, String gamemode) {
        PlayerProfile profile = plugin.getProfileManager().require(player);
        // merge puts 1 for a gamemode with no entry yet, and otherwise adds 1 to the stored count.
        profile.getWinsByGamemode().merge(gamemode, 1, Integer::sum);
        profile.setGlobalWins(profile.getGlobalWins() + 1);
        plugin.getProfileManager().save(profile);
        plugin.getScoreboardManager().update(player);
    }

    private void applyLoss(Player player, String gamemode) {
        // Stat updates are saved right away, so a count recorded here stays even if later steps
        // fail.
        if (player == null) return;
        PlayerProfile profile = plugin.getProfileManager().require(player);
        profile.getLossesByGamemode().merge(gamemode, 1, Integer::sum);
        profile.setGlobalLosses(profile.getGlobalLosses() + 1);
        plugin.getProfileManager().save(profile);
        plugin.getScoreboardManager().update(player);
    }

    private void broadcastParty(Party party, String message) {
        for (UUID id : party.allMembers()) {
            Player p = Bukkit.getPlayer(id);
            // Unlike the other lookups, this one does not check isOnline; Bukkit.getPlayer
            // returning non-null is enough.
            if (p != null) {
                plugin.getMessages().send(p, message);
            }
        }
    }

    public boolean isInPartyMatch(Player player) {
        // This is true from match start until cleanup, including while an eliminated player
        // spectates.
        return playerMatches.containsKey(player.getUniqueId());
    }

    public PartyMatch getMatch(Player player) {
        return playerMatches.get(player.getUniqueId());
    }
}
