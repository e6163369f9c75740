// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, EXPERIENCE_ORB, FALLING_BLOCK, TNT, ARROW, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, WITCH, SLIME,
    DROWNED, HUSK, STRAY, PHANTOM, PILLAGER, COW, PIG, SHEEP, CHICKEN, HORSE, WOLF, CAT, VILLAGER, BAT, SQUID, RABBIT
}
