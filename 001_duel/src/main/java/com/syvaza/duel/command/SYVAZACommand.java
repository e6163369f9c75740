/*
 * Dispatches the "/syvaza" admin subcommands by their first argument, lower-cased, to the plugin's
 * managers. The subcommands cover config reload, the mob-spawn toggle, kit and Elo resets, ban and
 * mute, kit trim and server-wide announcements. Several branches return without a message on
 * missing arguments or offline targets.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.profile.PlayerProfile;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SYVAZACommand implements CommandExecutor {
    private final SYVAZADuel plugin;

    public SYVAZACommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            plugin.getMessages().send(sender, "/syvaza reload|mobspawn|resetkit|resetelo|ban|mute|announce");
            return true;
        }
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                plugin.reload();
                plugin.getKitManager().clearCache();
                // An empty game-mode map after the reload is taken as the sign that config.yml
                // failed to parse.
                if (plugin.getConfigManager().getGameModes().isEmpty()) {
                    plugin.getMessages().send(sender, "&cReload failed — &fconfig.yml &chas invalid YAML.");
                    plugin.getMessages().send(sender, "&7Remove any pasted markdown lines like &f```yaml &7and try again.");
                } else {
                    plugin.getMessages().send(sender, "&aReloaded.");
                }
            }
            case "mobspawn" -> {
                if (args.length < 2) {
                    boolean on = plugin.getMobSpawnManager().isEnabled();
                    plugin.getMessages().send(sender, "&7Mob spawning is &f" + (on ? "ON" : "OFF"));
                    return true;
                }
                // Only "on" or "true", in any case, turn spawning on. Any other value, such as
                // "yes", turns it off.
                boolean enable = args[1].equalsIgnoreCase("on") || args[1].equalsIgnoreCase("true");
                plugin.getMobSpawnManager().setEnabled(enable);
                plugin.getMessages().send(sender, "&aMob spawning is now &f" + (enable ? "ON" : "OFF"));
            }
            case "resetkit" -> {
                if (args.length < 2) {
                    plugin.getMessages().send(sender, "/syvaza resetkit <player> [gamemode]");
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    plugin.getMessages().send(sender, "&cPlayer not found.");
                    return true;
                }
                // A named gamemode is lower-cased before the reset. Without one, every configured
                // gamemode is reset for the target.
                if (args.length >= 3) {
                    plugin.getKitManager().resetToDefaultKit(target, args[2].toLowerCase());
                    plugin.getMessages().send(sender, "&aReset &f" + args[2] + " &akit for &f" + target.getName());
                } else {
                    for (String gm : plugin.getConfigManager().getGameModes().keySet()) {
                        plugin.getKitManager().resetToDefaultKit(target, gm);
                    }
                    plugin.getMessages().send(sender, "&aReset all kits for &f" + target.getName());
                }
            }
            case "resetelo" -> {
                if (args.length < 2) return true;
                // Bukkit.getPlayer also matches partial names, unlike the exact lookups in the
                // other branches. A name that matches no one does nothing, without a message.
                Player target = Bukkit.getPlayer(args[1]);
                if (target != null) {
                    PlayerProfile profile = plugin.getProfileManager().require(target);
                    for (String gm : plugin.getConfigManager().getGameModes().keySet()) {
                        // Every configured gamemode goes back to the configured starting Elo, and
                        // the profile is saved once, after the loop.
                        profile.setElo(gm, plugin.getConfigManager().getStartingElo());
                    }
                    plugin.getProfileManager().save(profile);
                    plugin.getMessages().send(sender, "&aReset Elo for " + target.getName());
                }
            }
            case "ban", "mute" -> {
                // Needs both a target and args[2]. The same arguments, a 0L value and the sender's
                // name go to either ban or mute, chosen by args[0].
                if (args.length < 3) return true;
                Player target = Bukkit.getPlayer(args[1]);
                if (target != null) {
                    if ("ban".equalsIgnoreCase(args[0])) {
                        plugin.getPunishmentManager().ban(target.getUniqueId(), args[2], 0L, sender.getName());
                    } else {
                        plugin.getPunishmentManager().mute(target.getUniqueId(), args[2], 0L, sender.getName());
                    }
                    plugin.getMessages().send(sender, "&aApplied " + args[0] + " to " + target.getName());
                }
            }
            case "trim" -> {
                if (!(sender instanceof Player player) || args.length < 2) return true;
                // Without a gamemode argument, the first configured gamemode key is used, or
                // "sword" if none are configured. Console senders are ignored.
                String gm = args.length >= 3 ? args[2]
                        : plugin.getConfigManager().getGameModes().keySet().stream().findFirst().orElse("sword");
                plugin.getKitManager().setTrim(player, gm, args[1]);
            }
            case "announce" -> {
                // Joins every argument after the subcommand with single spaces. With no further
                // arguments, an empty message is broadcast.
                String msg = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                Bukkit.broadcast(Component.text(msg));
            }
            default -> plugin.getMessages().send(sender, "Unknown subcommand.");
        }
        return true;
    }
}
