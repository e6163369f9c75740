/*
 * Decides, for each viewer separately, which online players appear in their tab list, and fills
 * the list header and footer. refresh picks one of three views: only the opponent while the viewer
 * is in an unfinished match, otherwise only cached friends in FRIENDS mode, or everyone in ALL
 * mode. Per-player state lives in two UUID-keyed maps: the chosen view, and friend sets loaded
 * asynchronously from storage. Because hiding is set per viewer, any change concerning one player
 * is applied by recomputing every other viewer's whole view.
 */
package com.syvaza.duel.tab;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.match.DuelMatch;
import com.syvaza.duel.match.MatchState;
import com.syvaza.duel.util.TaskUtil;
import com.syvaza.duel.util.TextUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Updates tab list visibility per viewer using player visibility (hidePlayer/showPlayer).
 */
public class TabManager {

    /**
     * The mode a player picks with toggleView; it is ignored while they are in a match.
     */
    public enum TabView {
        ALL,
        FRIENDS
    }

    private final SYVAZADuel plugin;
    /**
     * Players with no entry count as ALL; entries are removed on quit.
     */
    private final Map<UUID, TabView> viewMode = new ConcurrentHashMap<>();
    /**
     * Filled only when the storage lookup completes, so until then a FRIENDS viewer sees nobody,
     * because lookups fall back to an empty set.
     */
    private final Map<UUID, Set<UUID>> friendCache = new ConcurrentHashMap<>();

    public TabManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public void loadFriends(Player player) {
        // The callback hops onto the player's own thread, where visibility may change, and is
        // dropped once the player has left. It swaps in a fresh set, so friends removed since the
        // last load disappear.
        plugin.getStorage().getFriends(player.getUniqueId()).thenAccept(friends -> TaskUtil.entitySync(player, plugin, () -> {
            // Storing the set and filling it happen in the same callback, so the refresh calls
            // below already see the complete set.
            friendCache.put(player.getUniqueId(), ConcurrentHashMap.newKeySet());
            friendCache.get(player.getUniqueId()).addAll(friends);
            refresh(player);
            // Other viewers decide again whether to show this player, since their own view depends
            // on it.
            refreshViewersAbout(player);
        }));
    }

    /**
     * Reloads from storage; the old set stays in use until the new load completes.
     */
    public void invalidateFriends(Player player) {
        loadFriends(player);
    }

    public void toggleView(Player player) {
        // Toggling is refused during a match, so the stored mode stays as it was.
        if (plugin.getMatchManager().isInMatch(player)) {
            plugin.getMessages().send(player, "&7Tab is locked to your opponent during duels.");
            return;
        }

        // A player with no stored mode counts as ALL, so their first toggle switches to FRIENDS.
        TabView next = getView(player) == TabView.ALL ? TabView.FRIENDS : TabView.ALL;
        viewMode.put(player.getUniqueId(), next);
        refresh(player);

        if (next == TabView.FRIENDS) {
            plugin.getMessages().send(player,
                    plugin.getConfig().getString("tab.friends-mode-message", "&aTab: &fFriends only &7(Shift to show all)"));
        } else {
            plugin.getMessages().send(player,
                    plugin.getConfig().getString("tab.all-mode-message", "&aTab: &fAll players &7(Shift for friends)"));
        }
    }

    public TabView getView(Player player) {
        return viewMode.getOrDefault(player.getUniqueId(), TabView.ALL);
    }

    /**
     * The header and footer are updated before the match check, so they are sent in every view;
     * null or offline viewers are skipped.
     */
    public void refresh(Player viewer) {
        if (viewer == null || !viewer.isOnline()) {
            return;
        }

        applyHeaderFooter(viewer);

        DuelMatch match = plugin.getMatchManager().getMatch(viewer);
        // A match in ENDED state falls through to the normal view, so players see everyone again
        // as soon as the match ends.
        if (match != null && match.getState() != MatchState.ENDED) {
            applyDuelTab(viewer, match);
            return;
        }

        if (getView(viewer) == TabView.FRIENDS) {
            applyFriendsTab(viewer);
        } else {
            showAll(viewer);
        }
    }

    private void applyHeaderFooter(Player viewer) {
        var header = plugin.getConfig().getStringList("tab.header");
        var footer = plugin.getConfig().getStringList("tab.footer");
        // When both lists are empty nothing is sent and the current header and footer stay; if
        // only one is empty, it is sent as empty text.
        if (header.isEmpty() && footer.isEmpty()) {
            return;
        }
        int online = Bukkit.getOnlinePlayers().size();
        String headerText = renderLines(header, viewer, online);
        String footerText = renderLines(footer, viewer, online);
        viewer.sendPlayerListHeaderAndFooter(TextUtil.component(headerText), TextUtil.component(footerText));
    }

    /**
     * Joins the lines with newlines and fills placeholders line by line; for example ["Online:
     * %online%", "Ping %ping%"] with 5 players online and a 40 ms ping gives "Online: 5\nPing 40".
     */
    private String renderLines(List<String> lines, Player viewer, int online) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                builder.append("\n");
            }
            builder.append(lines.get(i)
                    .replace("%online%", String.valueOf(online))
                    .replace("%player%", viewer.getName())
                    .replace("%ping%", String.valueOf(viewer.getPing())));
        }
        return builder.toString();
    }

    /**
     * Only the two duelists are refreshed, and a side that returns null is skipped.
     */
    public void refreshMatch(DuelMatch match) {
        Player p1 = match.getPlayer1();
        Player p2 = match.getPlayer2();
        if (p1 != null) {
            refresh(p1);
        }
        if (p2 != null) {
            refresh(p2);
        }
    }

    /**
     * Recomputes each other viewer's full view, not just their view of the target.
     */
    public void refreshViewersAbout(Player target) {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.equals(target)) {
                continue;
            }
            refresh(viewer);
        }
    }

    public void onPlayerJoin(Player joined) {
        loadFriends(joined);
        refreshViewersAbout(joined);
    }

    /**
     * Both maps are cleared, and every remaining viewer's hide for the leaver is lifted before the
     * others are refreshed.
     */
    public void onPlayerQuit(Player quit) {
        friendCache.remove(quit.getUniqueId());
        viewMode.remove(quit.getUniqueId());
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (!viewer.equals(quit)) {
                viewer.showPlayer(plugin, quit);
            }
        }
        refreshViewersAbout(quit);
    }

    private void applyDuelTab(Player viewer, DuelMatch match) {
        // If no opponent id is found, every other player is hidden.
        UUID opponentId = match.getOpponentId(viewer.getUniqueId());
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.equals(viewer)) {
                continue;
            }
            if (opponentId != null && other.getUniqueId().equals(opponentId)) {
                viewer.showPlayer(plugin, other);
            } else {
                viewer.hidePlayer(plugin, other);
            }
        }
    }

    private void applyFriendsTab(Player viewer) {
        // The empty-set fallback covers players whose friends have not loaded yet.
        Set<UUID> friends = friendCache.getOrDefault(viewer.getUniqueId(), Set.of());
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.equals(viewer)) {
                continue;
            }
            if (friends.contains(other.getUniqueId())) {
                viewer.showPlayer(plugin, other);
            } else {
                viewer.hidePlayer(plugin, other);
            }
        }
    }

    /**
     * Shows everyone; the viewer's own entry is skipped, as in the other views.
     */
    private void showAll(Player viewer) {
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (!other.equals(viewer)) {
                viewer.showPlayer(plugin, other);
            }
        }
    }
}
