/*
 * Drives per-player sidebar scoreboards. start runs a timer that calls refreshAll, which updates
 * every online player, and updateMatch pushes both duel players at once. update shows duel lines
 * while the player's match has not ended, and lobby lines otherwise. It drops the sidebar when the
 * player's setting is off. Lines come from config templates with placeholders. render keeps one
 * Scoreboard per player in a session and rewrites scores only when the coloured text changes. stop
 * cancels the timer and forgets all sessions.
 */
package com.syvaza.duel.scoreboard;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.match.DuelMatch;
import com.syvaza.duel.match.MatchState;
import com.syvaza.duel.profile.PlayerProfile;
import com.syvaza.duel.profile.PlayerSettings;
import com.syvaza.duel.rank.RankTier;
import com.syvaza.duel.util.TaskUtil;
import com.syvaza.duel.util.TextUtil;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class ScoreboardManager {

    private final SYVAZADuel plugin;
    /**
     * One session per player UUID, created lazily by render. Removing an entry makes the next
     * render build and assign a brand-new board.
     */
    private final Map<UUID, ScoreboardSession> sessions = new ConcurrentHashMap<>();
    /**
     * Is null before start and after stop.
     */
    private ScheduledTask refreshTask;

    public ScoreboardManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Stopping first means a second start replaces the earlier timer instead of running two.
        // It also clears sessions, so players get fresh boards on the next refresh.
        stop();
        // Config values below 10 ticks are raised to 10; the default is 20.
        int interval = Math.max(10, plugin.getConfig().getInt("scoreboard.refresh-ticks", 20));
        refreshTask = TaskUtil.runTimer(plugin, this::refreshAll, interval, interval);
    }

    public void stop() {
        TaskUtil.cancel(refreshTask);
        refreshTask = null;
        sessions.clear();
    }

    public void clear(Player player) {
        // The player's current scoreboard is left in place; the next update builds a new one.
        sessions.remove(player.getUniqueId());
    }

    public void refreshAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            update(player);
        }
    }

    public void update(Player player) {
        PlayerProfile profile = plugin.getProfileManager().getCached(player.getUniqueId());
        // Players without a cached profile are skipped and keep whatever board they have.
        if (profile == null) {
            return;
        }
        if (profile.getSettings().getScoreboard() == PlayerSettings.ScoreboardSetting.OFF) {
            sessions.remove(player.getUniqueId());
            // Because the session is dropped, turning the setting back on makes render create and
            // assign a fresh board.
            player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            return;
        }

        var match = plugin.getMatchManager().getMatch(player);
        // A match in the ENDED state falls through to the lobby board.
        if (match != null && match.getState() != MatchState.ENDED) {
            render(player, profile, buildDuelLines(player, profile, match), true);
            return;
        }

        render(player, profile, buildLobbyLines(player, profile), false);
    }

    public void updateMatch(DuelMatch match) {
        Player p1 = match.getPlayer1();
        Player p2 = match.getPlayer2();
        if (p1 != null) {
            update(p1);
        }
        if (p2 != null) {
            update(p2);
        }
    }

    private List<String> buildDuelLines(Player player, PlayerProfile profile, DuelMatch match) {
        // my_score = rounds I have won, opp_score = rounds opponent has won — both derived from match state
        int myScore = match.getMyRoundWins(player.getUniqueId());
        int oppScore = match.getOpponentRoundWins(player.getUniqueId());

        // The config colour prefix is joined to the number, e.g. "&c" and 2 give "&c2", which
        // render later colours.
        String myScoreColored = plugin.getConfig().getString("scoreboard.duel.my-score-color", "&c") + myScore;
        String oppScoreColored = plugin.getConfig().getString("scoreboard.duel.opp-score-color", "&9") + oppScore;

        List<String> lines = new ArrayList<>();
        for (String raw : plugin.getConfig().getStringList("scoreboard.duel.lines")) {
            lines.add(TextUtil.replace(raw,
                    "%player%", player.getName(),
                    "%my_score%", myScoreColored,
                    "%opp_score%", oppScoreColored,
                    "%score%", myScore + " - " + oppScore,
                    "%date%", TextUtil.today(),
                    "%match_id%", match.getDisplayId(),
                    "%ping%", String.valueOf(player.getPing()),
                    "%gamemode%", plugin.getGameModeManager().getDisplayName(match.getGamemode()),
                    "%ft%", String.valueOf(match.getRoundsToWin())
            ));
        }
        return lines;
    }

    private List<String> buildLobbyLines(Player player, PlayerProfile profile) {
        // The lobby rank is always resolved for the "sword" gamemode, whatever gamemodes the stats
        // list names.
        RankTier tier = plugin.getGrandmasterTracker().resolveRank(profile, "sword");
        String tierText = profile.getSettings().getShowEloTier() == PlayerSettings.EloDisplaySetting.ON
                ? " &7(" + tier.displayName() + ")" : "";

        List<String> statGamemodes = plugin.getConfig().getStringList("scoreboard.gamemode-stats");
        String statFormat = plugin.getConfig().getString("scoreboard.gamemode-stat-format", " &7%name%: &a%wins%&7-&c%losses%");

        List<String> lines = new ArrayList<>();
        for (String raw : plugin.getConfig().getStringList("scoreboard.lines")) {
            // A template line containing %stats% is replaced whole by one line per stat gamemode,
            // and any other text on that line is dropped.
            if (raw.contains("%stats%")) {
                for (String gm : statGamemodes) {
                    lines.add(buildStatLine(statFormat, gm, profile));
                }
                continue;
            }

            String text = TextUtil.replace(raw,
                    "%player%", player.getName() + tierText,
                    "%region%", profile.getRegion().toUpperCase(),
                    "%date%", TextUtil.today(),
                    "%server%", "spawn",
                    "%ping%", String.valueOf(player.getPing())
            );

            // Replace %<id>_wins%, %<id>_losses%, %<id>_wl%, %<id>_name% for every stat gamemode
            for (String gm : statGamemodes) {
                text = text.replace("%" + gm + "_wins%", String.valueOf(profile.getWins(gm)));
                text = text.replace("%" + gm + "_losses%", String.valueOf(profile.getLosses(gm)));
                text = text.replace("%" + gm + "_wl%", profile.getWins(gm) + "-" + profile.getLosses(gm));
                text = text.replace("%" + gm + "_name%", plugin.getGameModeManager().getDisplayName(gm));
            }

            lines.add(text);
        }

        return lines;
    }

    private void render(Player player, PlayerProfile profile, List<String> lines, boolean duel) {
        String titleKey = duel ? "scoreboard.duel.title" : "scoreboard.title";
        String defaultTitle = duel ? "&fPVP &c&lCLUB" : "&cPVP &fCLUB";
        String title = TextUtil.color(plugin.getConfig().getString(titleKey, defaultTitle));

        ScoreboardSession session = sessions.computeIfAbsent(player.getUniqueId(), id -> new ScoreboardSession());
        // This runs on the first render and after clear or stop. It creates a board with an
        // objective named "syvaza" in the sidebar and assigns it to the player.
        if (session.board == null || session.objective == null) {
            session.board = Bukkit.getScoreboardManager().getNewScoreboard();
            session.objective = session.board.registerNewObjective("syvaza", "dummy", title);
            session.objective.setDisplaySlot(DisplaySlot.SIDEBAR);
            player.setScoreboard(session.board);
        }

        // Only a changed title is pushed, which also switches between the lobby and duel titles.
        if (!title.equals(session.lastTitle)) {
            session.objective.setDisplayName(title);
            session.lastTitle = title;
        }

        List<String> rendered = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            // The index-based colour suffix keeps identical lines distinct, since each score entry
            // is keyed by its text.
            rendered.add(makeUniqueLine(TextUtil.color(lines.get(i)), i));
        }

        // Unchanged lines touch nothing. Otherwise every old entry is reset and lines are scored
        // from size down to 1, so three lines get 3, 2 and 1 and the first line shows on top.
        if (!rendered.equals(session.lastLines)) {
            for (String entry : session.lastLines) {
                session.board.resetScores(entry);
            }

            int score = rendered.size();
            for (String line : rendered) {
                session.objective.getScore(line).setScore(score--);
            }
            session.lastLines = new ArrayList<>(rendered);
        }
    }

    private String makeUniqueLine(String line, int index) {
        // A blank line (null, empty or only the grey code) becomes just a colour code plus reset,
        // so several blank lines still differ.
        if (line == null || line.isEmpty() || line.equals(TextUtil.color("&7"))) {
            ChatColor color = ChatColor.values()[index % ChatColor.values().length];
            return color.toString() + ChatColor.RESET;
        }

        // The reset followed by a colour code adds an invisible suffix that varies with the line's
        // position.
        return line + ChatColor.RESET + ChatColor.values()[index % ChatColor.values().length];
    }

    private String buildStatLine(String format, String gamemode, PlayerProfile profile) {
        // For example, 5 wins and 3 losses fill %wl% as "5-3".
        return format.replace("%id%", gamemode)
                .replace("%name%", plugin.getGameModeManager().getDisplayName(gamemode))
                .replace("%wins%", String.valueOf(profile.getWins(gamemode)))
                .replace("%losses%", String.valueOf(profile.getLosses(gamemode)))
                .replace("%wl%", profile.getWins(gamemode) + "-" + profile.getLosses(gamemode));
    }

    /**
     * Per-player board state that only render reads and writes. The empty lastTitle makes the
     * first render set the title, and the empty lastLines makes it write every line.
     */
    private static final class ScoreboardSession {
        private Scoreboard board;
        private Objective objective;
        private String lastTitle = "";
        private List<String> lastLines = List.of();
    }
}
