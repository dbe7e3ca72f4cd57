/*
 * Stand-in for the Bukkit API: org.bukkit.entity.Item, a dropped item.
 */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/**
 * An item lying in a world.
 */
public interface Item extends Entity {
    ItemStack getItemStack();
}
