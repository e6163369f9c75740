/*
 * Keeps one waiting list per gamemode and queue type, and pairs players on a repeating async
 * timer. joinQueue removes the player from every list before adding the new entry, so a player
 * waits in at most one queue. Each tick walks every list under its lock in join order and asks
 * findBestMatch for the lowest-scoring opponent in the same region. It then removes both players
 * and hands the pair to the match manager. Ranked lists match on Elo gap within a range that
 * widens with waiting time, while unranked lists weigh ping, win-loss balance and Elo together.
 */
package com.syvaza.duel.queue;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.util.TaskUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class QueueManager
{
    private final SYVAZADuel plugin;
    /**
     * Keyed by queueKey, as in "<gamemode>:RANKED"; the lists are synchronized so that joins and
     * leaves can run alongside the timer.
     */
    private final Map<String, List<QueueEntry>> queues = new ConcurrentHashMap<>();

    public QueueManager(SYVAZADuel plugin)
    {
        this.plugin = plugin;
        TaskUtil.runTimerAsync(plugin, this::tickMatchmaking, 40L, 20L);
    }

    public void joinQueue(Player player, String gamemode, QueueType type)
    {
        if (plugin.getMatchManager().isInMatch(player))
        {
            plugin.getMessages().sendFormat(player, "errors.already-in-match");
            return;
        }
        // Calling this first makes rejoining move the player instead of adding a second entry.
        leaveQueue(player);
        String key = queueKey(gamemode, type);
        QueueEntry entry = new QueueEntry(player.getUniqueId(), gamemode, type, System.currentTimeMillis(),
            player.getPing());
        queues.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>())).add(entry);
        plugin.getKitManager().preloadGamemodeKit(player.getUniqueId(), gamemode);
        plugin.getMessages().sendFormat(player, type == QueueType.RANKED ? "queue.joined-ranked"
            : "queue.joined-unranked", "%gamemode%", gamemode);
    }

    public void leaveQueue(Player player)
    {
        for (List<QueueEntry> list : queues.values())
        {
            list.removeIf(e -> e.uuid().equals(player.getUniqueId()));
        }
    }

    public boolean isInQueue(Player player)
    {
        return queues.values().stream().anyMatch(list ->
        {
            synchronized (list)
            {
                // Streaming a synchronized list is not guarded by the list itself, which is why
                // the lock is taken explicitly here.
                return list.stream().anyMatch(e -> e.uuid().equals(player.getUniqueId()));
            }
        });
    }

    private void tickMatchmaking()
    {
        for (Map.Entry<String, List<QueueEntry>> entry : queues.entrySet())
        {
            List<QueueEntry> list = entry.getValue();
            synchronized (list)
            {
                int i = 0;
                // Runs while at least two entries remain from index i onward; entries before i
                // found no partner this tick but still serve as candidates for the ones after
                // them.
                while (list.size() - i >= 2)
                {
                    // Taking a out of the list first means findBestMatch can never pair it with
                    // itself.
                    QueueEntry a = list.remove(i);
                    QueueEntry b = findBestMatch(a, list);
                    if (b == null)
                    {
                        // Putting the entry back at its index keeps the longest-waiting player at
                        // the head; the entries behind it are tried next.
                        list.add(i++, a);
                        continue;
                    }
                    list.remove(b);
                    // Both entries are already out of the list, so this tick or a later one cannot
                    // match them again; the match is started through TaskUtil.sync rather than on
                    // this async thread.
                    TaskUtil.sync(plugin, () -> plugin.getMatchManager().startMatch(a, b));
                }
            }
        }
    }

    private QueueEntry findBestMatch(QueueEntry a, List<QueueEntry> candidates)
    {
        if (candidates.isEmpty())
        {
            return null;
        }
        PlayerProfile profileA = plugin.getProfileManager().getCached(a.uuid());
        int eloA = profileA != null ? profileA.getElo(a.gamemode()) : plugin.getConfigManager().getStartingElo();
        long wait = System.currentTimeMillis() - a.joinedAt();
        // The range widens in whole steps: with the defaults 100, 5 and 50, a 12-second wait gives
        // 12 / 5 = 2 steps, so 100 + 2 * 50 = 200, which is under the 500 cap.
        int range = plugin.getConfig().getInt("matchmaking.ranked.initial-range", 100) + (int) (wait / 1000L
            / plugin.getConfig().getInt("matchmaking.ranked.range-increase-interval-seconds", 5)) * plugin.getConfig()
            .getInt("matchmaking.ranked.range-increase", 50);
        range = Math.min(range, plugin.getConfig().getInt("matchmaking.ranked.max-range", 500));

        QueueEntry best = null;
        double bestScore = Double.MAX_VALUE;
        for (QueueEntry candidate : candidates)
        {
            // Players in different regions are never paired, whatever the queue type.
            if (!candidate.regionMatches(a))
            {
                continue;
            }
            PlayerProfile profileB = plugin.getProfileManager().getCached(candidate.uuid());
            // A player with no cached profile is treated as having the starting Elo.
            int eloB = profileB != null ? profileB.getElo(candidate.gamemode()) : plugin.getConfigManager()
                .getStartingElo();
            double score;
            if (a.type() == QueueType.RANKED)
            {
                if (Math.abs(eloA - eloB) > range)
                {
                    continue;
                }
                score = matchScore(a, candidate, profileA, profileB, eloA, eloB);
            }
            else
            {
                score = matchScore(a, candidate, profileA, profileB, eloA, eloB);
            }
            // The strict comparison keeps the earliest candidate on a tie, and candidates stay in
            // join order.
            if (score < bestScore)
            {
                bestScore = score;
                best = candidate;
            }
        }
        // With no candidate in the region and Elo range, a stays queued until its range widens.
        return best;
    }

    private double matchScore(QueueEntry a, QueueEntry b, PlayerProfile pa, PlayerProfile pb, int eloA, int eloB)
    {
        // The ranked score is the plain Elo gap, so the closest-rated opponent is chosen.
        if (a.type() == QueueType.RANKED)
        {
            return Math.abs(eloA - eloB);
        }
        double pingWeight = plugin.getConfig().getDouble("matchmaking.unranked.ping-weight", 0.3);
        double wlWeight = plugin.getConfig().getDouble("matchmaking.unranked.wins-losses-weight", 0.4);
        double skillWeight = plugin.getConfig().getDouble("matchmaking.unranked.skill-weight", 0.3);
        int winsA = pa != null ? pa.getWins(a.gamemode()) : 0;
        int lossesA = pa != null ? pa.getLosses(a.gamemode()) : 0;
        int winsB = pb != null ? pb.getWins(b.gamemode()) : 0;
        int lossesB = pb != null ? pb.getLosses(b.gamemode()) : 0;
        double pingDiff = Math.abs(a.ping() - b.ping());
        double wlDiff = Math.abs((winsA - lossesA) - (winsB - lossesB));
        double skillDiff = Math.abs(eloA - eloB);
        // Lower scores are better: with the default weights, pings of 40 and 100, win-loss
        // balances of 3 and 0, and Elo of 1000 and 1100, the score is 0.3*60 + 0.4*3 + 0.3*100 =
        // 49.2.
        return pingWeight * pingDiff + wlWeight * wlDiff + skillWeight * skillDiff;
    }

    private String queueKey(String gamemode, QueueType type)
    {
        return gamemode + ":" + type.name();
    }
}
