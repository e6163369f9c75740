/*
 * Static helpers that turn '&' colour text into legacy strings or Adventure components, substitute
 * placeholders, reduce a component to plain text and format today's date.
 */
package com.syvaza.duel.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Text helpers for '&' colour codes.
 */
public final class TextUtil {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yy");

    private TextUtil() {
    }

    public static String color(String text) {
        // Gives a legacy § string for APIs that take strings, whereas component parses the '&'
        // codes straight into a Component.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static List<String> colorList(List<String> lines) {
        // Stream.toList returns an unmodifiable list.
        return lines.stream().map(TextUtil::color).toList();
    }

    /**
     * Pairs are applied in order as literal text: placeholder, value, placeholder, value.
     */
    public static String replace(String text, String... pairs) {
        // A value can be hit by later pairs: replace("%a%", "%a%", "%b%", "%b%", "x") gives "x". A
        // lone trailing element is ignored.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        return text;
    }

    /**
     * Colours the raw '&' text and sends it.
     */
    public static void send(CommandSender sender, String text) {
        sender.sendMessage(component(text));
    }

    public static Component component(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public static String today() {
        // Month/day/two-digit year with leading zeros, taken in the system default time zone.
        return LocalDate.now().format(DATE);
    }
}
