/*
 * Stand-in for the Bukkit API: org.bukkit.World.
 */
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A world. The stand-in has one, with no blocks.
 */
public interface World {
    String getName();

    Location getSpawnLocation();

    List<Player> getPlayers();

    /**
     * Drops an item at the location.
     * @return the item entity
     */
    Item dropItem(Location location, ItemStack item);

    /**
     * Drops an item near the location.
     * @return the item entity
     */
    Item dropItemNaturally(Location location, ItemStack item);
}
