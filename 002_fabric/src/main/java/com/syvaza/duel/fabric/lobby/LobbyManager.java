/*
 * Fills a player's hotbar from the "lobby.hotbar" config section and dispatches the action strings
 * those items carry. giveLobbyItems reads each slot entry through the loose readers intVal, str
 * and lore, builds a stack with buildLobbyItem and places it. The action is stored on the stack,
 * so a later handleAction call can open a queue selector or the settings screen, or send a chat
 * message.
 */
package com.syvaza.duel.fabric.lobby;

import com.syvaza.duel.fabric.ModContext;
import com.syvaza.duel.fabric.gui.QueueSelectorGui;
import com.syvaza.duel.fabric.gui.SettingsGui;
import com.syvaza.duel.fabric.queue.QueueType;
import com.syvaza.duel.fabric.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Handles lobby inventory and hotbar actions.
 */
public final class LobbyManager {

	private final ModContext ctx;

	public LobbyManager(ModContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * Clearing first leaves empty any slot without a valid entry; entries that share a slot
	 * overwrite each other in the section's iteration order.
	 */
	public void giveLobbyItems(class_3222 player) {
		ctx.getKitManager().clearInventory(player);

		Map<String, Object> hotbar = ctx.getConfigManager().getSection("lobby.hotbar");
		for (Object value : hotbar.values()) {
			if (!(value instanceof Map<?, ?> slotMap)) {
				continue;
			}
			// A missing or non-numeric slot falls back to 0.
			int slot = intVal(slotMap.get("slot"), 0);
			String material = str(slotMap.get("material"));
			String name = str(slotMap.get("name"));
			String action = str(slotMap.get("action"));
			List<String> loreLines = lore(slotMap.get("lore"));

			class_1799 stack = buildLobbyItem(material, name, loreLines, action);
			// Stacks that failed to build and slots outside 0..8 are dropped silently.
			if (!stack.method_7960() && slot >= 0 && slot <= 8) {
				player.method_31548().method_5447(slot, stack);
			}
		}
	}

	/**
	 * Null and unrecognised actions do nothing.
	 */
	public void handleAction(class_3222 player, String action) {
		if (action == null) {
			return;
		}

		switch (action) {
			case "ranked" -> QueueSelectorGui.open(ctx, player, QueueType.RANKED);
			case "unranked" -> QueueSelectorGui.open(ctx, player, QueueType.UNRANKED);
			case "kit_editor" -> ctx.getMessages().send(player,
				"&eKit editor: use &f/syvaza kit <gamemode> &eto preview kits on Fabric.");
			case "settings" -> SettingsGui.open(ctx, player);
			case "region" -> ctx.getMessages().send(player,
				"&7Region: &f" + ctx.getConfigManager().getString("regions.default", "eu"));
			case "party_create" -> ctx.getMessages().send(player,
				"&dParty system coming soon on Fabric. Use &f/duel <player> <gamemode>&d.");
			default -> {
			}
		}
	}

	/**
	 * Returns the shared empty stack instead of null when the material is missing, does not
	 * resolve or resolves to field_8162, so callers test method_7960. A non-null action is stored
	 * under the "syvaza_action" key.
	 */
	private class_1799 buildLobbyItem(String material, String name, List<String> loreLines, String action) {
		// Names are lower-cased with Locale.ROOT, so "DIAMOND_SWORD" and "diamond_sword" look up
		// the same entry whatever the server locale.
		class_1792 item = material == null ? null : class_7923.field_41178.method_10223(
			class_2960.method_60656(material.toLowerCase(Locale.ROOT)));
		if (item == null || item == class_1802.field_8162) {
			return class_1799.field_8037;
		}

		class_1799 stack = new class_1799(item);
		if (name != null) {
			stack.method_57379(class_9334.field_49631, TextUtil.color(name));
		}
		if (!loreLines.isEmpty()) {
			List<class_2561> lore = new ArrayList<>();
			for (String line : loreLines) {
				lore.add(TextUtil.color(line));
			}
			stack.method_57379(class_9334.field_49632, new class_9290(lore));
		}
		if (action != null) {
			stack.method_57379(class_9334.field_49628,
				class_9279.field_49302.method_57451(tag -> tag.method_10582("syvaza_action", action)));
		}
		return stack;
	}

	/**
	 * Non-list values give no lore; elements are stringified, so a null element becomes the text
	 * "null".
	 */
	private static List<String> lore(Object obj) {
		if (obj instanceof List<?> list) {
			List<String> out = new ArrayList<>();
			for (Object line : list) {
				out.add(String.valueOf(line));
			}
			return out;
		}
		return List.of();
	}

	/**
	 * intValue truncates, so 3.7 gives 3; the string "3" is not parsed and yields the default.
	 */
	private static int intVal(Object value, int defaultValue) {
		return value instanceof Number number ? number.intValue() : defaultValue;
	}

	/**
	 * Keeps null so callers can tell a missing key apart from a value; 5 becomes "5".
	 */
	private static String str(Object value) {
		return value == null ? null : String.valueOf(value);
	}
}
