/*
 * Keeps one synchronized list of entries per gamemode and queue type, in join order, and pairs
 * them on each tickMatchmaking call. joinQueue refuses players already in a match and drops them
 * from every queue before appending; pairing reads Elo from ProfileManager's cache and hands each
 * pair to MatchManager.startMatch through ServerTasks.runSync.
 */
package com.syvaza.duel.fabric.queue;

import com.syvaza.duel.fabric.ModContext;
import com.syvaza.duel.fabric.profile.PlayerProfile;
import com.syvaza.duel.fabric.util.ServerTasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public final class QueueManager {
    private final ModContext ctx;
    private final Map<String, List<QueueEntry>> queues = new ConcurrentHashMap<>();

    public QueueManager(ModContext ctx) {
        this.ctx = ctx;
    }

    public void joinQueue(class_3222 player, String gamemode, QueueType type) {
        if (ctx.getMatchManager().isInMatch(player)) {
            ctx.getMessages().sendFormat(player, "errors.already-in-match");
            return;
        }
        // Leaving first keeps a player in at most one queue, so rejoining moves them to the end of
        // the new queue with a fresh join time.
        leaveQueue(player);
        String key = queueKey(gamemode, type);
        QueueEntry entry = new QueueEntry(player.method_5667(), gamemode, type, System.currentTimeMillis(), player.field_13987.method_52405());
        queues.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>())).add(entry);
        ctx.getMessages().sendFormat(player, type == QueueType.RANKED ? "queue.joined-ranked" : "queue.joined-unranked",
            "%gamemode%", gamemode);
    }

    public void leaveQueue(class_3222 player) {
        for (List<QueueEntry> list : queues.values()) {
            list.removeIf(e -> e.uuid().equals(player.method_5667()));
        }
    }

    public boolean isInQueue(class_3222 player) {
        return queues.values().stream().anyMatch(list -> {
            synchronized (list) {
                return list.stream().anyMatch(e -> e.uuid().equals(player.method_5667()));
            }
        });
    }

    public void tickMatchmaking() {
        for (Map.Entry<String, List<QueueEntry>> entry : queues.entrySet()) {
            List<QueueEntry> list = entry.getValue();
            synchronized (list) {
                int i = 0;
                // Entries before i found no partner this tick; the loop stops once fewer than two
                // entries sit at or after i. Removing a first keeps it from matching itself, while
                // earlier unmatched entries still count as candidates.
                while (list.size() - i >= 2) {
                    QueueEntry a = list.remove(i);
                    QueueEntry b = findBestMatch(a, list);
                    if (b == null) {
                        // Put back in place so a keeps its place in the queue; the entries behind it
                        // are tried next.
                        list.add(i++, a);
                        continue;
                    }
                    // Both players leave the list before the match starts; with no i++, the next
                    // entry shifts into slot i.
                    list.remove(b);
                    ServerTasks.runSync(ctx.getServer(), () -> ctx.getMatchManager().startMatch(a, b));
                }
            }
        }
    }

    private QueueEntry findBestMatch(QueueEntry a, List<QueueEntry> candidates) {
        if (candidates.isEmpty()) {
            return null;
        }
        PlayerProfile profileA = ctx.getProfileManager().getCached(a.uuid());
        // A player without a cached profile, or with no Elo for this gamemode, counts as having
        // the starting Elo.
        int eloA = profileA != null ? profileA.getElo(a.gamemode(), ctx.getConfigManager().getStartingElo()) : ctx.getConfigManager().getStartingElo();
        long wait = System.currentTimeMillis() - a.joinedAt();
        // Range widens in steps: with the defaults, a 12 s wait gives 12 / 5 = 2 steps, so 100 + 2
        // * 50 = 200, capped at 500 by max-range.
        int range = ctx.getConfigManager().getInt("matchmaking.ranked.initial-range", 100)
            + (int) (wait / 1000 / ctx.getConfigManager().getInt("matchmaking.ranked.range-increase-interval-seconds", 5))
            * ctx.getConfigManager().getInt("matchmaking.ranked.range-increase", 50);
        range = Math.min(range, ctx.getConfigManager().getInt("matchmaking.ranked.max-range", 500));

        QueueEntry best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (QueueEntry candidate : candidates) {
            PlayerProfile profileB = ctx.getProfileManager().getCached(candidate.uuid());
            int eloB = profileB != null ? profileB.getElo(candidate.gamemode(), ctx.getConfigManager().getStartingElo()) : ctx.getConfigManager().getStartingElo();
            // Only ranked entries check the range; unranked ones take the closest Elo among all
            // candidates, so they match whenever anyone else is in that queue.
            if (a.type() == QueueType.RANKED && Math.abs(eloA - eloB) > range) {
                continue;
            }
            int diff = Math.abs(eloA - eloB);
            // Strict less-than keeps the earliest candidate in list order on ties.
            if (diff < bestDiff) {
                bestDiff = diff;
                best = candidate;
            }
        }
        // With no candidate in range, a stays queued until its range widens.
        return best;
    }

    private static String queueKey(String gamemode, QueueType type) {
        return gamemode + ":" + type.name();
    }
}
