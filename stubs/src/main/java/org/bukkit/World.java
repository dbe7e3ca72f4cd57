/*
 * Stand-in for the Bukkit API: org.bukkit.World.
 */
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * A world. The stand-in has one, with no blocks.
 */
public interface World {
    String getName();

    /**
     * Drops an item near the location.
     * @return the item entity
     */
    Item dropItemNaturally(Location location, ItemStack item);
}
