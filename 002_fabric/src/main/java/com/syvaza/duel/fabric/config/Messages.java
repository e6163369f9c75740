package com.syvaza.duel.fabric.config;

import com.syvaza.duel.fabric.util.TextUtil;

import net.minecraft.class_3222;

/**
 * Sends prefixed chat messages; texts come from the "messages" section of the config, and a missing key is sent
 * as the key itself.
 */
public final class Messages {
    private final ConfigManager configManager;
    private String prefix;

    public Messages(ConfigManager configManager) {
        this.configManager = configManager;
        reload();
    }

    public void reload() {
        prefix = configManager.getString("messages.prefix", "");
    }

    public void send(class_3222 player, String message) {
        player.method_43496(TextUtil.color(prefix + message));
    }

    /**
     * Placeholders are replaced before colouring, so colour codes inside replacement values are coloured too.
     */
    public void sendFormat(class_3222 player, String path, String... replacements) {
        send(player, TextUtil.replace(configManager.getString("messages." + path, path), replacements));
    }
}
