/*
 * Wraps ConfigManager.msg with TextUtil placeholder replacement and color translation, and sends
 * text to a command sender with or without the prefix message. get and format return colored
 * strings and getRaw returns replaced but uncolored text, while send and sendFormat pass uncolored
 * text straight to TextUtil.send.
 */
package com.syvaza.duel.config;

import com.syvaza.duel.util.TextUtil;

import org.bukkit.command.CommandSender;

public class Messages {
    private final ConfigManager configManager;

    public Messages(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public String get(String path) {
        return TextUtil.color(configManager.msg(path));
    }

    public String get(String path, String... replacements) {
        return TextUtil.color(TextUtil.replace(configManager.msg(path), replacements));
    }

    public String getRaw(String path, String... replacements) {
        return TextUtil.replace(configManager.msg(path), replacements);
    }

    public String prefix() {
        return get("prefix");
    }

    public String format(String path, String... replacements) {
        return prefix() + get(path, replacements);
    }

    public void send(CommandSender sender, String message) {
        // The prefix text is prepended without a color step here, and the message is appended as
        // given, so callers may embed their own & codes.
        TextUtil.send(sender, configManager.msg("prefix") + message);
    }

    public void sendLine(CommandSender sender, String line) {
        TextUtil.send(sender, line);
    }

    public void sendFormat(CommandSender sender, String path, String... replacements) {
        // Replacements touch only the looked-up path text, never the prefix.
        TextUtil.send(sender, configManager.msg("prefix") + TextUtil.replace(configManager.msg(path), replacements));
    }
}
