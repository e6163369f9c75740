package com.syvaza.duel.fabric.gui;

import com.syvaza.duel.fabric.ModContext;
import com.syvaza.duel.fabric.queue.QueueType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3222;

/**
 * Chest screen with one button per enabled gamemode; a click joins that gamemode's queue and closes the screen.
 */
public final class QueueSelectorGui {
    /** Button slots in the two rows under the header at 22, in gamemode slot order; 31 is kept for the notice. */
    private static final int[] SLOTS = {19, 20, 21, 23, 24, 25, 28, 29, 30, 32, 33, 34};

    private QueueSelectorGui() {
    }

    public static void open(ModContext ctx, class_3222 player, QueueType type) {
        boolean ranked = type == QueueType.RANKED;
        ChestGui gui = new ChestGui(ctx.getConfigManager().getString("gui.queue-selector.title", "&b\u2704 &fQueue Duels"));
        gui.setItem(22, "END_CRYSTAL", "&d&lDuels",
            List.of(ranked ? "&aRanked Queue" : "&7Unranked Queue", "&7Select a gamemode below."), null);

        List<Map.Entry<String, Object>> modes = enabledModes(ctx);
        // Gamemodes past the last button slot get no button.
        for (int i = 0; i < modes.size() && i < SLOTS.length; i++) {
            String id = modes.get(i).getKey();
            Map<?, ?> mode = (Map<?, ?>) modes.get(i).getValue();
            String name = mode.get("name") != null ? String.valueOf(mode.get("name")) : id;
            String icon = mode.get("icon") != null ? String.valueOf(mode.get("icon")) : "DIAMOND_SWORD";
            gui.setItem(SLOTS[i], icon, "&b" + name,
                List.of("&7Click to join " + (ranked ? "&aRanked" : "&7Unranked") + " &7queue."), () -> {
                    ctx.getQueueManager().joinQueue(player, id, type);
                    player.method_7346();
                });
        }
        if (modes.isEmpty()) {
            gui.setItem(31, "BARRIER", "&cNo Gamemodes Loaded",
                List.of("&7Fix &fconfig.json &7in &fconfig/mcrpvpduel", "&7then run &f/syvaza reload&7."), null);
        }
        gui.open(player);
    }

    /**
     * Entries that are not objects are skipped; a missing "enabled" counts as enabled and a missing "slot" as 0.
     */
    private static List<Map.Entry<String, Object>> enabledModes(ModContext ctx) {
        List<Map.Entry<String, Object>> modes = new ArrayList<>();
        for (Map.Entry<String, Object> entry : ctx.getConfigManager().getSection("gamemodes").entrySet()) {
            if (entry.getValue() instanceof Map<?, ?> mode && !Boolean.FALSE.equals(mode.get("enabled"))) {
                modes.add(entry);
            }
        }
        modes.sort(Comparator.comparingInt(e -> ((Map<?, ?>) e.getValue()).get("slot") instanceof Number n ? n.intValue() : 0));
        return modes;
    }
}
