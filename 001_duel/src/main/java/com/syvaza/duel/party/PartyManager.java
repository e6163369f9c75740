/*
 * Handles party operations for online players: creating, inviting, joining, leaving, kicking,
 * promoting and disbanding, plus party chat, hotbar setup and handing party and hosted duels to
 * the match managers. Two maps hold the state. partiesByLeader finds a Party by its leader, and
 * playerPartyLeader points each party player, leader included, at that leader, so getParty goes
 * from player to leader to party. Methods that change membership update both maps together. After
 * a change, the tab list is refreshed and players get party or lobby items.
 */
package com.syvaza.duel.party;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.gui.PartyManageGui;
import com.syvaza.duel.queue.QueueType;
import com.syvaza.duel.util.ItemBuilder;
import com.syvaza.duel.util.TextUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PartyManager {

    private final SYVAZADuel plugin;
    /**
     * Keyed by the current leader's UUID; promote re-keys the entry when leadership moves.
     */
    private final Map<UUID, Party> partiesByLeader = new ConcurrentHashMap<>();
    /**
     * Each party player's UUID, the leader's own included, mapped to their leader's UUID; no entry
     * means not in a party.
     */
    private final Map<UUID, UUID> playerPartyLeader = new ConcurrentHashMap<>();
    /**
     * Per-host choices staged before a hosted duel, keyed by the host's UUID.
     */
    private final Map<UUID, UUID> pendingHostTarget = new ConcurrentHashMap<>();
    private final Map<UUID, String> pendingHostGamemode = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> pendingHostRounds = new ConcurrentHashMap<>();

    public PartyManager(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    /**
     * Reuses the party already held under the leader's UUID if there is one, and resets it to
     * private either way.
     */
    public void createParty(Player leader) {
        Party party = getOrCreate(leader);
        party.setPublic(false);
        applyPartyHotbar(leader);
        plugin.getTabManager().refresh(leader);
        leader.showTitle(Title.title(
                TextUtil.component(plugin.getMessages().getRaw("gui.party-created-title")),
                Component.empty()
        ));
        leader.sendActionBar(TextUtil.component(plugin.getMessages().getRaw("party.lectern-hint")));
        plugin.getMessages().sendFormat(leader, "party.created");
        // Shows the cap from the leader's current permissions, for example "Party limit: 16
        // (MC+)".
        plugin.getMessages().send(leader, "&7Party limit: &f" + getMaxPartySize(leader) + " &7("
                + PartyLimits.tierLabel(leader) + ")");
        sendPartyHelp(leader);
    }

    public void sendPartyHelp(Player player) {
        for (String line : plugin.getConfig().getStringList("party.help-lines")) {
            plugin.getMessages().sendLine(player, line);
        }
    }

    public void setPendingHostTarget(Player host, Player target) {
        pendingHostTarget.put(host.getUniqueId(), target.getUniqueId());
    }

    public void setPendingHostGamemode(Player host, String gamemode) {
        pendingHostGamemode.put(host.getUniqueId(), gamemode);
    }

    public void setPendingHostRounds(Player host, int rounds) {
        // Clamped so rounds is at least 1: a staged 0 or -3 becomes 1.
        pendingHostRounds.put(host.getUniqueId(), Math.max(1, rounds));
    }

    public int getPendingHostRounds(Player host) {
        // Falls back to the match manager's default when the host has staged no rounds.
        return pendingHostRounds.getOrDefault(host.getUniqueId(), plugin.getMatchManager().defaultRounds());
    }

    public int getMaxPartySize(Player leader) {
        return PartyLimits.maxSize(leader);
    }

    public void startFfa(Player leader, String gamemode) {
        Party party = getParty(leader);
        if (party == null) {
            plugin.getMessages().send(leader, "&cYou are not in a party.");
            return;
        }
        // Plain members pass the null check above but are stopped here.
        if (!party.getLeader().equals(leader.getUniqueId())) {
            plugin.getMessages().send(leader, "&cOnly the party leader can start FFA.");
            return;
        }
        plugin.getPartyMatchManager().startFfa(party, gamemode, leader);
    }

    public void startTeamBattle(Player leader, String gamemode) {
        Party party = getParty(leader);
        if (party == null) { plugin.getMessages().send(leader, "&cYou are not in a party."); return; }
        if (!party.getLeader().equals(leader.getUniqueId())) { plugin.getMessages().send(leader, "&cOnly the party leader can start team battles."); return; }
        plugin.getPartyMatchManager().startTeamBattle(party, gamemode, leader);
    }

    /**
     * Uses the staged rounds, or the default when none were staged.
     */
    public void startHostedDuel(Player host, Player target, String gamemode) {
        startHostedDuel(host, target, gamemode, getPendingHostRounds(host));
    }

    /**
     * Checks run in order, and the first failure messages the host and stops. isMember counts the
     * leader, so a host who targets themselves passes the membership check and is stopped by the
     * self check next. Rounds are passed on as given; only setPendingHostRounds clamps them.
     */
    public void startHostedDuel(Player host, Player target, String gamemode, int rounds) {
        Party party = getParty(host);
        if (party == null) {
            plugin.getMessages().send(host, "&cYou are not in a party.");
            return;
        }
        if (!party.getLeader().equals(host.getUniqueId())) {
            plugin.getMessages().send(host, "&cOnly the party leader can host duels.");
            return;
        }
        if (!party.isMember(target.getUniqueId())) {
            plugin.getMessages().send(host, "&cThat player is not in your party.");
            return;
        }
        if (target.equals(host)) {
            plugin.getMessages().send(host, "&cYou cannot duel yourself.");
            return;
        }
        if (plugin.getMatchManager().isInMatch(host) || plugin.getMatchManager().isInMatch(target)
                || plugin.getPartyMatchManager().isInPartyMatch(host)
                || plugin.getPartyMatchManager().isInPartyMatch(target)) {
            plugin.getMessages().send(host, "&cSomeone is already in a match.");
            return;
        }
        if (!plugin.getGameModeManager().isValid(gamemode)) {
            plugin.getMessages().send(host, "&cInvalid gamemode.");
            return;
        }
        // Starts as an unranked direct duel, then tells the party, for example "FT3" for 3 rounds.
        plugin.getMatchManager().startDirectDuel(host, target, gamemode, QueueType.UNRANKED, rounds);
        broadcastParty(party, "&d" + host.getName() + " &7started a host duel vs &f" + target.getName() + " &7(&f" + plugin.getGameModeManager().getDisplayName(gamemode) + " &7FT" + rounds + "&7).");
    }

    public void openManageMenu(Player player) {
        Party party = getParty(player);
        if (party == null) {
            plugin.getMessages().send(player, "&cYou are not in a party. Use &f/party create&c.");
            return;
        }
        sendPartyHelp(player);
        plugin.getGuiManager().open(player, new PartyManageGui(plugin, player));
    }

    public void togglePublic(Player leader) {
        // Looked up by leader UUID directly, so a plain member finds no party and gets the
        // leader-only message.
        Party party = partiesByLeader.get(leader.getUniqueId());
        if (party == null || !party.getLeader().equals(leader.getUniqueId())) {
            plugin.getMessages().send(leader, "&cOnly the party leader can do this.");
            return;
        }
        // The permission is needed only to go public; turning private has no check.
        if (!party.isPublic()) {
            if (!PartyLimits.canMakePublic(leader)) {
                plugin.getMessages().send(leader, "&cPublic parties require &fMC++ &cor higher.");
                plugin.getMessages().send(leader, "&7Permission: &fsyvaza.party.public");
                return;
            }
            party.setPublic(true);
            announcePublicParty(leader, party);
            plugin.getMessages().send(leader, "&aYour party is now &fPUBLIC&a.");
        } else {
            party.setPublic(false);
            plugin.getMessages().send(leader, "&cYour party is now &fPRIVATE&c.");
        }
    }

    /**
     * The permission is checked before the party is found or created, so a refused player is left
     * without a party.
     */
    public void createPublicParty(Player leader) {
        if (!PartyLimits.canMakePublic(leader)) {
            plugin.getMessages().send(leader, "&cPublic parties require &fMC++ &cor higher.");
            return;
        }
        Party party = getOrCreate(leader);
        party.setPublic(true);
        applyPartyHotbar(leader);
        plugin.getTabManager().refresh(leader);
        leader.showTitle(Title.title(
                TextUtil.component(plugin.getMessages().getRaw("gui.party-created-title")),
                Component.empty()
        ));
        leader.sendActionBar(TextUtil.component(plugin.getMessages().getRaw("party.lectern-hint")));
        announcePublicParty(leader, party);
    }

    private void announcePublicParty(Player leader, Party party) {
        // The cap comes from the leader's current permissions, and the count includes the leader,
        // so a fresh public party shows 1 of its max.
        int max = getMaxPartySize(leader);
        String msg = plugin.getMessages().getRaw("party.public-announce",
                "%count%", String.valueOf(party.size()),
                "%max%", String.valueOf(max),
                "%player%", leader.getName());
        Component message = TextUtil.component(msg)
                .clickEvent(ClickEvent.runCommand("/party join " + leader.getName()))
                .hoverEvent(HoverEvent.showText(TextUtil.component("&aClick to join")));
        // Sent to the whole server; clicking runs "/party join" with the leader's name.
        Bukkit.getServer().sendMessage(message);
    }

    public void applyPartyHotbar(Player player) {
        // Clears the whole inventory first, so no earlier items remain.
        plugin.getKitManager().clearInventory(player);

        ConfigurationSection section = plugin.getConfig().getConfigurationSection("party.hotbar");
        if (section != null) {
            // Each child section is one item. An entry that isn't a section, or names an unknown
            // material, is skipped. A missing slot defaults to 0, so such entries can overwrite
            // one another.
            for (String key : section.getKeys(false)) {
                ConfigurationSection item = section.getConfigurationSection(key);
                if (item == null) {
                    continue;
                }
                int slot = item.getInt("slot", 0);
                Material material = Material.matchMaterial(item.getString("material", "LECTERN"));
                if (material == null) {
                    continue;
                }
                ItemStack stack = plugin.getLobbyManager().tagLobbyItem(ItemBuilder.fromConfig(
                        material,
                        item.getString("name", " "),
                        item.getStringList("lore")
                ));
                player.getInventory().setItem(slot, stack);
            }
        } else {
            // Default items at slots 0 and 1, used only when the config has no party.hotbar
            // section.
            player.getInventory().setItem(0, plugin.getLobbyManager().tagLobbyItem(ItemBuilder.fromConfig(Material.LECTERN, "&d&lParty Menu",
                    List.of("&7Right-click to manage party."))));
            player.getInventory().setItem(1, plugin.getLobbyManager().tagLobbyItem(ItemBuilder.fromConfig(Material.BARRIER, "&c&lLeave Party",
                    List.of("&7Right-click to leave."))));
        }

        ConfigurationSection lobby = plugin.getConfig().getConfigurationSection("lobby.hotbar");
        if (lobby != null) {
            for (String key : lobby.getKeys(false)) {
                ConfigurationSection item = lobby.getConfigurationSection(key);
                if (item == null) {
                    continue;
                }
                String action = item.getString("action", "");
                // Only settings, kit_editor and region entries are copied from the lobby hotbar.
                // They are placed after the party items, so they win on a shared slot.
                if (!action.equals("settings") && !action.equals("kit_editor") && !action.equals("region")) {
                    continue;
                }
                int slot = item.getInt("slot", 0);
                Material material = Material.matchMaterial(item.getString("material", "STONE"));
                if (material == null) {
                    continue;
                }
                player.getInventory().setItem(slot, plugin.getLobbyManager().tagLobbyItem(ItemBuilder.fromConfig(
                        material,
                        item.getString("name"),
                        item.getStringList("lore")
                )));
            }
        }
        // Pushes the changed slots to the client.
        player.updateInventory();
    }

    public Party getOrCreate(Player leader) {
        // computeIfAbsent runs the mapping only when the leader has no party, so the leader's
        // self-mapping is written once, at creation.
        return partiesByLeader.computeIfAbsent(leader.getUniqueId(), id -> {
            Party party = new Party(leader.getUniqueId());
            playerPartyLeader.put(leader.getUniqueId(), leader.getUniqueId());
            return party;
        });
    }

    public void invite(Player leader, Player target) {
        // Inviting creates a party for the leader if none exists. A repeated invite adds nothing
        // to the set but still resends both messages.
        Party party = getOrCreate(leader);
        party.getInvites().add(target.getUniqueId());
        plugin.getMessages().sendFormat(target, "party.invite-received", "%player%", leader.getName());
        plugin.getMessages().sendFormat(leader, "party.invite-sent", "%player%", target.getName());
    }

    public void join(Player player, Player leader) {
        // Returns silently when the named player leads no party.
        Party party = partiesByLeader.get(leader.getUniqueId());
        if (party == null) {
            return;
        }
        // Public parties ignore invites; private ones need one.
        if (!party.isPublic() && !party.getInvites().contains(player.getUniqueId())) {
            plugin.getMessages().send(player, "&cThat party is private. Ask for an invite.");
            return;
        }
        int max = getMaxPartySize(leader);
        // size includes the leader, so with a cap of 8, a leader plus 7 members is full and the
        // next joiner is refused.
        if (party.size() >= max) {
            plugin.getMessages().send(player, "&cThat party is full. (&f" + max + "&c max)");
            return;
        }
        // The player is added before the broadcast below, so they get the joined message too; the
        // used invite is then dropped.
        party.getMembers().add(player.getUniqueId());
        party.getInvites().remove(player.getUniqueId());
        playerPartyLeader.put(player.getUniqueId(), leader.getUniqueId());
        applyPartyHotbar(player);
        sendPartyHelp(player);
        plugin.getTabManager().refresh(player);
        plugin.getTabManager().refresh(leader);
        Bukkit.getOnlinePlayers().forEach(p -> {
            if (party.isMember(p.getUniqueId())) {
                plugin.getMessages().sendFormat(p, "party.joined", "%player%", player.getName());
            }
        });
    }

    public void leave(Player player) {
        // Removing the mapping first ends the player's lookup; a player with no mapping is left as
        // is.
        UUID leaderId = playerPartyLeader.remove(player.getUniqueId());
        if (leaderId == null) {
            return;
        }
        Party party = partiesByLeader.get(leaderId);
        if (party == null) {
            return;
        }
        party.getMembers().remove(player.getUniqueId());
        // Team entries are cleared too, so getTeam no longer reports the player.
        party.getRedTeam().remove(player.getUniqueId());
        party.getBlueTeam().remove(player.getUniqueId());
        // A leaving leader disbands the whole party rather than passing it on.
        if (leaderId.equals(player.getUniqueId())) {
            disband(party);
        } else {
            plugin.getMessages().sendFormat(player, "party.left", "%player%", player.getName());
            plugin.getTabManager().refresh(player);
            plugin.getLobbyManager().giveLobbyItems(player);
            Player leader = Bukkit.getPlayer(leaderId);
            if (leader != null) {
                plugin.getTabManager().refresh(leader);
            }
        }
    }

    public void kick(Player leader, Player target) {
        // Only the caller's own led party is searched, and only entries in members qualify, so the
        // leader cannot kick themselves.
        Party party = partiesByLeader.get(leader.getUniqueId());
        if (party == null || !party.getMembers().contains(target.getUniqueId())) {
            return;
        }
        party.getMembers().remove(target.getUniqueId());
        party.getRedTeam().remove(target.getUniqueId());
        party.getBlueTeam().remove(target.getUniqueId());
        playerPartyLeader.remove(target.getUniqueId());
        plugin.getMessages().sendFormat(target, "party.kicked", "%player%", target.getName());
        plugin.getTabManager().refresh(target);
        plugin.getLobbyManager().giveLobbyItems(target);
        plugin.getTabManager().refresh(leader);
    }

    public void disband(Party party) {
        // allMembers includes the leader. Offline players only lose their mapping; online ones are
        // also told and get lobby items. The party entry is removed last.
        for (UUID member : party.allMembers()) {
            playerPartyLeader.remove(member);
            Player p = Bukkit.getPlayer(member);
            if (p != null) {
                plugin.getMessages().sendFormat(p, "party.disbanded");
                plugin.getTabManager().refresh(p);
                plugin.getLobbyManager().giveLobbyItems(p);
            }
        }
        partiesByLeader.remove(party.getLeader());
    }

    public void chat(Player player, String message) {
        UUID leaderId = playerPartyLeader.get(player.getUniqueId());
        if (leaderId == null) {
            return;
        }
        Party party = partiesByLeader.get(leaderId);
        if (party == null) {
            return;
        }
        // %player% is replaced before %message%, so a message containing %player% is sent as typed
        // and not swapped for the name. The sender is in allMembers and gets their own line.
        String raw = plugin.getConfigManager().msg("party.chat-format")
                .replace("%player%", player.getName())
                .replace("%message%", message);
        for (UUID member : party.allMembers()) {
            Player p = Bukkit.getPlayer(member);
            if (p != null) {
                TextUtil.send(p, raw);
            }
        }
    }

    /**
     * The old leader moves into members and the target moves out. Both maps are then keyed under
     * the target, for every member. The same Party object is kept, so its teams, invites and
     * settings carry over.
     */
    public void promote(Player leader, Player target) {
        Party party = partiesByLeader.get(leader.getUniqueId());
        // Only a current non-leader member of the caller's own led party can be promoted.
        if (party == null || !party.getMembers().contains(target.getUniqueId())) {
            return;
        }
        party.getMembers().remove(target.getUniqueId());
        party.getMembers().add(leader.getUniqueId());
        party.setLeader(target.getUniqueId());
        partiesByLeader.remove(leader.getUniqueId());
        partiesByLeader.put(target.getUniqueId(), party);
        for (UUID member : party.allMembers()) {
            playerPartyLeader.put(member, target.getUniqueId());
        }
        broadcastParty(party, "&a" + target.getName() + " is now party leader.");
    }

    public void demote(Player leader, Player target) {
        // Messages the leader's party only; getParty may return null, which broadcastParty
        // ignores.
        broadcastParty(getParty(leader), "&c" + target.getName() + " was demoted.");
    }

    public void transfer(Player leader, Player target) {
        // Follows promote's rules: the target must be a current non-leader member.
        promote(leader, target);
    }

    public Party getParty(Player player) {
        // Two lookups: player to leader, then leader to party; null if either step is missing.
        UUID leaderId = playerPartyLeader.get(player.getUniqueId());
        return leaderId != null ? partiesByLeader.get(leaderId) : null;
    }

    public Party getPartyByLeader(UUID leaderId) {
        return partiesByLeader.get(leaderId);
    }

    public boolean isInParty(Player player) {
        // Reads only the player mapping, not partiesByLeader.
        return playerPartyLeader.containsKey(player.getUniqueId());
    }

    private void broadcastParty(Party party, String message) {
        if (party == null) {
            return;
        }
        // Offline members are skipped.
        for (UUID member : party.allMembers()) {
            Player p = Bukkit.getPlayer(member);
            if (p != null) {
                plugin.getMessages().send(p, message);
            }
        }
    }

    public List<Party> getPublicParties() {
        // Stream.toList gives an unmodifiable list that won't reflect later map changes, though
        // the Party objects in it are shared.
        return partiesByLeader.values().stream()
                .filter(Party::isPublic)
                .toList();
    }
}
