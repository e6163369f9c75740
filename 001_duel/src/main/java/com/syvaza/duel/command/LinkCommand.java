/*
 * Makes a random six-character code from a 32-character alphabet and saves it to storage with an
 * expiry ten minutes ahead. It tells the player the code once the save has finished.
 */
package com.syvaza.duel.command;

import com.syvaza.duel.SYVAZADuel;

import java.security.SecureRandom;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Gives the player a code that the web API's /api/link redeems for their UUID.
 */
public class LinkCommand implements CommandExecutor {
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int CODE_LENGTH = 6;
    /**
     * 10 × 60 × 1000 = 600,000 ms. The player message states "10 minutes" as fixed text, so both
     * must change together.
     */
    private static final long VALID_MS = 10 * 60 * 1000L;

    private final SYVAZADuel plugin;
    private final SecureRandom random = new SecureRandom();

    public LinkCommand(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "&cPlayers only.");
            return true;
        }
        StringBuilder code = new StringBuilder();
        // Each character is drawn on its own from SecureRandom, which gives 32^6 = 1,073,741,824
        // possible codes.
        for (int i = 0; i < CODE_LENGTH; i++) {
            code.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        // thenRun sends the code only after the save completes; if the save future fails, the
        // player gets no message.
        plugin.getStorage().saveLinkCode(player.getUniqueId(), code.toString(), System.currentTimeMillis() + VALID_MS)
                .thenRun(() -> plugin.getMessages().send(player, "&aYour link code: &f" + code + " &7(valid for 10 minutes)"));
        return true;
    }
}
