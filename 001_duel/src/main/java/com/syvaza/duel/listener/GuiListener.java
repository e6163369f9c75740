/*
 * Routes inventory click, drag and close events to the GUI that the GUI manager has registered as
 * open for the player. It acts only when the top inventory's holder is that same GUI. The armor
 * trim and layout editor screens handle clicks themselves, and the editor also handles drags. Any
 * other GUI has the event cancelled, the cursor cleared, and only top-inventory raw slots passed
 * to handleClick. On close, unless the manager reports a screen switch, the cursor is cleared and
 * the player unregistered, and a trim or editor close also ends the edit session.
 */
package com.syvaza.duel.listener;

import com.syvaza.duel.SYVAZADuel;
import com.syvaza.duel.gui.ArmorTrimGui;
import com.syvaza.duel.gui.BaseGui;
import com.syvaza.duel.gui.LayoutEditorGui;
import com.syvaza.duel.util.GuiCursorUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

public class GuiListener implements Listener {

    private final SYVAZADuel plugin;

    public GuiListener(SYVAZADuel plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        BaseGui gui = plugin.getGuiManager().getOpenGui(player);
        if (gui == null) return;

        // Trim and editor screens receive the raw event and decide themselves whether to cancel,
        // so the cancel and cursor clear below are skipped for them.
        if (gui instanceof ArmorTrimGui) {
            if (event.getView().getTopInventory().getHolder() != gui) return;
            ((ArmorTrimGui) gui).handleInventoryClick(event);
            return;
        }

        if (gui instanceof LayoutEditorGui) {
            if (event.getView().getTopInventory().getHolder() != gui) return;
            ((LayoutEditorGui) gui).handleInventoryClick(event);
            return;
        }

        if (event.getView().getTopInventory().getHolder() != gui) return;

        // The cancel comes before the slot check, so clicks in the player's own inventory below
        // the GUI are blocked as well, not just clicks in the GUI slots.
        event.setCancelled(true);
        GuiCursorUtil.clearCursor(player);

        int top = event.getView().getTopInventory().getSize();
        // Raw slots 0 to size-1 belong to the top inventory. In a 27-slot GUI, raw slot 26 is
        // passed on, while 27 and up (the player's inventory) and negative values (clicks outside
        // the window) are ignored.
        if (event.getRawSlot() < 0 || event.getRawSlot() >= top) return;

        gui.handleClick(event.getRawSlot());
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        BaseGui gui = plugin.getGuiManager().getOpenGui(player);
        if (gui instanceof LayoutEditorGui) {
            if (event.getView().getTopInventory().getHolder() != gui) return;
            ((LayoutEditorGui) gui).handleInventoryDrag(event);
            return;
        }
        // Any GUI other than the editor never accepts drags: a drag in its view is cancelled
        // outright.
        if (gui == null || event.getView().getTopInventory().getHolder() != gui) return;
        event.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        BaseGui gui = plugin.getGuiManager().getOpenGui(player);
        if (gui instanceof ArmorTrimGui && event.getInventory().getHolder() == gui) {
            ((ArmorTrimGui) gui).syncArmorToPlayer();
            // A real close ends the edit session and gives the lobby items back, as the editor's
            // does.
            if (!plugin.getGuiManager().isSwitching(player)) {
                plugin.getLayoutEditManager().finishEditor(player);
            }
        }
        if (gui instanceof LayoutEditorGui && event.getInventory().getHolder() == gui) {
            // The editor saves only on a real close that has not been marked discard-on-close; a
            // switch to another screen keeps the session open.
            if (!plugin.getGuiManager().isSwitching(player) && !((LayoutEditorGui) gui).isDiscardOnClose()) {
                ((LayoutEditorGui) gui).saveLayout();
                plugin.getLayoutEditManager().finishEditor(player);
            }
        }
        // During a switch between screens, the registration and cursor are kept so the next GUI
        // takes over; only a real close clears them.
        if (!plugin.getGuiManager().isSwitching(player)) {
            GuiCursorUtil.clearCursor(player);
            plugin.getGuiManager().unregister(player);
        }
    }
}
