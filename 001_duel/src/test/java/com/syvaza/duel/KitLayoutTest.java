/*
 * Exercises the kit layout editor through scripted hotbar uses and screen clicks: opening it from
 * the book in hotbar slot 7, moving items, saving on close, discarding on its close button or
 * /leave, and applying armor trims. Duels and server restarts then confirm that the saved layout
 * is what a match hands out and that it merges with the configured kit. In the editor screen,
 * slots from 45 up stand for the hotbar, so 45 is hotbar 0 and 47 is hotbar 2.
 */
package com.syvaza.duel;

import static com.syvaza.duel.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KitLayoutTest {

    /**
     * Builds "pattern/material" from the key part of each namespaced key, for example
     * "sentry/diamond", or "none" without a trim; the cast requires the item to carry armor meta.
     */
    private static String trim(ItemStack armor) {
        ArmorMeta meta = (ArmorMeta) armor.getItemMeta();
        return meta.hasTrim() ? meta.getTrim().getPattern().getKey().getKey() + "/" + meta.getTrim().getMaterial().getKey().getKey() : "none";
    }

    @Test
    void editorCloseSavesCloseButtonDiscardsLeaveLeavesAndTheLayoutIsTheMatchKit(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        // Hotbar 7 opens the kit selector, 10 picks the sword kit, 45 then 47 move the sword, and
        // 8 is clicked; the selector showing again means that button left the editor.
        t.run("join Alice", "join Bob", "wait 15", "hold Alice 7", "use Alice", "click Alice 10",
                "click Alice 45", "click Alice 47", "click Alice 8");
        assertTrue(has(t.run("screen Alice"), "10: DIAMOND_SWORD x1 \"Sword Kit\""));
        t.run("click Alice 10");
        // The sword back at 45 shows the move was discarded, and /leave leaves no screen open.
        List<String> out = t.run("screen Alice", "Alice /leave", "screen Alice");
        assertTrue(has(out, "45: DIAMOND_SWORD x1 | Key: 1"), out.toString());
        assertTrue(has(out, "Left the kit editor.") && has(out, "[Alice screen] none"), out.toString());
        // A shift-click moves nothing between the editor and Alice's own inventory
        assertTrue(has(t.run("hold Alice 7", "use Alice", "click Alice 10", "click Alice 45 shift", "screen Alice"), "45: DIAMOND_SWORD"));
        // This time closing the screen saves the move from 45 to 47 and returns the Kit Editor
        // book to hotbar 7.
        out = t.run("click Alice 45", "click Alice 47", "close Alice", "inv Alice");
        assertTrue(has(out, "Layout saved for Sword.") && has(out, "7: BOOK x1 \"Kit Editor"), out.toString());
        // The wait and settle give the duel time to start and storage time to finish before
        // Alice's inventory is read; the sword is then in slot 2, the hotbar spot chosen in the
        // editor.
        t.run("Alice /duel Bob sword", "Bob /duel accept Alice", "wait 120");
        t.settle();
        out = t.run("inv Alice");
        assertTrue(has(out, "[Alice inv] 2: DIAMOND_SWORD x1"), out.toString());
        t.close();
    }

    @Test
    void trimScreenAppliesTrimCommandSetsPatternAndResetKitDropsTheSavedKit(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root);
        // Needs the trim permission; click 4 opens the trim screen, and clicks 20, 41 and 40 there
        // give the sentry pattern in diamond on the helmet shown in slot 10.
        t.run("join Alice", "join Bob", "wait 15", "perm Alice syvaza.trim", "hold Alice 7", "use Alice", "click Alice 10",
                "click Alice 4", "click Alice 20", "click Alice 41");
        assertTrue(has(t.run("click Alice 40"), "Armor trims applied to your kit."));
        Player alice = t.player("Alice");
        assertEquals("sentry/diamond", trim(alice.getOpenInventory().getTopInventory().getItem(10)));
        // Back to the editor: the trimmed helmet is in the layout and the lobby items are back in hand
        t.run("click Alice 49");
        assertEquals("sentry/diamond", trim(alice.getOpenInventory().getTopInventory().getItem(0)));
        assertTrue(has(t.run("inv Alice"), "7: BOOK x1 \"Kit Editor"));
        // Esc on the trim screen ends the session and gives the lobby items back
        t.run("click Alice 4", "close Alice");
        assertTrue(has(t.run("inv Alice"), "7: BOOK x1 \"Kit Editor"));
        // isEditing being false shows that closing the trim screen ends the whole editing session,
        // not just that screen.
        assertFalse(t.plugin().getLayoutEditManager().isEditing(alice));
        t.run("op Alice");
        assertTrue(has(t.run("Alice /syvaza trim vex sword"), "Armor trim pattern set to vex"));
        // resetkit deletes the stored sword kit; the two-tick wait comes before loadKit is
        // expected to give null.
        List<String> out = t.run("Alice /syvaza resetkit Alice sword", "wait 2");
        assertTrue(has(out, "Reset sword kit for Alice"), out.toString());
        assertNull(t.plugin().getStorage().loadKit(alice.getUniqueId(), "sword").get());
        t.run("Alice /duel Bob sword", "Bob /duel accept Alice", "wait 120");
        t.settle();
        // With no saved kit, Alice's match helmet carries the pattern she set with /syvaza trim,
        // while Bob's has no trim.
        assertEquals("vex/diamond", trim(alice.getInventory().getHelmet()));
        assertEquals("none", trim(t.player("Bob").getInventory().getHelmet()));
        t.close();
    }

    @Test
    void savedLayoutMergesWithTheConfigKitAndKitsResolveThroughInheritsAndFallback(@TempDir Path root) throws Exception {
        // Overrides give boxing and archer selector slots 4 and 5, which the selector shows at 14
        // and 15; boxing inherits the axe kit, whose offhand becomes AIR and whose empty slots are
        // filled with PAPER.
        Object[] config = {"gamemodes.boxing.slot", 4, "gamemodes.archer.slot", 5, "kits.inherits.boxing", "axe",
                "kits.axe.offhand", "AIR", "kits.axe.fill-empty", "PAPER"};
        TestServer t = new TestServer(root, config);
        // Beef to hotbar 0 (over the config sword), sword to hotbar 1, hotbar 8 left empty; quitting keeps it
        t.run("join Alice", "wait 15", "hold Alice 7", "use Alice", "click Alice 10",
                "click Alice 53", "click Alice 45", "click Alice 46", "close Alice", "quit Alice");
        // Settling and closing before a new server on the same folder means the layout saved on
        // close must be read back from disk.
        t.settle();
        t.close();
        t = new TestServer(root, config);
        List<String> out = t.run("join Alice", "wait 15", "hold Alice 7", "use Alice", "click Alice 10", "screen Alice");
        assertTrue(has(out, "45: COOKED_BEEF x64") && has(out, "46: DIAMOND_SWORD x1"), out.toString());
        // An empty saved slot takes the config kit's item again
        assertTrue(has(out, "53: COOKED_BEEF x64"), out.toString());
        // boxing inherits axe: its items, no offhand (AIR), the empty main slots filled, armor kept
        out = t.run("close Alice", "hold Alice 7", "use Alice", "click Alice 14", "screen Alice");
        // The "] 9:" prefix matches the line for slot 9 only, not 19 or 29; slot 0 holds the
        // helmet.
        assertTrue(has(out, "45: DIAMOND_AXE x1") && has(out, "] 9: PAPER x1") && has(out, "] 0: DIAMOND_HELMET x1"), out.toString());
        // No "5: SHIELD" line shows that the AIR offhand leaves that slot without a shield.
        assertTrue(!has(out, "5: SHIELD"), out.toString());
        // archer has no kit and falls back to sword
        out = t.run("close Alice", "hold Alice 7", "use Alice", "click Alice 15", "screen Alice");
        assertTrue(has(out, "Edit Layout (archer)") && has(out, "45: DIAMOND_SWORD x1"), out.toString());
        t.close();
    }
}
