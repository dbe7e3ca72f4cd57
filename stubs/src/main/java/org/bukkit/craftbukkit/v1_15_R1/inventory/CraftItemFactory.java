/*
 * Stand-in for the server's item factory (CraftBukkit's CraftItemFactory): which meta an item
 * type gets.
 */
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Creates metas for item types.
 */
public final class CraftItemFactory {
    private CraftItemFactory() {
    }

    /**
     * @return a new empty meta for the type, null for AIR
     */
    public static ItemMeta getItemMeta(Material material) {
        switch (material) {
        case AIR:
            return null;
        case PLAYER_HEAD:
        case SKULL:
        case SKULL_ITEM:
            return new CraftMetaSkull();
        case POTION:
        case SPLASH_POTION:
        case LINGERING_POTION:
        case TIPPED_ARROW:
            return new CraftMetaPotion();
        default:
            return new CraftMetaItem();
        }
    }

    /**
     * @return whether the meta holds nothing
     */
    public static boolean isEmpty(ItemMeta meta) {
        return !(meta instanceof CraftMetaItem) || ((CraftMetaItem) meta).isEmpty();
    }
}
