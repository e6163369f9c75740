package com.syvaza.duel.gui;

/**
 * Slots of the game-mode buttons on one page of a 54-slot selector, seven per page. They keep
 * clear of the fixed slots 22, 31, 40, 48, 49 and 50.
 */
public final class GamemodeSlotLayout {

    public static final int[] KIT_EDITOR = {10, 11, 12, 13, 14, 15, 16};
    public static final int[] QUEUE = {28, 29, 30, 32, 33, 34, 38};

    private GamemodeSlotLayout() {
    }

    /**
     * index is the position within the page, 0 to layout.length - 1.
     */
    public static int slotFor(int[] layout, int index) {
        return layout[index];
    }
}
