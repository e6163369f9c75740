// Stand-in for Minecraft's Items (intermediary class_1802), not the real API. The item registry holds
// the items that this project's config and screens name; any other id resolves to air.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = new class_1792("air");
    public static final class_1792 field_8436 = new class_1792("potion");

    private static final String IDS = "diamond_sword iron_sword stone_sword netherite_sword diamond_axe netherite_axe"
            + " diamond_helmet diamond_chestplate diamond_leggings diamond_boots netherite_helmet netherite_chestplate"
            + " netherite_leggings netherite_boots iron_helmet iron_chestplate iron_leggings iron_boots shield bow crossbow"
            + " arrow trident mace wind_charge fishing_rod golden_apple enchanted_golden_apple cooked_beef golden_carrot"
            + " ender_pearl splash_potion totem_of_undying cobweb water_bucket lava_bucket oak_planks cobblestone"
            + " end_crystal obsidian respawn_anchor glowstone experience_bottle compass clock book writable_book"
            + " name_tag ink_sac cake mushroom_stew bell oak_sign comparator barrier nether_star chest player_head"
            + " light_blue_stained_glass_pane gray_stained_glass_pane black_stained_glass_pane";

    private class_1802() {
    }

    static class_2378<class_1792> registry() {
        class_2378<class_1792> registry = new class_2378<>(field_8162);
        registry.register(class_2960.method_60656("air"), field_8162);
        registry.register(class_2960.method_60656("potion"), field_8436);
        // Only the ids listed here are registered, so another vanilla id such as stone looks up as
        // air in this stub, unlike the game's full item registry.
        for (String id : IDS.split(" ")) {
            registry.register(class_2960.method_60656(id), new class_1792(id));
        }
        return registry;
    }
}
